package com.wm.util.tspace;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provide a simple way to access/use reservations. The reservation agent exists as a 
 * singleton.
 * Reservation agent provides access to reservations and watches reservation usage.
 * <p>
 * The "enhancement points" listed within the text provide information used to extend the functionality.
 * After a storage extension has been created and tested, modify this class to support the usage of 
 * the new storage source.
 */
public class ReservationAgent {

    /** This case uses a System property. It is set at startup by the Java command line.
    (ENCHANCEMENT POINT) - Users may choose to add their own implementation of this 
    method for finding storage space maxima.
    */
    final static String STORAGE_MAX_PROP = "watt.server.tspace.max";
    final static String STORAGE_LOCATION_PROP = "watt.server.tspace.location";
    final static String STORAGE_TIMETOLIVE_PROP = "watt.server.tspace.timeToLive";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. This is used when the max property is absent or cannot
     * be parsed.
     */
    final static long STORAGE_MAX_DEFAULT = 50*1024*1024;
    
    // storage state
    protected long storageMax;
    protected long storageInUse;
    /**
     * Added in milliseconds to the creation time to form each reservation's expiration date. With
     * 0, a reservation expires at the moment it is created.
     */
    protected int timeToLive = 0;
    /**
     * Static so that Reservation_FileImpl can read it directly when it builds file names. It is
     * set by init.
     */
    protected static String storageLocation;
    
    // local objects
    // (ENHANCEMENT POINT) - internal storage by reference
    public Hashtable reservationById;
    
    /**
     * Guards reservationById and storageInUse in create, resize, reference and removeObsolete. The
     * getters read these fields without it.
     */
    protected Object reservationLock = new Object();
    protected int entryId;
    
    
    // singleton support 
    protected static boolean initialized = false;
    /**
     * initialized is static, so once any agent has initialized, init returns at once for every
     * instance.
     */
    protected static ReservationAgent Singleton = null;
    /**
    * Returns the current reservation agent and does initialization. 
    * If the singleton instance is null, the current() returns null.
    */
    public static synchronized ReservationAgent current() { 
        // not instantiated? bail
        if (Singleton == null)
            return null;
        
        // make sure that the agent is initialized
        try {
            // init is called on every access but does the work only once. After a failure the
            // singleton is dropped, and later calls return null until an agent is registered
            // again.
            Singleton.init();
        } catch (ReservationException e) {
            // if there is an exception while initializing, 
            // return null. this means that no reservations
            // can be used (or initialized).
            Singleton = null;
        }        
        return Singleton;
    }
    
    /**
    * Sets and initializes the current reservation agent if none is set yet.
    *
    * Returns true if the agent was registered and initialized. Returns false
    * if a singleton already exists or if initialization failed, in which case
    * the singleton stays null.
    */
    protected static boolean register(ReservationAgent agent) {
    
        // if the current reservation agent singleton is already not null, there
        // is no registration to be done
        if (Singleton == null) {
            // The singleton must be assigned before init. init calls releaseAllResources, which
            // reads the storage location through ReservationAgent.Singleton.
            Singleton = agent;
            
            try {
                Singleton.init();
            } catch (ReservationException e) {
                // if there is an exception while initializing, 
                // return null. this means that no reservations
                // can be used (or initialized).
                Singleton = null;
                
                // we done.
                e.printStackTrace();
                return false;
            }   
            
            return true;
        }
        
        return false;
    }
    
    /**
    * Protected constructor
    */
    protected ReservationAgent() {
        reservationById = new Hashtable();
        entryId = 1;
    }
    
