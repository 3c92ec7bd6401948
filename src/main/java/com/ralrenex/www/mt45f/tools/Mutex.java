package com.ralrenex.www.mt45f.tools;

/**
 * A lock that lock() takes, waiting while it is held, and unlock() frees from any thread.
 */
public class Mutex {
    private boolean locked;

    public synchronized void lock() {
        // A loop, not an if, because after notifyAll another waiter may take the lock first.
        while (locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Returns without the lock and keeps the thread's interrupt flag set for the
                // caller.
                Thread.currentThread().interrupt();
                return;
            }
        }
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
        notifyAll();
    }
}
