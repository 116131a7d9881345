package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
* This reservation implementation uses the file system for storage.
* <p>
* For this reservation, a url can be returned and each file that represents a reservation is istance-specific.
*/
public class Reservation_FileImpl extends BaseReservation implements IDataCodable {
    
    // configuration data
    final static String FILENAME_PREFIX = "DocRes";
    final static String FILENAME_SUFFIX = ".dat";
    
    // local fields
    protected String filename;
    protected OutputStream ostream;

    protected Reservation_FileImpl(long size, Date expirationDate, int startingRefCount)
        throws ReservationInitException{
        
        super(size, expirationDate, startingRefCount);
        
        // make sure that reservation agant is initialized and get storage loc
        ReservationAgent.current();
        // (ENCHANCEMENT POINT) Change how storage locations are determined
        String storageLocation = ReservationAgent.storageLocation;
        // The name is location + id + "DocRes.dat". releaseAllResources deletes by this prefix and
        // suffix, so changing either leaves older files behind.
        filename = storageLocation + id + FILENAME_PREFIX + FILENAME_SUFFIX;
        
        // open the file for the new reservation
        try {
            File location = new File(filename);
            // An existing file is never overwritten. A repeated name fails with
            // ReservationInitException instead of truncating earlier data.
            if (location.exists()) {
                throw new ReservationInitException("File already exists");
            }
            // This stream stays open from construction until releaseResource closes it.
            ostream = new FileOutputStream(location);

        } catch (IOException ioe) {
            throw new ReservationInitException(ioe);
        }   
    }
    
    public InputStream getInputStream() throws IOException {
        // Every call opens a new FileInputStream, which the caller must close.
        return new ReservationInputStream (new FileInputStream(filename), this);
    }
    
    public OutputStream getOutputStream() throws IOException {
        // The open stream is reused. Once it has been closed, an existing file is reopened in
        // append mode so earlier content is kept.
        if (ostream == null) {
            File location = new File(filename);
            if (location.exists()) {
                ostream = new FileOutputStream(filename, true);
            } else {
                ostream = new FileOutputStream(location);
            }
        }
        return new ReservationOutputStream (ostream, this);
    }
    
    public URL getLocation() throws UnsupportedOperationException {
        URL loc = null;
        File location = new File(filename);
        // Returns null when the file no longer exists.
        if (location.exists()) {
            try {  
                loc = location.toURL();
            } catch (MalformedURLException mue) {
                throw new UnsupportedOperationException(mue.getLocalizedMessage());
            }
        } 
        return loc;
    }
    
    public boolean releaseResource() {
    
        // close the output stream
        if (ostream != null) {
            try {
                ostream.close();
                // The field is cleared only when close succeeds.
                ostream = null;
            } catch (IOException ioe) {
                // running out of options -- if we can't close the stream,
                // no big deal. we'll be trying to delete the file, below
                // anyway.
            }
        }
    
        try {
        
            File location = new File(filename);
            // A file that is already gone counts as released.
            if (!location.exists())
                return true;
            
            boolean deletion = location.delete();
            if (deletion) {
                return deletion;
            }
            
            // the first delete failed; run the garbage collector so that
            // unreferenced streams holding the file get closed, then try once more.
            System.gc();
            
            deletion = location.delete();
            return deletion;
            
        } catch (Throwable t) {
            return false;
        }
    }
    
    protected static void releaseAllResources() {
        
        // ReservationAgent.Singleton must be set here, because this line is outside the try.
        String s = ReservationAgent.Singleton.getStorageLocation();
        if (s == null) {
            return;
        }
        
        try {        
            File parent = new File (s);
            File [] list = parent.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if(list == null || list.length == 0)
                return;
            
            for (int i = 0; i < list.length; i++) {
                if(list[i].isFile()) {
                    String name = list[i].getName();
                    // Matches the names built in the constructor. Deletion failures are ignored.
                    if (name.contains(Reservation_FileImpl.FILENAME_PREFIX) && 
                            name.endsWith(Reservation_FileImpl.FILENAME_SUFFIX)) {
                        list[i].delete();
                    }
                }
            }
        } 
        catch (Exception ioe) {
        }
    }
    
    public void removeReference() {
        super.removeReference();
    }
    
    public String toString() {
        return id;
    }
    public void setIData(IData doc) {
       
        // setup utility access
        IData data = setIDataUtil(doc);
        
        // Only filename is restored here, and ostream stays null. getOutputStream then reopens the
        // file in append mode.
        this.filename = ValuesEmulator.getString(data, "filename");
    }
    
    
    public IData getIData() {
        // setup utility access
        IData data = IDataFactory.create();
        ValuesEmulator.put(data, "filename", this.filename);
        
        return getIDataUtil(data);
    }

    
}