    /**
    * Initializes things.
    */
    protected synchronized void init() throws ReservationException {

        if (initialized) {
            return;
        }
    
        // this case uses a System property. It's set at startup by the Java command line.
        // (ENCHANCEMENT POINT) - Users may choose to add their own implementation of this step
        // for finding storage space locations.

        storageLocation = System.getProperty(STORAGE_LOCATION_PROP);

        // An unset or empty property falls back to java.io.tmpdir.
        if (storageLocation == null || storageLocation.length() == 0) {
            storageLocation = System.getProperty("java.io.tmpdir");
        }

        // the path may contain escaped colons such as c\:/foo; unescape them
        // before normalizing the separators.

        storageLocation = storageLocation.replaceAll("\\\\:",":");
        // Both slash kinds become the platform separator. For example, c\:/foo becomes c:/foo,
        // which is c:\foo on Windows.
        storageLocation = storageLocation.replace ('\\', File.separatorChar);
        storageLocation = storageLocation.replace ('/', File.separatorChar);
        
        // The trailing separator lets file names be built as location + id and still land inside
        // this directory.
        if (File.separatorChar != storageLocation.charAt(storageLocation.length()-1)) {
            storageLocation = storageLocation + File.separatorChar;
        }
        
        // make sure the storageLocation exists
        try {
            File parent = new File(storageLocation);
            if (!parent.exists())
                parent.mkdirs();
        } catch (Exception e) {
            throw new ReservationException(e);
        }
        
        // Do not modify this case!
        // (ENHANCEMENT POINT) -unless- you want to support a different means for locating the
        // absolute max space for storage.
        
        String s = System.getProperty(STORAGE_MAX_PROP);
        if (s != null) {
            try {
                // NumberFormat follows the default locale, and parse reads only the leading
                // number. "100MB" gives 100, and a fraction is truncated by longValue.
                NumberFormat nf = NumberFormat.getInstance();
                Number num = nf.parse(s);
                storageMax = num.longValue();
            }
            catch (ParseException pe) {
                // swallow!
                storageMax = STORAGE_MAX_DEFAULT;
            }
        } else {
            storageMax = STORAGE_MAX_DEFAULT;
        }
        
        // Delete all the reservation files left in the storage location.
        Reservation_FileImpl.releaseAllResources();
        
        // this is where we figure out what the time-to-live value should be
        s = System.getProperty(STORAGE_TIMETOLIVE_PROP); 

        if (s != null) {
            
            try {
                NumberFormat nf = NumberFormat.getInstance();
                Number num = nf.parse(s);
                // An unparsable value leaves timeToLive at its current value, initially 0.
                timeToLive = num.intValue();
            }
            catch (ParseException pe) {
                // swallow!
            } 
        }
        // This is set only after every step succeeds, so a failed init can be attempted again.
        initialized = true;

    }
        
    /**
    * Makes a new reservation with size. Adds the reservation to 
    * the instance's reservation set.
    */
    public Reservation createReservation(long size)
        throws ReservationException {
        // The new reservation starts with one reference held by the caller.
        return createReservation(size, 1);
    }
    
    /**
    * Makes a new reservation with size. Adds the reservation to 
    * the instance's reservation set. This version of the method
    * allows the caller to set the initial reference count.  Be 
    * careful.
    */
    protected Reservation createReservation(long size, int startingRefCount)
        throws ReservationException {
        
        // (ENHANCEMENT POINT) - implementation dependent
        synchronized (reservationLock) {
        
            // Expired reservations are released first so their bytes no longer count against the
            // limit.
            removeObsolete();
            // this case does not take into account the potentially obsolete reservations,
            // which is why removeObsolete() is called, above; each reservation must still
            // be accounted for until it is released
            if (storageMax < storageInUse + size) {
                // For example, max 100, in use 80 and size 30 needs 110, which is rejected. A size
                // of 20 fits exactly.
                throw new InsufficientSpaceException();
            }

            // The file is created here. If this throws, storageInUse and the table are still
            // unchanged because they are updated only afterwards.
            Reservation reservation = 
                new Reservation_FileImpl(size, new Date(new Date().getTime() + this.timeToLive), startingRefCount);
            storageInUse += size;
            reservationById.put(((BaseReservation)reservation).id, reservation);
            return (reservation);
        }
    }
    
    /**
    * Gets the reservation with the given id. Returns null if a
    * reservation with the id can't be found.
    */
    public Reservation getReservation(String reservationId) {
        return (Reservation)reservationById.get(reservationId);
    }
    

