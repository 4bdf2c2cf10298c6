// Stand-in for the Baidu navigation SDK's BNSubject: something observers register with to hear its events.
package com.baidu.navisdk.comapi.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

public class BNSubject {
	private final List<BNMapObserver> observers = new CopyOnWriteArrayList<BNMapObserver>();

	/** Adds the observer once; adding it again changes nothing. */
	public void addObserver(BNMapObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		observers.remove(observer);
	}

	protected void notifyObservers(int eventType, int arg1, Object arg2) {
		for (BNMapObserver o : observers) {
			o.update(this, eventType, arg1, arg2);
		}
	}
}
