package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Non-stub record does not exist, see NSRecord,
 */
public class NSRecordStub extends NSNodeStub {

    /** notification flag */
    Boolean isNotificationRecord;

    /** event description */
    EventDescription eventDescription;

    /**
     * Null means the server sent no flag; isXmlRecord then reports false.
     */
    Boolean isXmlRecord;

    /** The record role */
    byte recordRole;

    /**
     * Create an instance of the record stub.
     * @param nsPackage NSPackage the package which contains the record
     * @param name NSName the name of the record 
     * @param type NSType the node type
     */
    public NSRecordStub(NSPackage nsPackage, NSName name, NSType type) {
       // Records are not services, so no service type is passed.
       super(nsPackage, name, type, null);
    }

    /**
     * Get a the event description of the this record stub.
     * @return EventDescription the event decription of the record stub,
     *          null if the record is not publishable
     */
    public EventDescription getEventDescription() {
        return eventDescription;
    }
    
    /**
     * Return true if the record is publishable.
     * @return true if this record is publishable and therefore
     *         has event description
     */
    public boolean isPublishableRecord() {
        // Publishable exactly when serverGetNodeStubs found an "eventDescription" in the node
        // values.
        return (eventDescription != null);
    }

    /**
     * Set the event description of the event record, this should be called
     * ONLY when creating the stub by @ NSQuery.serverGetNodeStubs
     * @param ed the event description, or null
     */
    public void setEventDescription(EventDescription ed) {
        eventDescription = ed;
    }

    /**
     * Set the notification flag of the record stub, this should be called
     * ONLY when creating the stub by @ NSQuery.serverGetNodeStubs
     * @param b is a Boolean object
     */
    public void setNotificationRecordFlag(Boolean b) {
        isNotificationRecord = b;
    }

    /**
     * Return true if the record is notification record.
     * @return true if it is notification record 
     */
    public boolean isNotificationRecord() {
        // A flag the server did not send reads as false.
        return (isNotificationRecord != null)?isNotificationRecord.booleanValue():false;
    }

    /**
     * Set the xml flag of the record stub, this should be called
     * ONLY when creating the stub by @ NSQuery.serverGetNodeStubs
     * @param b is a Boolean object
     */
    public void setXmlRecordFlag(Boolean b) {
        isXmlRecord = b;
    }

    /**
     * Return true if the record is xml record type.
     * @return true if it is an xml content type 
     */
    public boolean isXmlRecord() {
        return (isXmlRecord != null)?isXmlRecord.booleanValue():false;
    }

    /**
     * Stays 0 unless the server sent a Byte role for this record.
     */
    public void setRole(byte r){
        recordRole = r;
    }
    
    public byte getRole(){
        return recordRole;
    }
}
