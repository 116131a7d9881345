package com.wm.util.pool;

import java.util.LinkedList;

/**
 * A pool of daemon worker threads, between a minimum and a maximum number.
 * {@link #getThread()} hands out an idle worker (waiting while the maximum
 * is busy); the worker runs one target and returns to the pool.
 */
public class ThreadPool {

	final String name;
	int min, max, count;
	final LinkedList<Worker> idle = new LinkedList<Worker>();

	public ThreadPool(int min, int max, String name) {
		this.name = name;
		setBounds(min, max);
		synchronized (this) {
			while (count < min) {
				idle.add(new Worker());
			}
		}
	}

	public synchronized void setBounds(int min, int max) {
		this.min = min;
		this.max = Math.max(max, 1);
		notifyAll();
	}

	public synchronized Worker getThread() {
		while (idle.isEmpty() && count >= max) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return idle.isEmpty() ? new Worker() : idle.removeFirst();
	}

	synchronized boolean done(Worker w) {
		if (count > max) {
			count--;
			return false;
		}
		idle.add(w);
		notifyAll();
		return true;
	}

	public class Worker extends Thread {
		private Runnable target;

		Worker() {
			super(name + "-" + (++count));
			setDaemon(true);
			start();
		}

		public synchronized void runTarget(Runnable r) {
			target = r;
			notifyAll();
		}

		public void run() {
			do {
				Runnable r;
				synchronized (this) {
					while (target == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					r = target;
				}
				try {
					r.run();
				} catch (RuntimeException e) {
				}
				synchronized (this) {
					target = null;
				}
			} while (done(this));
		}
	}
}
