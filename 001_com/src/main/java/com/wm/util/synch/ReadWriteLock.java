package com.wm.util.synch;

/**
 * A lock held by many readers or one writer. The writer may take the lock
 * again, for reading or writing; waiting writers go before new readers.
 * Each get is matched by one release.
 */
public class ReadWriteLock {

	private int readers;
	private int writeCount;
	private int waitingWriters;
	private Thread writer;

	public synchronized void getForRead() {
		if (writer == Thread.currentThread()) {
			writeCount++;
			return;
		}
		while (writer != null || waitingWriters > 0) {
			waitUninterrupted();
		}
		readers++;
	}

	public synchronized void getForWrite() {
		if (writer == Thread.currentThread()) {
			writeCount++;
			return;
		}
		waitingWriters++;
		while (writer != null || readers > 0) {
			waitUninterrupted();
		}
		waitingWriters--;
		writer = Thread.currentThread();
		writeCount = 1;
	}

	public synchronized void release() {
		if (writer == Thread.currentThread()) {
			if (--writeCount == 0) {
				writer = null;
			}
		} else if (readers > 0) {
			readers--;
		}
		notifyAll();
	}

	private void waitUninterrupted() {
		try {
			wait();
		} catch (InterruptedException e) {
		}
	}
}
