/*
 * Runs repeated rounds in which a set number of posts must arrive before waiters may pass. Once
 * totalWaiters waiters have passed, the round resets and posters blocked on the full round can
 * start the next one. All state is guarded by this object's monitor.
 */
package com.wm.util.sync;

public class PostBarrier {
    int currentPosters;
    int totalPosters;
    int passedWaiters;
    int totalWaiters = 1;

    public PostBarrier(int totalPosters) {
        this.totalPosters = totalPosters;
    }

    public PostBarrier(int totalPosters, int totalWaiters) {
        this.totalPosters = totalPosters;
        this.totalWaiters = totalWaiters;
    }

    public PostBarrier() {}

    public synchronized void init(int totalPosters) {
        this.totalPosters = totalPosters;
        currentPosters = 0;
    }

    public synchronized void barrierWait() {
        while (currentPosters != totalPosters) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }

        passedWaiters++;

        // The last waiter of a round zeroes both counters and wakes everyone, so posters waiting
        // on a full round can proceed.
        if (passedWaiters == totalWaiters) {
            currentPosters = 0;
            passedWaiters = 0;

            notifyAll();
        }
    }

    public synchronized void barrierPost() {
        // A post cannot count toward a round that is already full, so it waits here until the last
        // waiter resets currentPosters.
        while (currentPosters == totalPosters) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }

        currentPosters++;

        if (currentPosters == totalPosters) {
            notifyAll();
        }
    }
}
