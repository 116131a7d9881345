package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A reservation of temporary storage space, made through the
 * {@link ReservationAgent}, with streams to write and read its content.
 */
public interface Reservation {

    long getReservationSize();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    URL getLocation() throws UnsupportedOperationException;
}
