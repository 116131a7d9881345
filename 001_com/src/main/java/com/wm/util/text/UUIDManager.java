package com.wm.util.text;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The UUIDManager will contain up to 500,000 UUIDs on the queue.
 * A monitor thread watches the queue and, while it is less than 75% full,
 * starts up to MAXDAEMONS extra daemons, each of which puts as many UUIDs
 * on the queue as possible until it is shut down.
 */
public class UUIDManager {

	/*--- Statics ---*/
	private static UUIDManager uuidMgr = new UUIDManager();
	/**
	 * Starts false, so generate() makes UUIDs directly until the monitor sees the queue more than
	 * 75% full.
	 */
	private static boolean useQueue = false;
	// the size of internal UUID heap
	private static final int MAXUUIDS = 500000;
	
	/*--- Instance Variables ---*/
	private BlockingQueue<String> queue;
	private UUIDMgrDaemon daemon;
	private UUIDMgrMonitor monitor;
	
	/**
	 * Starts one producer and the monitor as daemon threads, so neither of them keeps the JVM
	 * alive.
	 */
	public UUIDManager() {
		queue = new ArrayBlockingQueue<String>(MAXUUIDS);
		daemon = new UUIDMgrDaemon();
        daemon.setDaemon(true);
        daemon.setName("UUIDManagerDaemon-"+daemon.getName());
        daemon.start();

        monitor = new UUIDMgrMonitor();
        monitor.setDaemon(true);
        monitor.setName("UUIDMonitor-"+monitor.getName());
        monitor.start();
	}
	
	/**
	 * 
	 * @return the UUID Manager singleton
	 */
	public static UUIDManager current() {
		return uuidMgr;	
	}
	
	/**
	 * Takes a UUID from the internal UUID heap, blocking while it is empty,
	 * or creates one on the fly while the queue is not being used.
	 * @return the UUID
	 */	
	public String generate() {
		String uuid = null;	// stays null if take fails
		
		try {
			// In direct mode each call generates its own UUID. In queue mode take blocks while the
			// queue is empty. Any exception leaves the result null.
			uuid = useQueue ? queue.take() : UUID._generate(true);	// take will block when queue empty;
		} catch(Exception e) {}
		
		return uuid;
	}
	
	
	/**
	 * @return Whether the queue is being used; otherwise it's generating uuids on the fly.
	 */
	public boolean useQueue() {
		return useQueue;
	}
	
	/**
	 * Daemon that creates UUIDs and puts them on the BlockingQueue.  When
	 * the queue is full, it will block.
	 */
	class UUIDMgrDaemon extends Thread {
		private boolean done = false;
		private Object sync = new Object();
	    
		public UUIDMgrDaemon () { }
	     
	    public void run() {
	    	while(!done) {
	    		try {
	    			// if we're not using the queue mechanism, this daemon
	    			// pauses before producing each UUID
	    			if(!useQueue) { 
		    			synchronized(sync) {
		    				// With the queue off, this producer adds at most one UUID per 750 ms
		    				// wait. put blocks once the queue holds MAXUUIDS entries.
		    				sync.wait(750); 
		    			}
	    			}
	    			
	    			String uuid = UUID._generate(true);
	    			queue.put(uuid);	// block on put
	    		} catch(Throwable t) {}
	    	}	  
	    }
	    
	    public void shutdown() {
	    	this.done = true;
	    }	 
	}
	
	/**
	 * Monitor thread for the UUID daemon.  Spawns daemons when queue is
	 * less than 75% full and kills daemons otherwise
	 */
	class UUIDMgrMonitor extends Thread {
		private static final int MAXDAEMONS = 1;
		private ArrayList<UUIDMgrDaemon> workers;
		private boolean done = false;
		private Object sync = new Object();
		private int numDaemons = 0;
		
		public UUIDMgrMonitor() { 
			workers = new ArrayList<UUIDMgrDaemon>();
		}
		
		public void run() {
			while(!done) {
				try {
					int cap = queue.remainingCapacity();
					if(cap > 0) {
						// This converts remaining capacity into used slots. For example, 400,000
						// remaining gives 100,000 used, a fraction of 0.2, so one extra daemon is
						// started.
						cap = (MAXUUIDS-cap);
						double pct = cap/(double)MAXUUIDS;	// fraction of capacity in use
						
						if(pct >= 0 && pct < .75) spawnDaemon();
						else killAllDaemons();

						// Below 10% the manager switches to direct generation, and above 75% it
						// switches to the queue. Between the two it keeps the previous mode.
						if(pct < .1) useQueue = false;
						if(pct > .75) useQueue = true;
					} else {
						// already full
						useQueue = true;
						if(workers.size() > 0) killAllDaemons();
					}
					
					synchronized(sync) { sync.wait(250); }
				} catch(Throwable e) {}
			}
		}
		
		private void spawnDaemon() {
			// Caps extra producers at MAXDAEMONS. The producer started by the constructor is not
			// counted here.
			if(numDaemons < MAXDAEMONS) {
				UUIDMgrDaemon t = new UUIDMgrDaemon();
				t.setDaemon(true);
				t.start();
				workers.add(t);
				numDaemons++;
			}
		}
	
		private void killAllDaemons() {
			for(int i=0; i<workers.size();i++) {
				UUIDMgrDaemon t = workers.remove(0);
				// shutdown only sets done. A producer blocked in put stops once that put returns
				// and it checks the flag.
				t.shutdown();
			}
		}	
		
		public void shutdown() {
			done = true;
		}
	}
}
