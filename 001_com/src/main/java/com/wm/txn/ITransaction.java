package com.wm.txn;

/**
 * A unit of work that can own locks.
 */
public interface ITransaction {
}
