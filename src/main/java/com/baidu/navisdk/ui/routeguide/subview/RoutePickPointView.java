/*
 * Shows a pick-point overlay during route guidance and turns a tap on the map into a route point.
 * The constructor inflates the layout into the container, adds a popup view and wires the back and
 * confirm buttons. d() registers PickPointMapObserver, whose click events reach onMapClick.
 * onMapClick converts the tap to a GeoPoint, labels it by RGCacheStatus.sPickPointType, gives it
 * to the popup and sets pointPicked. Confirming reads the point back from the popup and hands it
 * to one of two calls chosen by the same type value. destroy() removes the layout and the
 * observer.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.a.a;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 选点交互逻辑
 */
public class RoutePickPointView extends h implements View.OnClickListener {

    /**
     * 选点时的Title
     */
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton confirmButton;
    /**
     * Becomes true on the first map tap and is never reset here, so the confirm button works for
     * every later tap until the view is rebuilt.
     */
    private boolean pointPicked = false;
    private com.baidu.navisdk.ui.routeguide.subview.widget.b pickPopup;
    private Activity activity = null;
    /**
     * The same instance is passed to addObserver in d() and deleteObserver in destroy(), so
     * removal matches registration.
     */
    private BNMapObserver mapObserver = new PickPointMapObserver(this);

    private ViewGroup container;
    private View rootView;

    public RoutePickPointView(Activity activity, ViewGroup container, b pickPointListener) {
        this.activity = activity;
        a_4 = pickPointListener;
        this.container = container;
        rootView = JarUtils.inflate(activity, R.layout.nsdk_layout_rg_selectpt_view, null);
        container.addView(rootView);

        pickPopup = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
        pickPopup.a(false);
        pickPopup.a(BNMapController.getInstance().getMapController());
        container.addView(pickPopup.d());

        // The lookups search the whole container after both rootView and the popup view were
        // added, so the ids may sit in either.
        titleLayout = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);

        titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
        backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button and onBackPressed run the same steps in the same order; a change
                // to one should be mirrored in the other.
                RouteGuideFSM.getInstance().run("[返回]按钮点击");
                com.baidu.navisdk.ui.routeguide.a.c.a().l();
                com.baidu.navisdk.ui.routeguide.a.c.a().m();

                if (pickPopup != null && pickPopup.b()) {
                    pickPopup.c();
                }
            }
        });

        confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gated on pointPicked so that confirming before any tap does nothing.
                confirmIfPicked();
            }
        });

    }

    final void confirmIfPicked() {
        if (pointPicked) {
            confirmPickedPoint();
        }
    }

    /**
     * Also called straight from the observer for event 263, which skips the pointPicked check;
     * only the popup's b() check guards it then.
     */
    final void confirmPickedPoint() {
        LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        if (pickPopup != null && pickPopup.b()) {
            pickPopup.c();
            GeoPoint geoPoint = pickPopup.a();
            // Type 1 sends the point to a(), type 2 to b(); for any other value the popup still
            // gets c() but the point is dropped.
            switch (RGCacheStatus.sPickPointType) {
                case 1:
                    com.baidu.navisdk.ui.routeguide.a.b.a().a(geoPoint);
                    LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                    break;
                case 2:
                    com.baidu.navisdk.ui.routeguide.a.b.a().b(geoPoint);
                    LogUtil.e("RouteGuide", "PICK_END_POINT ");
                    break;
            }
        }
    }

    public void applyDayNightStyle(boolean isDay) {
        // Returns without changes if any view lookup in the constructor came back null.
        if (backButton == null || confirmButton == null || titleLayout == null || titleText == null) {
            return;
        }

        // isDay true selects the first colour and the day drawables below; false selects the night
        // set.
        titleText.setTextColor(isDay ? 0xFF333333 : 0xFFB2BDC1);
        backButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        backButton.setImageDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_ic_map_back : R.drawable.nsdk_drawable_common_ic_map_back_night));

        // The confirm button only gets a background here; its image is left as set by the layout.
        confirmButton.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
        titleLayout.setBackgroundDrawable(JarUtils.getResources().getDrawable(isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector : R.drawable.nsdk_drawable_common_bg_prj_card_night));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void d() {
        super.d();
        // Added on every d(), but removed only in destroy(), so map taps reach onMapClick until
        // then.
        BNMapController.getInstance().addObserver(mapObserver);
        if (null != rootView) {
            rootView.setVisibility(View.VISIBLE);
        }

        // d() passes 4 and e() passes 3 to this same call.
        a.b().b(4);
    }

    @Override
    protected void e() {
        super.e();
        if (null != rootView) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            rootView.setVisibility(View.INVISIBLE);
        }

        a.b().b(3);
    }

    public void destroy() {
        if (container != null) {
            if (rootView != null) {
                // rootView is nulled so later d() and e() skip their visibility changes. The
                // observer is still deleted when the container is null.
                container.removeView(rootView);
                rootView = null;
            }
        }
        BNMapController.getInstance().deleteObserver(mapObserver);
    }

    void onMapClick(MotionEvent e) {
        LogUtil.e("RouteGuide", "handleSingleClick START");
        // The float coordinates are truncated, so a tap at 120.7 maps to pixel 120.
        int x = (int) e.getX();
        int y = (int) e.getY();
        GeoPoint aPoint = BNMapController.getInstance().getGeoPosByScreenPos(x,
                y);

        final RoutePlanModel routePlanModel = (RoutePlanModel) NaviDataEngine.getInstance()
                .getModel("RoutePlanModel");
        // Marks the route plan's point-select node with source 4 before the popup is filled.
        routePlanModel.getPointSelectNode().setFrom(4);

        // Starts from the generic label. For example, sPickPointType 2 replaces it with the
        // end-point label, and any value other than 1 or 2 keeps the generic one.
        String name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
        if (RGCacheStatus.sPickPointType == 1) {
            name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
        } else if (RGCacheStatus.sPickPointType == 2) {
            name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
        }
        // 选点后弹起气泡，显示点名称
        if (pickPopup != null) {
            pickPopup.a(aPoint, name, null, 0, true, null);
        }
        // Set even when pickPopup is null, so confirmIfPicked can proceed with no popup;
        // confirmPickedPoint then does nothing.
        pointPicked = true;
    }

    public void onBackPressed() {
        RouteGuideFSM.getInstance().run("[返回]按钮点击");
        com.baidu.navisdk.ui.routeguide.a.c.a().l();
        com.baidu.navisdk.ui.routeguide.a.c.a().m();
        if (null != pickPopup && pickPopup.b()) {
            pickPopup.c();
        }
    }

}