    /**
    * Gets the reference count of the reservation with the given id.
    * Returns 0 if a reservation with the id can't be found.
    */
    public int getReservationRefCount(String reservationId) {
        try {
            // An unknown id or a non-BaseReservation value throws inside the try and yields 0.
            return ((BaseReservation)reservationById.get(reservationId)).getRefCount();
        }
        catch (Exception e) {
        }
        return 0;
    }
    
    
    
    /**
    * Resizes the current reservation. If the new size causes
    * the reservation count to go above storageMax, then the
    * reservation is removed and a <a>ReservationException</a>
    * is thrown.
    */
    public void resizeReservation(Reservation reservation, long size)
        throws ReservationException {
        
        if (reservation == null) {
            throw new NullPointerException("reservation");
        } else if (size <= 0) {
            // A size of zero or less is rejected before any state changes.
            throw new IllegalArgumentException("size");
        }
        
        synchronized (reservationLock) {
        
            String reservationId = ((BaseReservation)reservation).id;

            long original = reservation.getReservationSize();
            // For example, in use 50, original 10 and new size 30 gives 70 required.
            long required = storageInUse - original + size;
                        
            // A failed resize frees the reservation entirely instead of leaving it at its old
            // size.
            if (storageMax < required) {
            
                // adjust the storage, release the resources and remove the reservation
                storageInUse -= original;
                ((Reservation_FileImpl)reservation).releaseResource();
                reservationById.remove(reservationId);
                
                // Summon the Exception
                throw new InsufficientSpaceException();
            }
            
            ((BaseReservation)reservation).setReservationSize(size);
            storageInUse = storageInUse - original + size;

        }   
    }
    
    
    public void addReference(String reservationId) {
        
        // do not allow changes to the reference set while
        // changing the references.
        synchronized (reservationLock) {
        
            // An unknown id is ignored.
            BaseReservation res = (BaseReservation)reservationById.get(reservationId);
            if (res != null) {
                res.addReference();
            }
            
        }
    }

    /**
    * Decrements a reference to a reservation. Returns true if the reservation
    * was successfully removed and false if otherwise.
    */
    public boolean removeReference(String reservationId) {
        
        // do not allow changes to the reference set while
        // changing the references.
        synchronized (reservationLock) {
        
            BaseReservation res = (BaseReservation)reservationById.get(reservationId);
            if (res != null) {
                // The count is lowered first. The bytes are returned and the entry dropped only
                // when res.remove() reports true.
                res.removeReference();
                // the reservation object is only "removed" (the Reservation's own method),
                // but if it returns true, then it has already been released. only at this
                // point is it removed from the reservation table.
                boolean result =  res.remove();
                if (result) {
                    reservationById.remove(reservationId);
                    // Subtracts the size recorded in the reservation, which is the value that
                    // resizeReservation keeps in step with storageInUse.
                    this.storageInUse -= res.reserved;
                    return true;
                }
                    
            }
            return false;
        }
    }

    public void removeObsolete() {
        
        // do not allow changes to the reference set while
        // changing the references.
        synchronized (reservationLock) {
        
            // this implementation is pretty safe since the elements collector
            // is not changed
            for (Enumeration e = reservationById.elements();e.hasMoreElements();) {
            
                // The Enumeration from Hashtable.elements() is not fail-fast, so removing entries
                // during this loop does not throw ConcurrentModificationException.
                BaseReservation res = (BaseReservation)e.nextElement();
                if (res.remove()) {
                    reservationById.remove(res.id);
                    this.storageInUse -= res.reserved;
                }
            }
        }
    }
    
    public long getStorageInUse() {
        return storageInUse;
    }
    
    public long getStorageMax() {
        return storageMax;
    }

    public String getStorageLocation() {
        return storageLocation;
    }
      
    public int getReservationCount() {
        return reservationById.size();
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    
    protected int getEntryID() {
        // Post-increment: the first call returns 1. This is not done under reservationLock.
        return entryId++;
    }
    
    
}
