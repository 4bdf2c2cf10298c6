// Stand-in for the Baidu navigation SDK's BNMapObserver: hears the navigation map's events.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNMapObserver {
	void update(BNSubject subject, int eventType, int arg1, Object arg2);
}
