package com.wm.util.tspace;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* A reservation output stream is a stream for reservation. For simplicity, it is a
* <a>BufferedOutputStream</a> that also keeps the reservation it writes to.
* Closing it flushes the data; the reservation's own stream stays open for later
* writers until the reservation releases its resource.
*/
public class ReservationOutputStream extends BufferedOutputStream {

    protected Reservation_FileImpl rev;
    
    public ReservationOutputStream(OutputStream os, Reservation_FileImpl rev) {
        super(os);
        this.rev = rev;
    }
    
    public Reservation_FileImpl getReservation() {
        return rev;
    }

    public void close() throws IOException {
        flush();
    }
}
