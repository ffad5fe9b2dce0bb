/*
 * Blocking first-in, first-out queue of typed events carrying up to four payload objects.
 * Producers call addEvent, which looks up the type's description in the supplied SparseArray,
 * appends the event and wakes one waiting consumer. getEvent blocks until an event exists and
 * removes the oldest. All access goes through the events list's monitor.
 */
package com.peldelix.sdk.util;

import android.util.SparseArray;

import java.util.ArrayList;

public class EventQueue {
	
	private static final String LOG_TAG = "EventQueue";
	
	public static class Event {
		
		public int type;
		public Object object1;
		public Object object2;
		public Object object3;
		public Object object4;
		
		private String description;
		
		private Event(int type, String description, Object object1, Object 
				object2, Object object3, Object object4) {
			this.type = type;
			this.object1 = object1;
			this.object2 = object2;
			this.object3 = object3;
			this.object4 = object4;
			this.description = description;
			if (description == null)
				Log.w(LOG_TAG, "Undescribed event created: " + toString());
		}
		
		public String toString() {
			// Example: type 7 with no description and one payload "x" gives "Event type 7,
			// object1: x, object2: null, object3: null, object4: null".
			String out = description != null ? description : 
					"Event type " + type;
			out += ", object1: " + (object1 == null ? "null" : object1);
			out += ", object2: " + (object2 == null ? "null" : object2);
			out += ", object3: " + (object3 == null ? "null" : object3);
			out += ", object4: " + (object4 == null ? "null" : object4);
			return out;
		}
		
	}
	
	private ArrayList<Event> events = new ArrayList<Event>();
	private SparseArray<String> descriptions;
	
	public EventQueue(SparseArray<String> descriptions) {
		this.descriptions = descriptions;
	}
	
	public Event getEvent() {
		synchronized (events) {
			// The loop re-checks after waking, so a spurious wake-up or another consumer taking
			// the event cannot lead to a remove on an empty list.
			while (events.size() == 0) {
				try {
					events.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			// Removing index 0 shifts the remaining events, so the cost grows with queue length.
			return events.remove(0); 
		}
	}
	
	public void addEvent(int type) {
		synchronized (events) {
			// get returns null for a type missing from descriptions, which makes the Event
			// constructor log a warning.
			events.add(new Event(type, descriptions.get(type), null, null, null, 
					null));
			// Each add queues one event, so waking a single consumer is enough.
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1) {
		synchronized (events) {
			events.add(new Event(type, descriptions.get(type), object1, null, 
					null, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2) {
		synchronized (events) {
			events.add(new Event(type, descriptions.get(type), object1, 
					object2, null, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2, Object 
			object3) {
		synchronized (events) {
			events.add(new Event(type, descriptions.get(type), object1, 
					object2, object3, null));
			events.notify();
		}
	}
	
	public void addEvent(int type, Object object1, Object object2, Object 
			object3, Object object4) {
		synchronized (events) {
			events.add(new Event(type, descriptions.get(type), object1, 
					object2, object3, object4));
			events.notify();
		}
	}
	
}
