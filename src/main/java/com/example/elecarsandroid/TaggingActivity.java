/*
 * Shows a Baidu map around the device's position and finds nearby places in two ways at once: a
 * Baidu POI nearby search, and a post to the app server's near_service.do. onCreate wires the
 * controls and starts the LocationClient. The first fix in onReceiveLocation sets ll and cityStr,
 * centers the map and runs searchButtonProcess(0). That method clears the map, picks a keyword and
 * fires both requests. onGetPoiResult draws POI markers into markerList, in the same order as
 * mResult, and SetListViewAdapter draws service markers into mMarkerList, in the same order as
 * items. A marker tap finds its data by that shared index: a POI fills the detail panel and sets
 * the navigation destination, and a service marker opens BusiDetailActivity.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggingActivity extends BaseActivity implements BDLocationListener, OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    /**
     * Resources cached in onCreate; every toast and label text below is read through it.
     */
    private Resources re = null;
    /**
     * Progress dialog for a running search; searchButtonProcess starts nothing while it is
     * showing, and onGetPoiResult cancels it.
     */
    private CustomProgressDialog dialog = null;
    /**
     * Shown by init_location and dismissed and nulled by the first onReceiveLocation call.
     */
    private CustomProgressDialog locationDialog = null;
    /**
     * Markers for POI results; index i matches mResult.getAllPoi().get(i), which the marker click
     * handler relies on.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    private LinearLayout taggin_detail_linear = null;
    private Button taggin_close_btn;
    private Button tagging_gps_btn;
    private Button tg_phone_btn = null;

    private Button generalBtn;
    private Button zoomInBtn;
    private Button zoomOutBtn;
    private EditText tagging_key_et = null;
    private Button tagging_search_btn;
    private ImageView trafficIv = null;
    private LinearLayout trafficLinear;
    private LocationClient locClient;
    @SuppressWarnings("deprecation")
    private LocationClientOption option;

    private MapView taggingMapview = null;
    private BaiduMap mBaiduMap = null;
    /**
     * True until the first location fix has centered the map and started the default search.
     */
    private boolean isMove = true;
    private String distanceStr = "";
    /**
     * Number of POI markers drawn, capped at 50 to match the page capacity of the nearby search.
     */
    private int searchCount = 0;
    private TextView tg_address_tv = null;

    private PoiSearch mPoiSearch = null;

    private SuggestionSearch mSuggestionSearch = null;
    private ArrayAdapter<String> sugAdapter = null;

    /**
     * Own-location icon; this and the other two descriptors are recycled in onDestroy.
     */
    private BitmapDescriptor bdCart = BitmapDescriptorFactory.fromResource(R.drawable.mylocation);

    private BitmapDescriptor markerCart = BitmapDescriptorFactory.fromResource(R.drawable.xx);
    private BitmapDescriptor markerBusi = BitmapDescriptorFactory.fromResource(R.drawable.busi_map_bz);
    private Marker searchMarker = null;

    /**
     * Set once, from the first fix that reports a city; searchButtonProcess refuses to search
     * while it is empty.
     */
    private String cityStr = "";
    private String searchKeyStr = "";

    private OverlayOptions ooPolygon = null;

    /**
     * Latest successful POI result, read by the marker click handler through markerList indexes.
     */
    private PoiResult mResult = null;
    /**
     * Marker for the device position; it is replaced on each fix and ignored by the click handler.
     */
    private Marker mMarker = null;
    /**
     * Latest device position, null until a fix with nonzero latitude; it is both the search center
     * and the navigation start.
     */
    public LatLng ll = null;
    /**
     * Navigation destination, set when a POI marker is tapped.
     */
    public LatLng clickMarkerLatLng = null;
    /**
     * Value to apply on the next traffic tap; starting true means the first tap turns traffic on.
     */
    private boolean isTraffic = true;
    private MapStatusUpdate zoomMsu = null;
    /**
     * Zoom bounds read from the map in onCreate and checked by the zoom buttons.
     */
    private float maxZoomLevel = 0;
    private float minZoomLevel = 0;

    /**
     * Server service entries; index i matches mMarkerList index i.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private List<Marker> mMarkerList = new ArrayList<Marker>();
    private Marker sMarker = null;
    private OverlayOptions ooText = null;
    private LatLng sLatLng = null;
    private JSONObject json = null;
    private int requestType = 0;// 与 searchButtonProcess 的 searchType 一致，4 为关键字搜索

    private SDKReceiver mReceiver;

    private TextView tg_name_tv;
    private TextView tg_distance_tv;

    /**
     * First phone number of the last tapped POI; an empty string means none.
     */
    private String phoneNum = "";

    /**
     * Static reference to the live activity, assigned at the end of onCreate.
     */
    public static TaggingActivity instance = null;

    /**
     * Binds the views, sets the initial zoom and installs all click handlers. It then registers
     * search and broadcast listeners, hides the map's own zoom controls and starts location
     * updates, which trigger the first search.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagging);
        re = getResources();

        trafficLinear = (LinearLayout) findViewById(R.id.trafficLinear);
        taggin_detail_linear = (LinearLayout) findViewById(R.id.taggin_detail_linear);
        tagging_key_et = (EditText) findViewById(R.id.tagging_key_et);
        tagging_search_btn = (Button) findViewById(R.id.tagging_search_btn);
        generalBtn = (Button) findViewById(R.id.generalBtn);
        zoomInBtn = (Button) findViewById(R.id.zoomInBtn);
        zoomOutBtn = (Button) findViewById(R.id.zoomOutBtn);
        taggin_close_btn = (Button) findViewById(R.id.taggin_close_btn);
        tagging_gps_btn = (Button) findViewById(R.id.tagging_gps_btn);
        trafficIv = (ImageView) findViewById(R.id.trafficIv);
        taggingMapview = (MapView) findViewById(R.id.taggingMapview);

        mBaiduMap = taggingMapview.getMap();
        // The zoom is set to 14 before the max and min levels are read, so the buttons start from
        // a known level.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        maxZoomLevel = mBaiduMap.getMaxZoomLevel();
        minZoomLevel = mBaiduMap.getMinZoomLevel();

        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the map beneath.
        taggin_detail_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        taggin_close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel starts offset upward by 0.8 of its own height and moves back to its
                // place over 300 ms; it is set GONE right after the animation starts.
                TranslateAnimation mHiddenAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, -0.8f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                mHiddenAction.setDuration(300);
                taggin_detail_linear.startAnimation(mHiddenAction);
                taggin_detail_linear.setVisibility(View.GONE);
            }
        });

        tagging_gps_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs both a device position and a tapped POI; otherwise the tap does
                // nothing.
                if (clickMarkerLatLng != null && ll != null) {
                    launchNavigator();
                }
            }
        });

        trafficLinear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag is applied first and then flipped, so taps alternate on, off,
                // on; the icon shows traffic_gl while traffic is on.
                mBaiduMap.setTrafficEnabled(isTraffic);
                if (isTraffic) {
                    trafficIv.setBackgroundResource(R.drawable.traffic_gl);
                } else {
                    trafficIv.setBackgroundResource(R.drawable.traffic);
                }
                isTraffic = !isTraffic;
            }
        });
        generalBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between normal and satellite, and the button background
                // changes with it.
                if (mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    generalBtn.setBackgroundResource(R.drawable.general_bg);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    generalBtn.setBackgroundResource(R.drawable.satellite_bg);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        });

        zoomInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms one level only while below the maximum; at the limit a toast is shown
                // instead.
                if (mBaiduMap.getMapStatus().zoom < maxZoomLevel) {
                    zoomMsu = MapStatusUpdateFactory.zoomIn();
                    mBaiduMap.setMapStatus(zoomMsu);
                } else {
                    Tools.showToast(TaggingActivity.this, re.getString(R.string.map_big_title));
                }
            }
        });

        zoomOutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaiduMap.getMapStatus().zoom > minZoomLevel) {
                    zoomMsu = MapStatusUpdateFactory.zoomOut();
                    mBaiduMap.setMapStatus(zoomMsu);
                } else {
                    Tools.showToast(TaggingActivity.this, re.getString(R.string.map_small_title));
                }
            }
        });

        tagging_search_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only keyword is rejected; type 4 makes searchButtonProcess
                // use the trimmed field text.
                if (tagging_key_et.getText().toString().trim().length() == 0) {
                    Tools.showToast(TaggingActivity.this, re.getString(R.string.tagging_search_input_ts));
                } else {
                    searchButtonProcess(4);
                }
            }
        });

        // 地图标注点的事件监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Taps on the own-location marker are ignored. A tap on a POI marker uses its
                // markerList index to fetch the matching PoiInfo, fills the panel and shows it.
                if (marker != mMarker && markerList.indexOf(marker) != -1) {
                    PoiInfo poi = mResult.getAllPoi().get(markerList.indexOf(marker));
                    phoneNum = "";
                    tg_name_tv.setText(re.getString(R.string.tagging_result_name_title) + poi.name);
                    tg_address_tv.setText(re.getString(R.string.tagging_result_address_title) + poi.address);
                    if (ll != null && poi.location != null) {
                        // getDistance gives meters, so dividing by 1000 gives km, and the first
                        // three characters are shown; for example, 1234.5 m becomes "1.2345",
                        // which is shown as "1.2km".
                        distanceStr = String.valueOf(DistanceUtil.getDistance(ll, poi.location) / 1000);
                        tg_distance_tv.setText(re.getString(R.string.tagging_result_range_title)
                                + distanceStr.substring(0, 3) + "km");
                    } else {
                        tg_distance_tv.setText(re.getString(R.string.tagging_result_range_title)
                                + re.getString(R.string.tagging_result_range_error_ts));
                    }

                    // The phone field may hold several numbers separated by commas; only the first
                    // is shown and kept for dialing.
                    if (poi.phoneNum != null && poi.phoneNum.length() > 0) {
                        tg_phone_btn.setText(re.getString(R.string.tagging_result_phone_title) + poi.phoneNum.split(",")[0]);
                        phoneNum = poi.phoneNum.split(",")[0];
                    } else {
                        tg_phone_btn.setText(re.getString(R.string.tagging_result_phone_title)
                                + re.getString(R.string.tagging_result_phone_null_ts));
                    }

                    if (taggin_detail_linear.getVisibility() == View.GONE) {
                        taggin_detail_linear.setVisibility(View.VISIBLE);
                    }

                    // Stores the destination for the GPS button and recenters the map on the POI.
                    clickMarkerLatLng = poi.location;
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(poi.location));
                } else if (marker != mMarker && mMarkerList.indexOf(marker) != -1) {
                    json = items.get(mMarkerList.indexOf(marker));
                    if (null != json) {
                        try {
                            Intent intent = new Intent(TaggingActivity.this, BusiDetailActivity.class);
                            intent.putExtra("mobile", json.getString("mobile"));
                            startActivity(intent);
                            // If this activity has a parent activity, the slide transition is set
                            // on the parent; otherwise it is set on this activity.
                            if (getParent() != null) {
                                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            } else {
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true marks every marker tap as handled, including ones that matched
                // neither list.
                return true;
            }
        });

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // Results of both searches are delivered back to this activity through the listener
        // methods below.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // Refilled by onGetSuggestionResult.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);

        tg_name_tv = (TextView) findViewById(R.id.tg_name_tv);
        tg_distance_tv = (TextView) findViewById(R.id.tg_distance_tv);
        tg_phone_btn = (Button) findViewById(R.id.tg_phone_btn);
        tg_address_tv = (TextView) findViewById(R.id.tg_address_tv);

        tg_phone_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phoneNum means the last tapped POI had no number, or no POI has been
                // tapped yet.
                if (!phoneNum.equals("")) {
                    Tools.dial(TaggingActivity.this, phoneNum);
                } else {
                    Tools.showToast(TaggingActivity.this, re.getString(R.string.tagging_result_phone_null_ts));
                }
            }
        });

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // Only the network-error action produces a toast in SDKReceiver; the receiver is
        // unregistered in onDestroy.
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        // 隐藏地图自带的缩放控件
        View scale = null;
        // Searches the MapView's children for the ZoomControls instance; the custom zoom buttons
        // take its place.
        for (int i = 0; i < taggingMapview.getChildCount(); i++) {
            if (taggingMapview.getChildAt(i) instanceof ZoomControls) {
                scale = taggingMapview.getChildAt(i);
                break;
            }
        }
        scale.setVisibility(View.GONE);

        // init_location must run before start so that the options and the progress dialog are in
        // place. requestLocation asks for a prompt fix, and later fixes follow the scan span.
        locClient = new LocationClient(getApplicationContext());
        locClient.registerLocationListener(this);
        init_location();
        locClient.start();
        locClient.requestLocation();
        // Assigned last, so other code sees instance only after setup has finished.
        instance = this;
    }

    /**
     * Launch the navigator
     */
    public void launchNavigator() {
        // Builds the start point from ll and the end point from clickMarkerLatLng, longitude
        // first, and both must be non-null; the GPS button checks both before calling.
        BNaviPoint startPoint = new BNaviPoint(ll.longitude, ll.latitude, "",
                BNaviPoint.CoordinateType.BD09_MC);
        BNaviPoint endPoint = new BNaviPoint(clickMarkerLatLng.longitude, clickMarkerLatLng.latitude, "",
                BNaviPoint.CoordinateType.BD09_MC);
        BaiduNaviManager.getInstance().launchNavigator(this, startPoint, endPoint,
                2, true, 1,
                new BaiduNavigateListener());
    }

    /**
     * Receives the navigation SDK's callbacks: onJumpToNavigator forwards the SDK's config bundle
     * unchanged to BNavigatorActivity, and onJumpToDownloader does nothing.
     */
    class BaiduNavigateListener implements BaiduNaviManager.OnStartNavigationListener {
        @Override
        public void onJumpToDownloader() {
        }

        @Override
        public void onJumpToNavigator(Bundle configParams) {
            Intent intent = new Intent(TaggingActivity.this, BNavigatorActivity.class);
            intent.putExtras(configParams);
            startActivity(intent);
        }
    }

    /**
     * Configures the location client and shows the location progress dialog, which the first
     * onReceiveLocation closes. The "all" address type is what lets onReceiveLocation read getCity
     * for cityStr.
     */
    @SuppressWarnings("deprecation")
    private void init_location() {
        option = new LocationClientOption();
        option.setOpenGps(true);
        // 返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // 返回的定位结果包含地址信息
        option.setAddrType("all");
        // 设置发起定位请求的间隔时间为8000ms
        option.setScanSpan(8000);
        locClient.setLocOption(option);
        locationDialog = Tools.cereateProgressDialog(this, re
                .getString(R.string.map_position_gps_title), 0);
        locationDialog.show();
    }

    /**
     * Types 0 to 3 use fixed keywords from resources, and type 4 uses the text field; any other
     * value keeps the previous keyword. Without a network connection, or while a search dialog is
     * showing, it does nothing. Without a position or city it only shows a toast.
     */
    public void searchButtonProcess(int searchType) {
        if (Tools.isNetwork(this)) {
            if (dialog == null || !dialog.isShowing()) {
                if (ll == null || cityStr == null || cityStr.equals("")) {
                    Tools.showToast(this, re.getString(R.string.map_position_gps_title));
                } else {
                    dialog = Tools.cereateProgressDialog(this, re
                            .getString(R.string.tagging_request_ts), 0);
                    dialog.show();
                    // Clearing removes every overlay, including the own-location marker and
                    // service labels; onGetPoiResult and SetListViewAdapter redraw them from the
                    // new responses.
                    mBaiduMap.clear();
                    if (searchType == 0) {
                        searchKeyStr = re.getString(R.string.tagging_card_title);
                    } else if (searchType == 1) {
                        searchKeyStr = re.getString(R.string.tagging_repair_title);
                    } else if (searchType == 2) {
                        searchKeyStr = re.getString(R.string.tagging_charge_title);
                    } else if (searchType == 3) {
                        searchKeyStr = re.getString(R.string.tagging_police_title);
                    } else if (searchType == 4) {
                        searchKeyStr = tagging_key_et.getText().toString().trim();
                    }
                    // This must be set before RequestServiceList, which reads requestType to
                    // decide whether to send the keyword.
                    requestType = searchType;
                    if (taggin_detail_linear.getVisibility() == View.VISIBLE) {
                        taggin_detail_linear.setVisibility(View.GONE);
                    }
                    RequestServiceList(searchType, ll);
                    // Searches a 5000 m radius around ll for up to 50 results; the results arrive
                    // in onGetPoiResult.
                    mPoiSearch.searchNearby((new PoiNearbySearchOption()).location(ll)
                            .keyword(searchKeyStr).radius(5000).pageCapacity(50));
                }
            }
        }
    }

    /**
     * Called for each fix, about every 8000 ms. The first call closes the location dialog, and the
     * first fix with a position also centers the map and runs default search type 0. A
     * NullPointerException in these steps is caught and printed, and any fields already updated
     * keep their new values.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (locationDialog != null) {
            locationDialog.cancel();
            locationDialog = null;
        }
        if (locClient.isStarted()) {
            try {
                // A zero latitude is treated as no fix, so ll keeps its previous value.
                if (location.getLatitude() != 0) {
                    ll = new LatLng(location.getLatitude(), location.getLongitude());
                }
                if (locClient.isStarted() && mMarker != null) {
                    mMarker.remove();
                }
                if (location.getCity() != null && cityStr.equals("")) {
                    cityStr = location.getCity();
                }
                ooPolygon = new MarkerOptions().position(ll).icon(bdCart).zIndex(10)
                        .draggable(true);
                mMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
                // isMove is cleared after the first search, so later fixes only move the
                // own-location marker.
                if (isMove) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
                    searchButtonProcess(0);
                    isMove = false;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the adapter contents with the non-null suggestion keys; a null result or a null
     * list leaves it unchanged.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        sugAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null) {
                sugAdapter.add(info.key);
            }
        }
        sugAdapter.notifyDataSetChanged();
    }

    /**
     * Shows "name: address" for a successful detail lookup, and a not-found toast otherwise.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Tools.showToast(this, re.getString(R.string.tagging_result_null_ts));
        } else {
            Tools.showToast(this, result.getName() + ": " + result.getAddress());
        }
    }

    /**
     * The dialog is closed first so that a new search can start whatever the outcome. NO_ERROR
     * redraws the own-location marker, removed by mBaiduMap.clear(), recenters the map and adds up
     * to 50 POI markers. AMBIGUOUS_KEYWORD lists the suggested cities. Any other error only closes
     * the dialog.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // 获取POI检索结果
        if (null != dialog)
            dialog.cancel();
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Tools.showToast(this, re.getString(R.string.tagging_search_null_ts));
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            markerList.clear();
            mResult = result;

            if (ll != null) {
                ooPolygon = new MarkerOptions().position(ll).icon(bdCart).zIndex(10)
                        .draggable(true);
                mMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
            }

            searchCount = mResult.getAllPoi().size();
            if (searchCount > 50) {
                searchCount = 50;
            }
            for (int i = 0; i < searchCount; i++) {
                ooPolygon = new MarkerOptions().position(result.getAllPoi().get(i).location)
                        .icon(markerCart).zIndex(10).draggable(true);
                searchMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
                searchMarker.setDraggable(false);
                // markerList was cleared above, so add(i, …) appends in POI order and keeps the
                // indexes aligned with mResult.
                markerList.add(i, searchMarker);
            }

            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "";
            // Each suggested city is followed by a comma, so two cities A and B give "A,B," plus
            // the hint text.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += (re.getString(R.string.tagging_search_result_ts));
            Tools.showToast(this, strInfo);
        }
    }

    /********************************** 服务列表 ************************************/

    /** 服务列表 */
    public void RequestServiceList(int serviceType, LatLng rLatLng) {
        // Requires a network connection and a known ll, although the coordinates sent come from
        // rLatLng. The body is {type, lat, lng, searchWord}, and searchWord is sent only for
        // keyword searches (requestType 4).
        if (Tools.isNetwork(this) && ll != null) {
            JSONObject serviceJson = new JSONObject();
            try {
                serviceJson.put("type", serviceType);
                serviceJson.put("lat", rLatLng.latitude);
                serviceJson.put("lng", rLatLng.longitude);
                if (requestType == 4) {
                    serviceJson.put("searchWord", tagging_key_et.getText().toString().trim());
                } else {
                    serviceJson.put("searchWord", "");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            HttpRequestHandlerPost post = new HttpRequestHandlerPost();
            post.post(Tools.getURL(serviceJson, "near_service.do"), new ResponseResultHandler<String>() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(response);
                        // Only flag "0" draws markers; any other flag, a malformed response or a
                        // failure adds nothing to the map.
                        if (resultJson.getString("flag").equals("0")) {
                            SetListViewAdapter(resultJson.getJSONArray("results"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String strMsg) {
                    super.onFailure(error, strMsg);
                }
            });
        }
    }

    /** 在地图上标注服务点 */
    public void SetListViewAdapter(JSONArray jsonArray) {
        // For each entry with non-empty lat and lng, it adds an optional text label from
        // "keyWorld" and a marker at that point. The marker and the entry are appended together so
        // their indexes match. A null array leaves both lists untouched.
        if (jsonArray != null) {
            items.clear();
            mMarkerList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    json = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing, so such an entry is
                    // skipped by the catch below.
                    if (!json.getString("lat").equals("") && !json.getString("lng").equals("") && mBaiduMap != null) {
                        sLatLng = new LatLng(Double.parseDouble(json.getString("lat")),
                                Double.parseDouble(json.getString("lng")));
                        if (!json.getString("keyWorld").equals("")) {
                            ooText = new TextOptions().bgColor(0xFFFF0000)
                                    .fontSize(28).fontColor(0xFFFFFFFF)
                                    .text(json.getString("keyWorld")).position(sLatLng);
                            mBaiduMap.addOverlay(ooText);
                        }

                        ooPolygon = new MarkerOptions().position(sLatLng)
                                .icon(markerBusi).zIndex(10).draggable(true);
                        sMarker = (Marker) (mBaiduMap.addOverlay(ooPolygon));
                        sMarker.setDraggable(false);
                        // 两个列表保持相同下标，供点击标注时对应
                        mMarkerList.add(sMarker);
                        items.add(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /********************************** 服务列表 ************************************/

    @Override
    protected void onPause() {
        // The MapView needs the activity's pause and resume events passed on.
        taggingMapview.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        // After resuming the map, it asks MainActivity's live instance, if there is one, to run
        // isUpdateSys.
        taggingMapview.onResume();
        super.onResume();
        if (MainActivity.instance != null) {
            MainActivity.instance.isUpdateSys();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and releases the searches and the map before the bitmaps are
        // recycled, then unregisters the receiver registered in onCreate.
        locClient.stop();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        taggingMapview.onDestroy();
        super.onDestroy();
        bdCart.recycle();
        markerCart.recycle();
        markerBusi.recycle();
        unregisterReceiver(mReceiver);
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A toast appears only for the network-error action; the permission-check error is
            // received but produces nothing.
            String action = intent.getAction();
            if (!action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR) && action.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
                Tools.showToast(TaggingActivity.this, re.getString(R.string.network_error_title));
            }
        }
    }
}
