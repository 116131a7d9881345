package com.wm.util.sync;

import com.wm.util.BasisRuntimeException;

/**
* A reentrant mutex that is unlocked by the same thread that
* locks it.
*/
public class WmMutex
{
    // internationalized messages
    private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

    private Thread _owner = null;
    private int _waiters = 0;
    private int _count = 0;
    /**
     * unlock clears locked only when it hands the lock to a waiter. A woken waiter that still sees
     * it true goes back to waiting, so a wakeup other than unlock's does not grant the lock.
     */
    private boolean locked = true;

    /**
     * This instance blocks until it can be acquired.  It can be safely
     * recursively acquired - the acquirer must release an equal number.
     */
    public synchronized void lock() {
    // if we're not the owner, lock 'em out
    if (_owner == null || !_owner.equals(Thread.currentThread())) {
        // increment waiters until we get the monitor
        for (_waiters++; _waiters > 1; ) {
        try {
            wait();	
            if (locked) continue;	// spurious notification, wait again
            // Taking the handoff sets the flag again, so only one woken thread can claim it.
            locked = true;
        } catch (InterruptedException e) {
            /* we don't care if we were woke up--loop again */
            continue;
        }
        break;  // we got out before the InterruptedException: lock acquired
        }
        // we now hold the monitor
        _count = 1;
        _owner = Thread.currentThread();
        locked = true;
        return;
    }

    // we owned it, increment its count
    _count++;
    }

    /**
     * Decrement the owner count and release it if it reaches zero - must
     * be called by the same thread that acquired it.
     */
    public synchronized void unlock()
    {
    // Only the thread that holds the lock may unlock it. Any other thread gets a
    // BasisRuntimeException with the argument "thread".
    if (_owner == null || !_owner.equals(Thread.currentThread()))
    {
        String[] args = { "thread" };
        // note that we might want to take an action here
        throw new BasisRuntimeException("BAC.0008.0030",
            COREBUNDLE, args);
    }

    // A recursive lock must be matched by one unlock per lock before the mutex is released.
    if (--_count > 0) return;

    // release us
    _owner = null;
    _count = 0;

    // release one waiter
    if (--_waiters > 0) {
        locked = false;
        notify();
    }
    return;
    }


    /**
     * True only when called on the owning thread.
     */
    public synchronized boolean isAcquired() {
    // if we are owned and the waiter is our owner
    return (_owner != null && _owner.equals(Thread.currentThread()) && 
        _waiters != 0);
    }


    public synchronized boolean isOwned() {
    return (_owner != null);
    }
}
