/*
 * Runs a task on another thread and blocks the caller until the task reports success or failure.
 * run posts the BlockerRunnable either to the Controller (the main blocker) or to this blocker's
 * own HandlerThread, then waits on the block flag. The task calls success or failure, which
 * records the outcome and notifies the waiter. The caller then logs the message or rethrows the
 * stored exception. Exceptions thrown by the task become failures, but a task that returns without
 * reporting keeps the caller waiting.
 */
package com.peldelix.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.Controller;

import java.util.concurrent.atomic.AtomicBoolean;

public class Blocker {
	
	private static Blocker mainBlocker;
	
	public abstract static class BlockerRunnable {
		
		private Blocker blocker;
		protected String logTag;

		protected abstract void run() throws Exception;
		
		/**
		 * Runs a nested task synchronously on a fresh HandlerThread, quit afterwards; a nested
		 * failure is passed on to this task's own blocker.
		 */
		protected void run(BlockerRunnable blockerRunnable) {
			
			Blocker blocker = new Blocker(logTag + " Nested");
			blockerRunnable.logTag = logTag + " Nested"; 
			try {
				blocker.run(blockerRunnable);
			} catch (Exception e) {
				failure(e);
			}
			blocker.handlerThread.quit();
			
		}
		
		protected void success(String message) {
			if (blocker != null) {
				blocker.success(message);
			} else {
				Log.i(logTag, message);
			}
		}
		
		protected void failure(String message) {
			failure(new RuntimeException(message));
		}
		
		/**
		 * With no blocker attached, the task is running outside Blocker.run, so the failure is
		 * thrown straight to the caller.
		 */
		protected void failure(Exception e) {
			if (blocker != null) {
				blocker.failure(e);
			} else {
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				} else {
					throw new RuntimeException(e);
				}
			}
		}
		
	}
	
	public static Blocker getMainBlocker() {
		if (mainBlocker == null)
			mainBlocker = new Blocker(Peldelix.getController(), 
					"QuickBlox main blocker");
		return mainBlocker;
	}
	
	private String logTag;
	private final AtomicBoolean block = new AtomicBoolean();
	private final AtomicBoolean success = new AtomicBoolean();
	private volatile String message;
	private volatile RuntimeException exception;
	private HandlerThread handlerThread;
	private Handler handler;
	private Controller controller;
	
	private Blocker(Controller controller, String logTag) {
		this.controller = controller;
		this.logTag = logTag;
	}
	
	public Blocker(String logTag) {
		this.logTag = logTag;
		handlerThread = new HandlerThread (logTag);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Being synchronized, each blocker runs one task at a time. It must not be called on the
	 * blocker's own HandlerThread, since that thread would wait for work queued behind itself.
	 */
	public synchronized void run(final BlockerRunnable blockerRunnable) {
		
		block.set(true);
		blockerRunnable.blocker = this;
		blockerRunnable.logTag = logTag;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					blockerRunnable.run();
				} catch (Exception e) {
					failure(e);
				}
			}
			
		};
		
		if (controller != null)
			controller.post(runnable);
		else
			handler.post(runnable);
		
		synchronized (block) {
			// If the task has already finished, block is false and the wait is skipped, so an
			// early notify is not lost.
			if (block.get()) {
				try {
					block.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		
		if (success.get()) 
			Log.i(logTag, message);
		else 
			throw exception;
		
	}
	
	private void success(String message) {
		success.set(true);
		this.message = message;
		unblock();
	}
	
	private void failure(Exception e) {
		success.set(false);
		if (e instanceof RuntimeException)
			this.exception = (RuntimeException) e;
		else
			this.exception = new RuntimeException(e);
		unblock();
	}
	
	private void unblock() {
		synchronized (block) {
			block.set(false);
			block.notify();
		}
	}
	
}
