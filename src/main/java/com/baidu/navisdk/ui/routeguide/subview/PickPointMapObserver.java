/*
 * Routes map controller events to a RoutePickPointView. An eventType of 2 with arg1 514 passes the
 * MotionEvent to onMapClick, and an eventType of 1 with arg1 263 calls confirmPickedPoint
 * directly. All other combinations are ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class PickPointMapObserver implements BNMapObserver {

    /**
     * The view that receives the forwarded calls; it is fixed at construction and never replaced.
     */
    final RoutePickPointView owner;

    PickPointMapObserver(RoutePickPointView routePickPointView) {
        owner = routePickPointView;
    }

    @Override
    public void update(BNSubject mapController, int eventType, int arg1,
                       Object arg2) {
        if (2 == eventType) {
            switch (arg1) {
                // 地图单击
                case 514: {
                    // The cast has no type check, so this event is expected to carry a MotionEvent
                    // in arg2.
                    MotionEvent motionEvent = (MotionEvent) arg2;
                    owner.onMapClick(motionEvent);
                    break;
                }
            }
        }

        if (1 == eventType) {
            switch (arg1) {
                case 263:
                    owner.confirmPickedPoint();
                    break;
            }
        }
    }

}
