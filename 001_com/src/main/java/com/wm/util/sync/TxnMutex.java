package com.wm.util.sync;

import com.wm.txn.ITransaction;
import com.wm.util.BasisRuntimeException;

/**
* A reentrant mutex that is unlocked by the same ITransaction that
* locks it. It can also do timed acquires.
*/
public class TxnMutex
{
    private ITransaction _owner = null;
    private int _waiters = 0;
    private int _count = 0;

    // internationalized messages
    private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

    /**
    * Tries to get the lock, returning true if successful or false if not.
    * Note that msecs <= 0 forces this method to return immediately.
    * @param msecs time to wait (0 for return immediately)
    * @return true if successful, false if not.
     */
    public synchronized boolean attempt(ITransaction txn, long msecs)
    {
        // if we are unlocked and there are no waiters, or we already own it, lock
        if ((!isOwned() && _waiters == 0) || (_owner != null && _owner == txn))
        {
            lock(txn);
            return true;
        }

        else if (msecs <= 0) // if we're just trying to fail, we're done
            return false;

        long waitTime = msecs;
        long start = System.currentTimeMillis();

        // set up our wait loop to wait the minimum amount of times
        for (;;)
        {
            // try to wait for waitTime msecs
            try { wait(waitTime); }
            catch (InterruptedException e) { }

            // now that we're awake, is the lock available?
            if (!isOwned() && _waiters == 0)
            {
                lock(txn);
                return true;
            }

            // if we're not available, then either we have msecs left or we
            // don't not wait
            waitTime = msecs - (System.currentTimeMillis()-start);
            if (waitTime <= 0)
                return false;
        }
    }


    /**
    * This instance blocks until it can be acquired.  It can be safely
    * recursively acquired - the acquirer must release an equal number.
    */
    public synchronized void lock(ITransaction txn)
    {
        // if the transaction is not null and we're the same transaction
        // that owns us, just increment
        if (_owner != null && _owner == txn)
        {
            _count++;
            return;
        }

        // increment waiters until we get the monitor
        for (_waiters++;_waiters > 1;)
        {
            try { wait(); }
            catch (InterruptedException e)
            {
                // we don't care if we were woke up--loop again
                continue;
            } // spurious interruption for lock, try again.

            if (_owner == null)
                break; // woken with the mutex free: lock acquired
        }

        _count = 1;
        _owner = txn;
    }


    /**
    * Decrement the owner count and release it if it reaches zero - must
    * be called by the same ITransaction instance that acquired it.
    */
    public synchronized void unlock(ITransaction txn)
    {
        if (_owner == null || !(_owner == txn))
        {
            // note that we might want to take an action here
            String[] args = { "transaction" };
            throw new BasisRuntimeException("BAC.0008.0030",
                COREBUNDLE, args);
        }

        if (--_count > 0)
        return;

        // release us
        _owner = null;
        _count = 0;

        // wake the waiters: a lock waiter takes it, timed attempts wait on
        if (--_waiters > 0)
            notifyAll();
    }


    public synchronized boolean isAcquired(ITransaction txn) {
        // if we are owned and the waiter is our owner
        return (_owner != null && _owner == txn && _waiters != 0);
    }


    public synchronized boolean isOwned()
    {
        return (_owner != null);
    }


    public synchronized ITransaction getOwner()
    {
        return _owner;
    }

}
