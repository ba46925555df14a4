package com.android.common;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events by id to the listeners registered for that id; a listener may remove itself
 * while an event is delivered.
 */
public final class EventBus {
	public interface EventListener {
		void onReceiveEvent(int event, Object... params);
	}

	/**
	 * Guarded by this. The lists are copy-on-write so that send can walk them outside the lock.
	 */
	private final HashMap<Integer, CopyOnWriteArrayList<EventListener>> listeners = new HashMap<>();

	public synchronized void register(EventListener listener, int event) {
		if (!listeners.containsKey(event))
			listeners.put(event, new CopyOnWriteArrayList<EventListener>());
		// addIfAbsent means a listener registered twice for one event is still called once.
		listeners.get(event).addIfAbsent(listener);
	}

	public synchronized void remove(EventListener listener) {
		for (CopyOnWriteArrayList<EventListener> list : listeners.values())
			list.remove(listener);
	}

	/**
	 * Only the lookup holds the lock, so listeners run unlocked and may register or remove
	 * listeners as they go.
	 */
	public void send(int event, Object... params) {
		CopyOnWriteArrayList<EventListener> list;
		synchronized (this) {
			list = listeners.get(event);
		}
		if (list != null) {
			// The list's iterator is a snapshot, so removals during delivery are safe.
			for (EventListener listener : list)
				listener.onReceiveEvent(event, params);
		}
	}
}
