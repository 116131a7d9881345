package com.wm.util.tspace;

/**
 * The storage left under the agent's maximum is smaller than the size asked for.
 */
public class InsufficientSpaceException extends ReservationException {
    private static final long serialVersionUID = 1L;

    public InsufficientSpaceException() {
        super("Insufficient temporary storage space for the reservation");
    }
}
