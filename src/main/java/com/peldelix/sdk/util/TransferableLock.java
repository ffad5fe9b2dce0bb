/*
 * Reentrant lock whose ownership can be handed to another thread. lock waits while a different
 * thread holds a nonzero count, then increments it. unlock decrements the count, clears the owner
 * at zero and wakes all waiters. transfer changes the owner without touching the count.
 */
package com.peldelix.sdk.util;

public class TransferableLock {
	
	private static final String LOG_TAG = "TransferableLock";
	
	private static final boolean LOG = false;
	private static final String ACQUIRE =   "ACQUIRE   ";
	private static final String WAIT =      "WAIT      ";
	private static final String RELEASE =   "RELEASE   ";
	private static final String INCREMENT = "INCREMENT ";
	private static final String DECREMENT = "DECREMENT ";
	private static final String TRANSFER =  "TRANSFER  ";
	
	private Thread lockOwner;
	private int count;
	
	public synchronized void lock(String description) {
		// Example: thread A has locked twice, so the count is 2. Thread B waits until the count is
		// 0, while A locking again makes it 3.
		while (lockOwner != Thread.currentThread() && count != 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		count++;
		if (lockOwner != Thread.currentThread())
			lockOwner = Thread.currentThread();
	}
	
	public synchronized void transfer(Thread newOwner) {
		// The new owner inherits the outstanding holds and has to unlock them.
		lockOwner = newOwner;
	}
	
	public synchronized void unlock(String description) {
		count--;
		if (count == 0)
			lockOwner = null;
		notifyAll();
	}
	
}
