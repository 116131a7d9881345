package com.wm.util.tspace;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
* A reservation input stream is a stream for reservation. For simplicity, it is a
* <a>BufferedInputStream</a> that also keeps the reservation it reads from.
*/
public class ReservationInputStream extends BufferedInputStream {

    /**
     * Lets a reader get from the stream back to the reservation it reads.
     */
    protected Reservation_FileImpl rev;
    
    public ReservationInputStream(InputStream is, Reservation_FileImpl rev) {
        super(is);
        this.rev = rev;
    }
    
    public Reservation_FileImpl getReservation() {
        return rev;
    }
}
