/*
 * Acts as the app's main screen: it restores the signed-in user, builds a role-dependent left
 * sliding menu, and swaps groups of child activities into a TabHost as menu items and bottom-bar
 * buttons are picked. Checking a menu radio button calls SetMainPage, which clears the tabs, runs
 * one Init method to add that page's tabs, and shows the matching bottom bar. Bottom-bar clicks
 * only re-highlight a button and switch the current tab, using jiankong_up_btn and
 * up_bottomMenu_drawableId as the shared "currently highlighted" state. Alongside the UI it logs
 * in to the server, registers a JPush alias and then polls the server until the push binding is
 * confirmed, uploads location changes, and logs in to the Easemob chat to load contacts and unread
 * counts. Background results come back through fireHandler and mHandler, whose message codes drive
 * the retries and badge updates.
 */
package com.example.elecarsandroid;

import static com.ralrabex.common.base.RalrabexApplication.gAppContext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.jpush.ExampleUtil;
import com.ralrabex.slidingmenu.lib.SlidingMenu;
import com.ralrabex.update.UpdateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single live instance is published through the static instance field so other screens can reach
 * it. The class is its own click, checked-change and location listener.
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends TabActivity implements View.OnClickListener,
		BDLocationListener, CompoundButton.OnCheckedChangeListener {
	// Assigned at the very end of onCreate and cleared in onDestroy, so it is null before setup
	// finishes and after teardown. RequestFriendUser's failure toast uses it as its context.
	public static MainActivity instance = null;
	// Shared by toLogin, LoginChat, RequestFriendUser and UpLoadGps. Each callback cancels
	// whatever dialog is stored here at that moment, which may be one that another request
	// created.
	private CustomProgressDialog dialog = null;
	public Display display = null;
	private Resources re = null;
	private TabHost tabHost = null;
	public FrameLayout main_frameLayout = null;
	public RelativeLayout top_main_relative = null;
	private LinearLayout bottomLinear = null;
	private RadioButton left_menu_set_rb = null, left_menu_sqwd_rb = null,
			left_menu_pjcx_rb = null, left_menu_kqgl_rb = null,
			left_menu_order_rb = null, left_menu_send_rb = null,
			left_menu_sUser_rb = null, left_menu_repair_rb = null,
			left_menu_type_rb = null, left_menu_stock_rb = null,
			left_menu_scale_rb = null, left_menu_card_rb = null,
			left_menu_goods_rb = null, left_menu_storage_rb = null,
			left_menu_server_rb = null;
	private LinearLayout displayLinear = null;
	private Button top_menu_btn = null, jiankong_up_btn = null;
	public Button top_msg_btn = null;
	private LinearLayout shequ_bottom_linear, shangpin_bottom_linear,
			manage_bottom_linear, stock_bottom_linear, order_bottom_linear;
	private Button shequ_btn1, shequ_btn2, shequ_btn3, shequ_btn4,
			shangpin_btn1, shangpin_btn2, shangpin_btn3, shangpin_btn4,
			manage_btn1, manage_btn2, manage_btn3, manage_btn4,
			stock_btn1, stock_btn2, stock_btn3, order_btn1,
			order_btn2;
	private TextView top_title_tv = null, user_tv = null;
	public AsyncImageView main_head_iv = null;
	// Un-highlighted drawable of the button in jiankong_up_btn. It is put back on that button when
	// another bottom button takes the highlight.
	private int up_bottomMenu_drawableId = 0;
	// Last page number that SetMainPage built. It starts at 1, a number no menu item sends, so the
	// first real selection always rebuilds the tabs.
	public int upPage = 1;
	public boolean isUpdate = false;
	// Eight flags that SetMainPage resets to all true every time the page actually changes.
	public boolean[] isRefresh = new boolean[] { true, true, true, true, true,
			true, true, true };
	private UpdateManager update = null;
	private JSONObject bodyJson = null;
	// Becomes true only when user_isPush.do answers flag "0". It ends the polling loop in
	// NoticeServerJPush and stops mAliasCallback from starting another loop.
	public boolean isPushNotices = false;
	// When true, the next toLogin shows a progress dialog and then clears the flag, so only one
	// login shows it.
	public boolean isReLogin = false;
	private String roleStr = "";
	public boolean isRefreshMsg = false;
	public boolean isRefreshAlarmMsg = false;
	private SlidingMenu slidingMenu = null;
	private LocationClient locClient = null;
	private LocationClientOption option = null;
	// Last coordinates sent by UpLoadGps. A failed or rejected upload resets them to 0.0 so the
	// next fix is sent even if the position has not moved.
	private double upLng = 0.0, upLat = 0.0;
	// Stays true until LoadFriendUser has run once. Until then, opening chat fetches the contact
	// list instead of going straight to the chat screen.
	private boolean isFirstChat = true;

	// what-codes for mHandler. The JPush callbacks reuse them to schedule a retry of the same
	// alias or tag call.
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. The widgets and listeners below must exist before
		// InitSlidingMenu, because checking a radio button there immediately runs SetMainPage,
		// which touches tabHost, bottomLinear and the bottom buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both the engine listener and the auth callback are empty, so success or failure of the
		// navigation engine changes nothing here.
		BaiduNaviManager.getInstance().initEngine(MainActivity.this,
				Tools.getSdcardDir(), mNaviEngineInitListener,
				new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
					}
				});

		// If any of userId, username or userType is an empty string, the user is reloaded from the
		// local user_info table before anything reads these fields.
		if (gAppContext.userId.equals("") || gAppContext.username.equals("")
				|| gAppContext.userType.equals("")) {
			SelectUserInfo();
		}

		display = this.getWindowManager().getDefaultDisplay();
		re = getResources();

		main_frameLayout = (FrameLayout) findViewById(R.id.main_frameLayout);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		top_main_relative = (RelativeLayout) findViewById(R.id.top_main_relative);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_menu_btn = (Button) findViewById(R.id.top_menu_btn);
		top_msg_btn = (Button) findViewById(R.id.top_msg_btn);

		top_menu_btn.setOnClickListener(this);
		top_msg_btn.setOnClickListener(this);

		bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);

		shequ_bottom_linear = (LinearLayout) findViewById(R.id.shequ_bottom_linear);
		shangpin_bottom_linear = (LinearLayout) findViewById(R.id.shangpin_bottom_linear);
		manage_bottom_linear = (LinearLayout) findViewById(R.id.manage_bottom_linear);
		stock_bottom_linear = (LinearLayout) findViewById(R.id.stock_bottom_linear);
		order_bottom_linear = (LinearLayout) findViewById(R.id.order_bottom_linear);

		// Starts as the bar that SetBottomMenu will hide first. Switching to any other bar hides
		// shangpin_bottom_linear and records the new one here.
		displayLinear = shangpin_bottom_linear;

		// 社区微店
		shequ_btn1 = (Button) findViewById(R.id.shequ_btn1);
		shequ_btn2 = (Button) findViewById(R.id.shequ_btn2);
		shequ_btn3 = (Button) findViewById(R.id.shequ_btn3);
		shequ_btn4 = (Button) findViewById(R.id.shequ_btn4);

		shequ_btn1.setOnClickListener(this);
		shequ_btn2.setOnClickListener(this);
		shequ_btn3.setOnClickListener(this);
		shequ_btn4.setOnClickListener(this);

		// 商品加盟
		shangpin_btn1 = (Button) findViewById(R.id.shangpin_btn1);
		shangpin_btn2 = (Button) findViewById(R.id.shangpin_btn2);
		shangpin_btn3 = (Button) findViewById(R.id.shangpin_btn3);
		shangpin_btn4 = (Button) findViewById(R.id.shangpin_btn4);

		shangpin_btn1.setOnClickListener(this);
		shangpin_btn2.setOnClickListener(this);
		shangpin_btn3.setOnClickListener(this);
		shangpin_btn4.setOnClickListener(this);

		// 型号品牌
		manage_btn1 = (Button) findViewById(R.id.manage_btn1);
		manage_btn2 = (Button) findViewById(R.id.manage_btn2);
		manage_btn3 = (Button) findViewById(R.id.manage_btn3);
		manage_btn4 = (Button) findViewById(R.id.manage_btn4);

		manage_btn1.setOnClickListener(this);
		manage_btn2.setOnClickListener(this);
		manage_btn3.setOnClickListener(this);
		manage_btn4.setOnClickListener(this);

		// 库存管理
		stock_btn1 = (Button) findViewById(R.id.stock_btn1);
		stock_btn2 = (Button) findViewById(R.id.stock_btn2);
		stock_btn3 = (Button) findViewById(R.id.stock_btn3);

		stock_btn1.setOnClickListener(this);
		stock_btn2.setOnClickListener(this);
		stock_btn3.setOnClickListener(this);

		// 订单管理
		order_btn1 = (Button) findViewById(R.id.order_btn1);
		order_btn2 = (Button) findViewById(R.id.order_btn2);

		order_btn1.setOnClickListener(this);
		order_btn2.setOnClickListener(this);

		// With loginMode "1" a server login runs first, and push is resumed only after it
		// succeeds. Any other mode resumes push and sets the alias at once.
		if (gAppContext.loginMode.equals("1")) {
			toLogin();
		} else {
			// 启动极光推送服务
			JPushInterface.resumePush(getApplicationContext());
			setJPushAlias(gAppContext.username);
		}

		// Must follow the bottom-bar setup above. Its setChecked call fires onCheckedChanged,
		// which calls SetMainPage.
		InitSlidingMenu();

		// 自动更新
		update = new UpdateManager(MainActivity.this);

		// Starts periodic location updates that reach onReceiveLocation.
		OpenRequestLocation();

		// Set only after every step above, so the reference never points to a half-built activity.
		instance = this;
	}

	/**
	 * InitSlidingMenu
	 * 
	 * 描述：初始化滑动菜单.
	 * 
	 * @return 返回类型 void
	 */
	public void InitSlidingMenu() {
		// Attaches the left menu over this activity's content. It fills the header and makes only
		// the menu items allowed for the user's role visible.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT); // 菜单在左侧
		slidingMenu.setMenu(R.layout.left_menu);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // 设置滑动打开菜单的触摸模式
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset); // 设置滑动菜单视图的宽度
		slidingMenu.setBackgroundResource(R.drawable.img_frame_background);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		user_tv = (TextView) slidingMenu.findViewById(R.id.user_tv);
		main_head_iv = (AsyncImageView) slidingMenu
				.findViewById(R.id.main_head_iv);
		// Fallback image set before setUrl, for use when there is no usable imgUrl.
		main_head_iv.picId = R.drawable.user;
		main_head_iv.setUrl(gAppContext.imgUrl);

		left_menu_set_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_set_rb);
		left_menu_sqwd_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_sqwd_rb);
		left_menu_pjcx_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_pjcx_rb);
		left_menu_kqgl_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_kqgl_rb);
		left_menu_order_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_order_rb);
		left_menu_send_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_send_rb);
		left_menu_sUser_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_sUser_rb);
		left_menu_repair_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_repair_rb);
		left_menu_type_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_type_rb);
		left_menu_stock_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_stock_rb);
		left_menu_scale_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_scale_rb);
		left_menu_card_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_card_rb);
		left_menu_goods_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_goods_rb);
		left_menu_storage_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_storage_rb);
		left_menu_server_rb = (RadioButton) slidingMenu
				.findViewById(R.id.left_menu_server_rb);

		// Listeners are registered before any setChecked below, so the role's default item
		// immediately builds its page.
		left_menu_set_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_sqwd_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_pjcx_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_kqgl_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_order_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_send_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_sUser_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_repair_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_type_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_stock_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_scale_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_card_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_goods_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_storage_rb.setOnCheckedChangeListener(MainActivity.this);
		left_menu_server_rb.setOnCheckedChangeListener(MainActivity.this);

		// 按用户类型显示菜单项
		if (gAppContext.userType.equals("1")) {
			left_menu_server_rb.setVisibility(View.VISIBLE);
			left_menu_storage_rb.setVisibility(View.VISIBLE);
			left_menu_goods_rb.setVisibility(View.VISIBLE);
			left_menu_scale_rb.setVisibility(View.VISIBLE);
			left_menu_stock_rb.setVisibility(View.VISIBLE);
			left_menu_sUser_rb.setVisibility(View.VISIBLE);
			left_menu_order_rb.setVisibility(View.VISIBLE);
			left_menu_kqgl_rb.setVisibility(View.VISIBLE);

			left_menu_goods_rb.setChecked(true);
			roleStr = re.getString(R.string.userType_busi_title);
		} else if (gAppContext.userType.equals("2")) {
			left_menu_card_rb.setVisibility(View.VISIBLE);
			left_menu_scale_rb.setVisibility(View.VISIBLE);
			left_menu_stock_rb.setVisibility(View.VISIBLE);
			left_menu_type_rb.setVisibility(View.VISIBLE);
			left_menu_repair_rb.setVisibility(View.VISIBLE);
			left_menu_sUser_rb.setVisibility(View.VISIBLE);
			left_menu_send_rb.setVisibility(View.VISIBLE);
			left_menu_order_rb.setVisibility(View.VISIBLE);
			left_menu_kqgl_rb.setVisibility(View.VISIBLE);

			left_menu_order_rb.setChecked(true);
			roleStr = re.getString(R.string.userType_product_title);
		} else if (gAppContext.userType.equals("3")) {
			left_menu_server_rb.setVisibility(View.VISIBLE);
			left_menu_storage_rb.setVisibility(View.VISIBLE);
			left_menu_goods_rb.setVisibility(View.VISIBLE);
			left_menu_scale_rb.setVisibility(View.VISIBLE);
			left_menu_stock_rb.setVisibility(View.VISIBLE);
			left_menu_sUser_rb.setVisibility(View.VISIBLE);
			left_menu_send_rb.setVisibility(View.VISIBLE);
			left_menu_order_rb.setVisibility(View.VISIBLE);
			left_menu_kqgl_rb.setVisibility(View.VISIBLE);

			left_menu_goods_rb.setChecked(true);
			roleStr = re.getString(R.string.userType_agent_title);
		} else if (gAppContext.userType.equals("4")) {
			left_menu_kqgl_rb.setVisibility(View.VISIBLE);
			left_menu_pjcx_rb.setVisibility(View.VISIBLE);

			left_menu_kqgl_rb.setChecked(true);
			roleStr = re.getString(R.string.userType_supplier_title);
		} else if (gAppContext.userType.equals("5")) {
			left_menu_server_rb.setVisibility(View.VISIBLE);
			left_menu_server_rb.setChecked(true);
			roleStr = re.getString(R.string.shequ_weixiu_title);
		} else if (gAppContext.userType.equals("6")) {
			left_menu_sqwd_rb.setVisibility(View.GONE);
			left_menu_kqgl_rb.setVisibility(View.VISIBLE);

			left_menu_kqgl_rb.setChecked(true);
			roleStr = re.getString(R.string.userType_salesman_title);
		}

		// For these four exact usernames the header shows the main_experience_user_title text
		// instead of the username. Both forms end with a space and the role title.
		if (gAppContext.username.equals("13999999999")
				|| gAppContext.username.equals("13400000000")
				|| gAppContext.username.equals("13777777777")
				|| gAppContext.username.equals("13666666666")) {
			user_tv.setText(re
					.getString(R.string.main_experience_user_title)
					+ " "
					+ roleStr);
		} else {
			user_tv.setText(gAppContext.username + " " + roleStr);
		}

		// SetMainPage has already toggled the menu once if a default item was checked. This call
		// toggles it again.
		slidingMenu.toggle();
	}

	/**
	 * InitSysSet
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitSysSet() {
		// Highlights shequ_btn3 with index 0 and records it as the current button. The two
		// assignments keep that record even when BottomMenuClick does nothing because the button
		// was already highlighted.
		BottomMenuClick(shequ_btn3, R.drawable.bottom_xiaoshou_gl,
				R.drawable.bottom_xiaoshou, 0);
		jiankong_up_btn = shequ_btn3;
		up_bottomMenu_drawableId = R.drawable.bottom_xiaoshou;

		top_title_tv.setText(re.getString(R.string.action_settings));

		// tab1
		Intent intent1 = new Intent(this, SysSetActivity.class);
		// Every Init method adds its tabs in order, so a tab's index is the index passed by the
		// bottom-bar button for it. Indicators are empty because switching is driven only by the
		// custom bottom bar.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitBusinessman
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitBusinessman() {
		// Tabs 0 to 3 line up with shangpin_btn1 to shangpin_btn4, whose clicks pass indices 0 to
		// 3 to BottomMenuClick.
		BottomMenuClick(shangpin_btn1, R.drawable.bottom_chaxun_gl,
				R.drawable.bottom_chaxun, 0);
		jiankong_up_btn = shangpin_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_chaxun;

		top_title_tv.setText(re.getString(R.string.main_shangpin_title));

		// tab1
		Intent intent1 = new Intent(this, GoodsCarListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));

		// tab2
		Intent intent2 = new Intent(this, GoodsListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(intent2));

		// tab3
		Intent intent3 = new Intent(this, RenewalCardActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(intent3));

		// tab4
		Intent intent4 = new Intent(this, SellCartActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("")
				.setContent(intent4));
	}

	/**
	 * InitStorage
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitStorage() {
		// Single-tab page with no bottom bar, because SetMainPage hides bottomLinear for page 7.
		// The same applies to the other one-tab Init methods below.
		top_title_tv.setText(re.getString(R.string.main_ruku_title));

		// tab1
		Intent intent1 = new Intent(this, StorageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitOrder
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitOrder() {
		BottomMenuClick(order_btn1, R.drawable.bottom_grorder_gl,
				R.drawable.bottom_grorder, 0);
		jiankong_up_btn = order_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_grorder;

		top_title_tv.setText(re.getString(R.string.main_order_title));

		// The tab set depends on the role. Type "3" gets two tabs, matching order_btn1 and
		// order_btn2 with indices 0 and 1. Types "1" and "2" get one tab, and any other type gets
		// no tab at all.
		if (gAppContext.userType.equals("1")) {
			// tab1
			Intent intent1 = new Intent(this, OrderOwnListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
					.setContent(intent1));
		} else if (gAppContext.userType.equals("2")) {
			// tab1
			Intent intent1 = new Intent(this, OrderListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
					.setContent(intent1));
		} else if (gAppContext.userType.equals("3")) {
			// tab1
			Intent intent1 = new Intent(this, OrderOwnListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
					.setContent(intent1));

			// tab2
			Intent intent2 = new Intent(this, OrderListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
					.setContent(intent2));
		}
	}

	/**
	 * InitCheckWork
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitCheckWork() {
		top_title_tv.setText(re.getString(R.string.main_work_title));
		// Only userType "6" gets CheckWorkListActivity. Every other role that reaches this page
		// gets SalesmanListActivity.
		if (gAppContext.userType.equals("6")) {
			// tab1
			Intent intent1 = new Intent(this, CheckWorkListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
					.setContent(intent1));
		} else {
			Intent intent1 = new Intent(this, SalesmanListActivity.class);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
					.setContent(intent1));
		}
	}

	/**
	 * InitSendGoods
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitSendGoods() {
		top_title_tv.setText(re.getString(R.string.main_fahuo_title));

		// tab1
		Intent intent1 = new Intent(this, SendOrderListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitAfterScale
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitAfterScale() {
		top_title_tv.setText(re.getString(R.string.main_shouhou_title));

		// tab1
		Intent intent1 = new Intent(this, RepairListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitGuarantee
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitGuarantee() {
		top_title_tv.setText(re.getString(R.string.main_baoxiu_title));
		// tab1
		Intent intent1 = new Intent(this, GuaranteeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitUserManage
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitUserManage() {
		top_title_tv.setText(re.getString(R.string.main_user_title));
		// tab1
		Intent intent1 = new Intent(this, UserManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitGuaranteeCard
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitGuaranteeCard() {
		top_title_tv.setText(re.getString(R.string.main_bxk_title));
		// tab1
		Intent intent1 = new Intent(this, GuaranteeCardActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitComponentSelect
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitComponentSelect() {
		top_title_tv.setText(re.getString(R.string.main_peijian_title));
		// tab1
		Intent intent1 = new Intent(this, ComponentListActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * InitCommunityShop
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitCommunityShop() {
		// Highlights shequ_btn3 but leaves the current tab at 0, the PersonalActivity tab. The
		// shequ buttons later move to tab 1.
		BottomMenuClick(shequ_btn3, R.drawable.bottom_xiaoshou_gl,
				R.drawable.bottom_xiaoshou, 0);

		top_title_tv.setText(re.getString(R.string.main_sqwd_title));
		// tab1
		Intent intent1 = new Intent(this, PersonalActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));

		// tab2：周边服务地图，由社区底部菜单打开
		Intent intent2 = new Intent(this, TaggingActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(intent2));
	}

	/**
	 * InitTypeManage
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitTypeManage() {
		BottomMenuClick(manage_btn1, R.drawable.bottom_pinpai_gl,
				R.drawable.bottom_pinpai, 0);
		jiankong_up_btn = manage_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_pinpai;

		top_title_tv.setText(re.getString(R.string.main_type_title));

		// tab1
		Intent intent1 = new Intent(this, BrandManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));

		// tab2
		Intent intent2 = new Intent(this, ModelManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(intent2));

		// tab3
		Intent intent3 = new Intent(this, ColorManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(intent3));

		// tab4
		Intent intent4 = new Intent(this, ConfigManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("")
				.setContent(intent4));
	}

	/**
	 * InitStockManage
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitStockManage() {
		BottomMenuClick(stock_btn1, R.drawable.bottom_kucun_gl,
				R.drawable.bottom_kucun, 0);
		jiankong_up_btn = stock_btn1;
		up_bottomMenu_drawableId = R.drawable.bottom_kucun;

		top_title_tv.setText(re.getString(R.string.main_stock_title));

		// tab1
		Intent intent1 = new Intent(this, StockDataActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));

		// tab2
		Intent intent2 = new Intent(this, StockManageActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("")
				.setContent(intent2));

		// tab3
		Intent intent3 = new Intent(this, StockAddActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("")
				.setContent(intent3));
	}

	/**
	 * InitSale
	 * 
	 * 描述：初始化页面.
	 * 
	 * @return 返回类型 void
	 */
	public void InitSale() {
		top_title_tv.setText(re.getString(R.string.main_xiaoshou_title));
		// tab1
		Intent intent1 = new Intent(this, ScaleActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("")
				.setContent(intent1));
	}

	/**
	 * SetMainPage
	 * 
	 * 描述：设置页面
	 * 
	 * @param mainType
	 *            void
	 */
	public void SetMainPage(int mainType) {
		// Choosing the page already shown skips the rebuild but still toggles the menu at the end.
		// That keeps the current tabs and the isRefresh flags.
		if (upPage != mainType) {
			tabHost.clearAllTabs();

			// Pages 1, 2 and 6 open the menu only from the edge margin. Every other page allows a
			// swipe anywhere.
			if (mainType == 1 || mainType == 2 || mainType == 6) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			} else {
				slidingMenu
						.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}

			// Default bar visibility by page number. Some cases in the switch below override it
			// afterwards.
			if (mainType == 4 || mainType == 6 || mainType == 7
					|| mainType == 8 || mainType == 9 || mainType == 10
					|| mainType == 11 || mainType == 12 || mainType == 13
					|| mainType == 14 || mainType == 17 || mainType == 18
					|| mainType == 19) {
				bottomLinear.setVisibility(View.GONE);
			} else {
				bottomLinear.setVisibility(View.VISIBLE);
			}

			// Only pages with several tabs also swap which bottom bar is shown. For example, page
			// 16 for userType "2" shows stock_bottom_linear, but for any other type the bar is
			// hidden again after SetBottomMenu.
			switch (mainType) {
			case 5:
				InitBusinessman();
				SetBottomMenu(shangpin_bottom_linear);
				break;
			case 6:
				InitSale();
				break;
			case 7:
				InitStorage();
				break;
			case 8:
				InitSendGoods();
				break;
			case 9:
				InitAfterScale();
				break;
			case 10:
				InitComponentSelect();
				break;
			case 11:
				InitSysSet();
				break;
			case 12:
				InitGuarantee();
				break;
			case 13:
				InitUserManage();
				break;
			case 14:
				InitGuaranteeCard();
				break;
			case 15:
				InitTypeManage();
				SetBottomMenu(manage_bottom_linear);
				break;
			case 16:
				InitStockManage();
				SetBottomMenu(stock_bottom_linear);
				if (!gAppContext.userType.equals("2")) {
					bottomLinear.setVisibility(View.GONE);
				}
				break;
			case 17:
				// Page 17 is in the hidden list above, so visibility is forced back on here for
				// the community bar.
				InitCommunityShop();
				bottomLinear.setVisibility(View.VISIBLE);
				SetBottomMenu(shequ_bottom_linear);
				break;
			case 18:
				// Page 18 is also in the hidden list. Only userType "3", which gets two order
				// tabs, has the order bar shown.
				if (gAppContext.userType.equals("3")) {
					bottomLinear.setVisibility(View.VISIBLE);
					SetBottomMenu(order_bottom_linear);
				}
				InitOrder();
				break;
			case 19:
				InitCheckWork();
				break;
			}

			// Recorded only after the new tabs are built, so a repeated selection of the same page
			// is ignored by the check at the top.
			upPage = mainType;
			isRefresh = new boolean[] { true, true, true, true, true, true,
					true, true };
		}

		// Runs even when the page did not change, so picking the current item still opens or
		// closes the menu.
		slidingMenu.toggle();
	}

	/**
	 * BottomMenuClick
	 * 
	 * 描述：底部菜单点击事件.
	 * 
	 * @param clickBtn
	 * @return 返回类型 void
	 */
	public void BottomMenuClick(Button clickBtn, int drawableId1,
			int drawableId2, int index) {
		// Does nothing when the clicked button is already highlighted, so repeat clicks do not
		// reload or re-switch. Otherwise the old button gets back its stored plain drawable, the
		// new one gets drawableId1, and drawableId2 is kept for when it loses the highlight.
		if (jiankong_up_btn != clickBtn) {
			if (jiankong_up_btn != null) {
				setButtonDrawable(jiankong_up_btn, up_bottomMenu_drawableId, 1);
				jiankong_up_btn.setTextColor(re
						.getColor(R.color.tabhost_btn_color));
			}
			setButtonDrawable(clickBtn, drawableId1, 1);
			clickBtn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));

			up_bottomMenu_drawableId = drawableId2;
			jiankong_up_btn = clickBtn;
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * ShequBottomMenuClick
	 * 
	 * 描述：底部菜单点击事件.
	 * 
	 * @param clickBtn
	 * @return 返回类型 void
	 */
	public void ShequBottomMenuClick(Button clickBtn, int drawableId1,
			int drawableId2, int type) {
		// Unlike BottomMenuClick, this always runs, even for the already highlighted button, and
		// it always switches to tab 1. For example, shequ_btn2 passes type 1 to
		// searchButtonProcess. When TaggingActivity.instance is null, only the highlight changes.
		setButtonDrawable(jiankong_up_btn, up_bottomMenu_drawableId, 1);
		jiankong_up_btn.setTextColor(re.getColor(R.color.tabhost_btn_color));
		setButtonDrawable(clickBtn, drawableId1, 1);
		clickBtn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));

		up_bottomMenu_drawableId = drawableId2;
		jiankong_up_btn = clickBtn;
		tabHost.setCurrentTab(1);

		if (TaggingActivity.instance != null) {
			TaggingActivity.instance.searchButtonProcess(type);
		}
	}

	/**
	 * SetBottomMenu
	 * 
	 * 描述：设置底部菜单显示
	 * 
	 * @param linear
	 *            void
	 */
	public void SetBottomMenu(LinearLayout linear) {
		// Exactly one bottom bar is visible at a time. The bar shown before is hidden, then the
		// new one is shown and remembered.
		displayLinear.setVisibility(View.GONE);
		linear.setVisibility(View.VISIBLE);
		displayLinear = linear;
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean arg1) {
		// A radio switch fires this for the item being unchecked as well. Acting only on the
		// checked one makes each selection build its page once.
		if (cb.isChecked()) {
			switch (cb.getId()) {
			case R.id.left_menu_set_rb:
				SetMainPage(11);
				break;
			case R.id.left_menu_sqwd_rb:
				SetMainPage(17);
				break;
			case R.id.left_menu_pjcx_rb:
				SetMainPage(10);
				break;
			case R.id.left_menu_kqgl_rb:
				SetMainPage(19);
				break;
			case R.id.left_menu_order_rb:
				SetMainPage(18);
				break;
			case R.id.left_menu_send_rb:
				SetMainPage(8);
				break;
			case R.id.left_menu_sUser_rb:
				SetMainPage(13);
				break;
			case R.id.left_menu_repair_rb:
				SetMainPage(12);
				break;
			case R.id.left_menu_type_rb:
				SetMainPage(15);
				break;
			case R.id.left_menu_stock_rb:
				SetMainPage(16);
				break;
			case R.id.left_menu_scale_rb:
				SetMainPage(6);
				break;
			case R.id.left_menu_card_rb:
				SetMainPage(14);
				break;
			case R.id.left_menu_goods_rb:
				SetMainPage(5);
				break;
			case R.id.left_menu_storage_rb:
				SetMainPage(7);
				break;
			case R.id.left_menu_server_rb:
				SetMainPage(9);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Top buttons toggle the menu or open chat. Every other id maps to a bottom-bar button
		// with its highlighted and plain drawables and a tab index, or a map type for the shequ
		// bar.
		int id = view.getId();
		switch (id) {
		case R.id.top_menu_btn:
			slidingMenu.toggle();
			break;
		case R.id.top_msg_btn:
			LoginChat(true);
			break;
			// 社区微店
		case R.id.shequ_btn3:
			ShequBottomMenuClick(shequ_btn3, R.drawable.bottom_xiaoshou_gl,
					R.drawable.bottom_xiaoshou, 0);
			break;
		case R.id.shequ_btn2:
			ShequBottomMenuClick(shequ_btn2, R.drawable.bottom_weixiu_gl,
					R.drawable.bottom_weixiu, 1);
			break;
		case R.id.shequ_btn1:
			ShequBottomMenuClick(shequ_btn1, R.drawable.bottom_chongdian_gl,
					R.drawable.bottom_chongdian, 2);
			break;
		case R.id.shequ_btn4:
			ShequBottomMenuClick(shequ_btn4, R.drawable.bottom_pcs_gl,
					R.drawable.bottom_pcs, 3);
			break;
			// 商品加盟
		case R.id.shangpin_btn1:
			BottomMenuClick(shangpin_btn1, R.drawable.bottom_chaxun_gl,
					R.drawable.bottom_chaxun, 0);
			break;
		case R.id.shangpin_btn2:
			BottomMenuClick(shangpin_btn2, R.drawable.bottom_zkq_gl,
					R.drawable.bottom_zkq, 1);
			break;
		case R.id.shangpin_btn3:
			BottomMenuClick(shangpin_btn3, R.drawable.bottom_xuqi_gl,
					R.drawable.bottom_xuqi, 2);
			break;
		case R.id.shangpin_btn4:
			BottomMenuClick(shangpin_btn4, R.drawable.bottom_ruku_gl,
					R.drawable.bottom_ruku, 3);
			break;
			// 型号品牌管理
		case R.id.manage_btn1:
			BottomMenuClick(manage_btn1, R.drawable.bottom_pinpai_gl,
					R.drawable.bottom_pinpai, 0);
			break;
		case R.id.manage_btn2:
			BottomMenuClick(manage_btn2, R.drawable.bottom_xinghao_gl,
					R.drawable.bottom_xinghao, 1);
			break;
		case R.id.manage_btn3:
			BottomMenuClick(manage_btn3, R.drawable.bottom_yanse_gl,
					R.drawable.bottom_yanse, 2);
			break;
		case R.id.manage_btn4:
			BottomMenuClick(manage_btn4, R.drawable.bottom_config_gl,
					R.drawable.bottom_config, 3);
			break;
			// 库存管理
		case R.id.stock_btn1:
			BottomMenuClick(stock_btn1, R.drawable.bottom_kucun_gl,
					R.drawable.bottom_kucun, 0);
			break;
		case R.id.stock_btn2:
			BottomMenuClick(stock_btn2, R.drawable.bottom_rukujl_gl,
					R.drawable.bottom_rukujl, 1);
			break;
		case R.id.stock_btn3:
			BottomMenuClick(stock_btn3, R.drawable.bottom_sprk_gl,
					R.drawable.bottom_sprk, 2);
			break;
			// 订单管理
		case R.id.order_btn1:
			BottomMenuClick(order_btn1, R.drawable.bottom_grorder_gl,
					R.drawable.bottom_grorder, 0);
			break;
		case R.id.order_btn2:
			BottomMenuClick(order_btn2, R.drawable.bottom_xxorder_gl,
					R.drawable.bottom_xxorder, 1);
			break;
		}
	}

	/**
	 * 描述：设置按钮背景图片
	 * 
	 * @param btn
	 * @param drawableId
	 * @param direction
	 *            0 左 1 上 void
	 */
	public void setButtonDrawable(Button btn, int drawableId, int direction) {
		// The drawable's bounds must be set before setCompoundDrawables, which uses the bounds as
		// given. Direction 0 puts it on the left and 1 on top; any other value leaves the button
		// unchanged.
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (direction == 0) {
			btn.setCompoundDrawables(drawable, null, null, null);
		} else if (direction == 1) {
			btn.setCompoundDrawables(null, drawable, null, null);
		}
	}

	/**
	 * SelectUserInfo
	 * 
	 * 描述：启动时加载用户
	 * 
	 * @return void
	 */
	public void SelectUserInfo() {
		// Reads the row marked isLogin '0'. The forced-logout path in toLogin sets every row to
		// '1', so after that no user is restored. With no row, or a null cursor, the app-wide
		// fields keep their old values.
		String sql = "select * from user_info where isLogin = '0' limit 1";
		Cursor cursor = gAppContext.getmDBHelper().querySql(sql);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				gAppContext.userId = cursor
						.getString(cursor.getColumnIndex("userId"));
				gAppContext.username = cursor.getString(cursor
						.getColumnIndex("username"));
				gAppContext.password = cursor.getString(cursor
						.getColumnIndex("password"));
				gAppContext.userType = cursor.getString(cursor
						.getColumnIndex("userType"));
				gAppContext.imgUrl = cursor.getString(cursor
						.getColumnIndex("imgUrl"));
				gAppContext.imei = cursor.getString(cursor.getColumnIndex("imei"));
			}
		}
		// Closed on every path that got a cursor, including an empty one.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * HandlerMsg
	 * 
	 * 描述：处理消息推送
	 * 
	 * @param msgStr
	 *            void
	 */
	public void HandlerMsg(String msgStr) {
		// An empty string is ignored. Types "0" and "1" refresh the open PersonalMsgActivity, or
		// else set isRefreshMsg and start it. Type "3" passes the whole raw string to
		// CartMsgMapActivity. Other types, and a JSON parse error, are ignored after logging.
		if (msgStr.length() > 0) {
			try {
				bodyJson = new JSONObject(msgStr);
				if (bodyJson.getString("type").equals("0")
						|| bodyJson.getString("type").equals("1")) {
					// 个人消息：已打开则刷新，否则打开消息页
					if (PersonalMsgActivity.instance != null
							&& !PersonalMsgActivity.instance.isFinishing()) {
						PersonalMsgActivity.instance.MsgOnRefresh();
					} else {
						isRefreshMsg = true;
						startActivity(new Intent(this, PersonalMsgActivity.class));
					}
				} else if (bodyJson.getString("type").equals("3")) {

					// 报警：在地图上显示报警位置
					startActivity(new Intent(this, CartMsgMapActivity.class)
							.putExtra("json", msgStr));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 设置别名
	private void setJPushAlias(String str) {
		// Goes through mHandler so the first attempt and the delayed retries from mAliasCallback
		// all use the same path.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, str));
	}

	/**
	 * NoticeServerJPush
	 * 
	 * 描述：通知服务绑定Jpush编号
	 * 
	 * @return void
	 */
	public void NoticeServerJPush() {
		// Polls on a background thread, calling RequestJPush and then sleeping 8 seconds, until a
		// server reply sets isPushNotices. With no network, RequestJPush sends nothing and the
		// loop keeps waiting. An interrupt only cuts one sleep short.
		new Thread() {
			@Override
			public void run() {
				while (isPushNotices == false) {
					try {
						RequestJPush();
						sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * RequestJPush
	 * 
	 * 描述：请求服务端之后绑定极光
	 * 
	 * @return void
	 */
	public void RequestJPush() {
		// Sends userId and the username as "mobile". Any flag other than "0", or a failure, leaves
		// isPushNotices false, so the polling loop tries again.
		if (Tools.isNetwork2(MainActivity.this)) {
			JSONObject realJsonParam = new JSONObject();
			try {
				realJsonParam.put("userId", gAppContext.userId);
				realJsonParam.put("mobile", gAppContext.username);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(
					Tools.getURL(realJsonParam, "user_isPush.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject resultJson = new JSONObject(t);
								if (resultJson.getString("flag").equals("0")) {
									isPushNotices = true;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
		}
	}

	/**
	 * toLogin
	 * 
	 * 描述：正常请求登录
	 * 
	 * @return void
	 */
	public void toLogin() {
		// Nothing happens when Tools.isNetwork reports no network. No retry is scheduled from this
		// path.
		if (Tools.isNetwork(MainActivity.this)) {
			if (isReLogin) {
				dialog = Tools.cereateProgressDialog(MainActivity.this,
						re.getString(R.string.login_request_title), 1);
				dialog.show();

				isReLogin = false;
			}

			JSONObject loginJson = new JSONObject();
			// Fills missing credentials from the local table first. If that finds nothing, the
			// request is still sent with the empty values.
			if (gAppContext.username.equals("")
					|| gAppContext.password.equals("")) {
				SelectUserInfo();
			}

			try {
				loginJson.put("name", gAppContext.username);
				loginJson.put("pwd", gAppContext.password);
				loginJson.put("imei", gAppContext.imei);
				loginJson.put("systemCode", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(loginJson, "user_login.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject resultJson = new JSONObject(t);
								String resultCord = resultJson
										.getString("flag");
								// Flag "0" refreshes the avatar URL and starts push and the alias
								// binding. Flag "1" shows a dialog that cannot be cancelled and
								// returns the user to LoginActivity. Any other flag does nothing.
								if (resultCord.equals("0")) {
									gAppContext.imgUrl = resultJson
											.getString("imgUrl");
									main_head_iv.setUrl(gAppContext.imgUrl);
									
									// 启动极光推送服务
									JPushInterface.resumePush(getApplicationContext());
									setJPushAlias(gAppContext.username);
								} else if (resultCord.equals("1")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											MainActivity.this);
									builder.setTitle("下线通知");
									builder.setCancelable(false);
									builder.setMessage("您的账户密码已修改，请重新登录。");
									builder.setNegativeButton(
											re.getString(R.string.dialog_confirm_title),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int arg1) {
													// After dismissing, every user_info row is marked
													// isLogin '1', so SelectUserInfo will not restore
													// this account on the next start.
													dialog.dismiss();

													// 修改登录人标识
													gAppContext.getmDBHelper()
															.execSql(
																	"update user_info set isLogin='1'");

													Intent intent = new Intent(
															MainActivity.this,
															LoginActivity.class);
													finish();
													MainActivity.this
															.startActivity(intent);
													// The slide animation is applied on the parent when
													// this activity is embedded in one, and otherwise on
													// this activity.
													if (MainActivity.this
															.getParent() != null) {
														MainActivity
																.this
																.getParent()
																.overridePendingTransition(
																		R.anim.slide_left_in,
																		R.anim.slide_left_out);
													} else {
														MainActivity
																.this.overridePendingTransition(
																R.anim.slide_left_in,
																R.anim.slide_left_out);
													}
												}
											});
									Dialog noticeDialog = builder.create();
									noticeDialog.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// On network failure the dialog is closed and toLogin is tried again
							// after 10 seconds through fireHandler message 5. onDestroy removes
							// that pending message.
							if (dialog != null) {
								dialog.cancel();
							}
							// 服务器无响应时稍后再登录
							fireHandler.sendEmptyMessageDelayed(5, 10000);
						}
					});
		}
	}

	/**
	 * OpenRequestLocation
	 * 
	 * 描述：请求定位
	 * 
	 * @return void
	 */
	public void OpenRequestLocation() {
		// Stops the previous client before making a new one, so calling this twice does not leave
		// two clients running.
		CloseRequestLocation();// 停止上一次开启的定位
		locClient = new LocationClient(getApplicationContext());
		locClient.registerLocationListener(this);
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll");
		option.setAddrType("all");// 返回的定位结果包含地址信息
		// 600000 ms is one fix every 10 minutes. requestLocation below asks for one right away
		// instead of waiting for the first interval.
		option.setScanSpan(600000);// 设置发起定位请求的间隔时间为600000ms
		locClient.setLocOption(option);
		locClient.start();
		locClient.requestLocation();
	}

	/**
	 * CloseRequestLocation
	 * 
	 * 描述：停止定位
	 * 
	 * @return void
	 */
	public void CloseRequestLocation() {
		// Only stops the client. locClient stays set, and OpenRequestLocation replaces it later.
		if (locClient != null) {
			if (locClient.isStarted()) {// 关闭定位
				locClient.stop();
			}

		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix is uploaded only when it differs from the last uploaded point. For example, two
		// fixes at the same point send a single upload, unless that upload failed and reset upLng
		// and upLat to 0.0.
		if (location != null
				&& (location.getLongitude() != upLng
						|| location.getLatitude() != upLat)) {
			upLng = location.getLongitude();
			upLat = location.getLatitude();

			UpLoadGps();
		}
	}

	/**
	 * UpLoadGps
	 * 
	 * 描述：上传GPS信息到服务器
	 * 
	 * @return void
	 */
	public void UpLoadGps() {
		// Posts userId and the stored upLng and upLat. With no network nothing is sent and the
		// coordinates are kept, so an identical later fix is not sent again.
		if (Tools.isNetwork2(MainActivity.this)) {
			JSONObject gpsJson = new JSONObject();
			try {
				gpsJson.put("userId", gAppContext.userId);
				gpsJson.put("lng", upLng);
				gpsJson.put("lat", upLat);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(gpsJson,
					"attendance/addGPS.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject resultJson = new JSONObject(t);
								String resultCord = resultJson
										.getString("flag");
								// Flag "0" keeps the coordinates as sent. Flag "1" stops location
								// updates until OpenRequestLocation runs again. Any other flag
								// clears the coordinates so the next fix is uploaded again.
								if (resultCord.equals("0")) {

								} else if (resultCord.equals("1")) {
									CloseRequestLocation();
								} else {
									upLng = 0.0;
									upLat = 0.0;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							upLng = 0.0;
							upLat = 0.0;
						}
					});
		}
	}

	/**
	 * LoginChat
	 * 
	 * 描述：登录消息服务器（初始登录需要获取用户列表）
	 * 
	 * @param isChatMain
	 * @return void
	 */
	public void LoginChat(final boolean isChatMain) {
		// When not logged in to chat, it logs in and loads contacts through message 9. When logged
		// in, the first call loads contacts and groups, and later calls open ChatMainActivity
		// directly. isChatMain controls whether toasts and the progress dialog are shown.
		if (!DemoHXSDKHelper.getInstance().isLogined()) {
			if (!Tools.isNetwork2(this)) {
				if (isChatMain) {
					Tools.showToast(this,
							re.getString(R.string.network_connect_ts));
				}
				return;
			}

			if (isChatMain) {
				dialog = Tools.cereateProgressDialog(this,
						re.getString(R.string.login_request_title), 1);
				dialog.show();
			}

			EMChatManager.getInstance().login(gAppContext.username,
					gAppContext.username, new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							if (dialog != null) {
								dialog.cancel();
							}

							try {
								// Message 9 makes fireHandler, which is bound to the thread that
								// created this activity, call RequestFriendUser(true).
								fireHandler.sendEmptyMessage(9);

								EMGroupManager.getInstance().getGroupsFromServer();
								isRead();
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							if (dialog != null) {
								dialog.cancel();
							}
							if (isChatMain) {
								// Shows the login-failure toast through fireHandler, and only when
								// the call came from the message button.
								fireHandler.sendEmptyMessage(6);
							}
						}
					});
		} else {
			// isFirstChat is cleared only by LoadFriendUser. If the contact request fails, the
			// next tap loads the list again instead of opening chat.
			if (isFirstChat) {
				RequestFriendUser(true);
				new Thread() {
					@Override
					public void run() {
						try {
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				Intent intent = new Intent(this, ChatMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}
		// Runs on every path except the no-network return. During an ongoing login it does
		// nothing, because isRead first checks the login state.
		isRead();
	}

	// Sets the badge on top_msg_btn from the total unread count. It needs a chat login and the
	// "item_new_friends" entry that LoadFriendUser adds. For example, 2 unread chat messages plus
	// 1 on that entry gives 3, so message 7 shows the dot; 0 plus 0 sends message 8 and restores
	// the plain background.
	public void isRead() {
		if (DemoHXSDKHelper.getInstance().isLogined()
				&& gAppContext.getContactList() != null
				&& gAppContext.getContactList().get(
						"item_new_friends") != null) {
			User user = gAppContext.getContactList().get(
					"item_new_friends");
			int unCome = EMChatManager.getInstance().getUnreadMsgsCount()
					+ user.getUnreadMsgCount();

			if (unCome > 0) {
				fireHandler.sendEmptyMessage(7);
			} else {
				fireHandler.sendEmptyMessage(8);
			}
		}
	}

	/**
	 * RequestFriendUser
	 * 
	 * 描述：请求用户列表
	 * 
	 * @param isDialog
	 * @return void
	 */
	public void RequestFriendUser(final boolean isDialog) {
		// Without network it returns silently, with no toast and no dialog. isDialog decides
		// whether a progress dialog is shown and whether ChatMainActivity opens after success.
		if (Tools.isNetwork(MainActivity.this)) {
			if (isDialog) {
				dialog = Tools.cereateProgressDialog(MainActivity.this,
						"正在加载好友列表...", 1);
				dialog.show();
			}

			// 加载群组
			try {
				// A failure loading groups closes the dialog and aborts before the contact request
				// is sent.
				EMGroupManager.getInstance().loadAllGroups();
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.cancel();
				}
				return;
			}

			JSONObject friendJson = new JSONObject();
			try {
				friendJson.put("mobile", gAppContext.username);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL2(friendJson,
					"chat/userAndGroup.do"),
					new ResponseResultHandler<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject resultJson = new JSONObject(t);
								if (resultJson.getString(
										"flag").equals(
										"0")) {
									// Only on flag "0" is the username stored, as both name and
									// password, and the "users" array handed to LoadFriendUser.
									// Any other flag just closes the dialog.
									gAppContext.setUserName(gAppContext.username);
									gAppContext.setPassword(gAppContext.username);

									LoadFriendUser(resultJson
											.getJSONArray("users"));
									if (isDialog) {
										Intent intent = new Intent(
												MainActivity.this,
												ChatMainActivity.class);
										MainActivity.this.startActivity(intent);
										MainActivity.this.overridePendingTransition(
												R.anim.slide_right_in,
												R.anim.slide_right_out);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (dialog != null) {
								dialog.cancel();
							}
							Tools.showToast(instance,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	/**
	 * LoadFriendUser
	 * 
	 * 描述：加载当前用户列表
	 * 
	 * @param jsonArray
	 * @return void
	 */
	public void LoadFriendUser(JSONArray jsonArray) {
		// A null array leaves the existing contacts and isFirstChat unchanged.
		if (jsonArray != null) {
			Map<String, User> userMap = new HashMap<String, User>();

			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject userJson = jsonArray.getJSONObject(j);

					User user = new User();
					user.setUsername(userJson.getString("mobile"));
					user.setImgUrl(userJson.getString("picUrl"));
					user.setNick(userJson.getString("name"));
					Tools.setUserHearder(userJson.getString("name"), user);
					// Entries are keyed by mobile, so a repeated mobile keeps only the last entry.
					// A missing field throws a JSONException that stops the loop, but the entries
					// read so far are still stored below.
					userMap.put(userJson.getString("mobile"), user);
				}
				// 申请与通知（isRead读取其未读数）
				User newFriends = new User();
				// Adds the placeholder entry that isRead reads unread counts from. It is added
				// after the loop, so a parse error inside the loop leaves it out.
				newFriends.setUsername("item_new_friends");
				userMap.put("item_new_friends", newFriends);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 存入数据库
			UserDao userDao = new UserDao(this);
			// The raw array is what goes into the database, not the User map built above.
			userDao.saveContactList(jsonArray);

			// 保存内存
			gAppContext.setContactList(userMap);

			// 获取黑名单列表
			List<String> blackList;
			try {
				blackList = EMContactManager.getInstance()
						.getBlackListUsernamesFromServer();
				EMContactManager.getInstance().saveBlackList(blackList);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}

			// Set only after a non-null array, so later LoginChat calls go straight to
			// ChatMainActivity.
			isFirstChat = false;
		}
	}

	/**
	 * isUpdateSys
	 * 
	 * 描述：是否更新版本
	 * 
	 * @return void
	 */
	public void isUpdateSys() {
		// Called from onResume, so the version check runs on every return to this screen, not only
		// at start.
		update.checkVersion();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back sends the task to the home screen instead of finishing, so this activity and its
		// tabs stay alive. Every other key returns false and gets no handling here.
		boolean isTrue = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			isTrue = true;
		}
		return isTrue;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume, each time the activity comes to the foreground.
		isUpdateSys();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the static reference first, drops any pending login retry, clears the push alias,
		// then stops push and location updates.
		instance = null;
		fireHandler.removeMessages(5);
		setJPushAlias("");

		// 停止接收推送信息
		JPushInterface.stopPush(getApplicationContext());
		
		CloseRequestLocation();
	}

	@SuppressLint("HandlerLeak")
	public Handler fireHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) { // 修改主页提示
				top_menu_btn.setBackgroundResource(R.drawable.menu_ganggang_dot);
			} else if (msg.what == 1) {
			} else if (msg.what == 3) {
			} else if (msg.what == 5) {
				toLogin();
			} else if (msg.what == 6) {
				Tools.showToast(MainActivity.this,
						re.getString(R.string.login_failure_title));
			} else if (msg.what == 7) {
				top_msg_btn.setBackgroundResource(R.drawable.main_msg_dot);
			} else if (msg.what == 8) {
				top_msg_btn.setBackgroundResource(R.drawable.top_msg_bg);
			} else if (msg.what == 9) {
				RequestFriendUser(true);
			}
		}
	};

	// Code 6002 while connected schedules the same tag call again after 60 seconds through
	// mHandler. Code 0, other codes, and 6002 while offline do nothing.
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:

				break;
			case 6002:
				if (ExampleUtil
						.isConnected(MainActivity.this.getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
				}
				break;
			default:
				break;
			}
		}

	};

	// Code 0 means the alias was set, and it starts the server polling unless the binding is
	// already confirmed. Code 6002 while connected retries the same alias after 60 seconds. Any
	// other result is dropped without a retry.
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				if (!isPushNotices) {
					NoticeServerJPush();
				}
				break;
			case 6002:
				if (ExampleUtil
						.isConnected(MainActivity.this.getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
				}
				break;
			default:
				break;
			}
		}
	};

	// Runs the JPush alias or tag call for the stored object. The alias is sent with null tags and
	// the tags with a null alias, and each result goes to its matching callback.
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};

	// All three engine callbacks are empty, so the engine's start, success or failure has no
	// effect on this screen.
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};
}
