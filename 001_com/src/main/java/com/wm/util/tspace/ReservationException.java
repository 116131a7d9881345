package com.wm.util.tspace;

/**
 * A reservation could not be made or used.
 */
public class ReservationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReservationException(String message) {
        super(message);
    }

    public ReservationException(Throwable cause) {
        super(cause);
    }
}
