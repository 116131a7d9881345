package com.wm.util.tspace;

/**
 * The storage of a new reservation could not be set up.
 */
public class ReservationInitException extends ReservationException {
    private static final long serialVersionUID = 1L;

    public ReservationInitException(String message) {
        super(message);
    }

    public ReservationInitException(Throwable cause) {
        super(cause);
    }
}
