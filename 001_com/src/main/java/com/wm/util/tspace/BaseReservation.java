package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Date;

/**
* The state every reservation keeps: its id, the reserved size, a reference
* count and an expiration date. A reservation is obsolete when no reference is
* left or, if it was given a time to live, when that time has passed; it is
* then released by {@link #remove()}.
*/
public abstract class BaseReservation implements Reservation {

    protected String id;
    protected long reserved;
    protected int refCount;
    protected Date created;
    protected Date expirationDate;

    protected BaseReservation(long size, Date expirationDate, int startingRefCount) {
        ReservationAgent agent = ReservationAgent.current();
        this.id = String.valueOf(agent == null ? 0 : agent.getEntryID());
        this.reserved = size;
        this.refCount = startingRefCount;
        this.created = new Date();
        this.expirationDate = expirationDate;
    }

    /**
    * Releases the storage held by the reservation. Returns true when nothing
    * is left of it.
    */
    public abstract boolean releaseResource();

    public long getReservationSize() {
        return reserved;
    }

    protected void setReservationSize(long size) {
        reserved = size;
    }

    public int getRefCount() {
        return refCount;
    }

    public void addReference() {
        refCount++;
    }

    public void removeReference() {
        refCount--;
    }

    /**
    * Releases the reservation if it is obsolete. Returns true if it was
    * released, false if it is still in use (or could not be released).
    */
    public boolean remove() {
        // an expiration date not after the creation means no time to live
        boolean expired = expirationDate != null && expirationDate.after(created)
            && !expirationDate.after(new Date());
        if (refCount > 0 && !expired) {
            return false;
        }
        return releaseResource();
    }

    /**
    * Restores the base state from the given IData and returns it, for the
    * subclass to read its own fields.
    */
    protected IData setIDataUtil(IData doc) {
        id = ValuesEmulator.getString(doc, "id");
        reserved = Long.parseLong(ValuesEmulator.getString(doc, "reserved"));
        refCount = Integer.parseInt(ValuesEmulator.getString(doc, "refCount"));
        created = new Date(Long.parseLong(ValuesEmulator.getString(doc, "created")));
        String s = ValuesEmulator.getString(doc, "expirationDate");
        expirationDate = s == null ? null : new Date(Long.parseLong(s));
        return doc;
    }

    /**
    * Adds the base state to the given IData (holding the subclass's fields)
    * and returns it.
    */
    protected IData getIDataUtil(IData data) {
        ValuesEmulator.put(data, "id", id);
        ValuesEmulator.put(data, "reserved", String.valueOf(reserved));
        ValuesEmulator.put(data, "refCount", String.valueOf(refCount));
        ValuesEmulator.put(data, "created", String.valueOf(created.getTime()));
        ValuesEmulator.put(data, "expirationDate", expirationDate == null ? null : String.valueOf(expirationDate.getTime()));
        return data;
    }
}
