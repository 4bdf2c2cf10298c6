/*
 * Builds and shows three kinds of PopupWindow for other screens. The first is a dropdown list
 * under a Button, filled from string-array resources or from lists held by other activities'
 * static instances. The second is a bottom panel for choosing a photo source, and the third is a
 * full-screen preview of a large head image. Each builder inflates a layout, wires click listeners
 * that write the choice into a static instance field of another activity, and stores the window in
 * mPopWindow so those listeners can dismiss it. setButtonDrawable reads resources through
 * mContext, which only popMenu assigns, so it needs popMenu to have run first.
 */
package com.example.elecarsandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.widgets.AsyncImageView;

public class PopMenuActivity extends Activity {
	/**
	 * Holds the most recently built window. Each builder replaces it, and every listener dismisses
	 * whatever it holds at click time.
	 */
	public PopupWindow mPopWindow = null;
	private LayoutInflater inflater = null;
	private View layout = null;
	private LinearLayout maxHeadMainLinear = null;
	private RelativeLayout headMainLinear = null;
	private LinearLayout head_linear = null;
	private Button head_cancel_btn = null;
	private Button head_photo_btn = null;
	private Button head_native_btn = null;
	private ListView ListView = null;
	private AsyncImageView maxFaceImg = null;

	private ArrayAdapter<String> arrayAdapter = null;
	/**
	 * Text of the last row picked in the dropdown, copied onto the anchor button.
	 */
	private String statusStr = "";
	private Context mContext = null;
	/**
	 * Lookup tables turning a list row position into a numeric code, e.g. status[0] is -1 and
	 * status[1] is 0. Each table is valid only for as many rows as it has entries.
	 */
	private int[] status = {-1, 0, 1, 2};//代表类型的数值
	private int[] lifes = {-1, 0, 1, 2, 3, 100};
	private int[] scaleTypes = {0, 1, 2};
	private int[] alarms = {-1, 0, 1, 2, 3, 4, 5, 6};
	/**
	 * Gates onItemClick: while true, a click only dismisses the window. The shown code only ever
	 * sets it to false.
	 */
	private boolean isNull = false;

	
	/**
	 * 
	 * @param button
	 * @param context
	 * @param menuType
	 *		0 === 设备状态
	 *		1 === 硬件状态
	 *		2 === 报警列表时的类型选择
	 *		5	===	手机功能
	 *		6 ===体脂秤类型
	 *		7 ===商品状态
	 *		8 ===更换卡类型
	 *		9 ===设备寿命
	 *		10==寿命选择
	 *		11==回修备机
	 *		12==分配工单
	 *		13==工单状态（采购）
	 *		14==工单状态
	 *		15==统计类型
	 *		16==停车状态
	 *		17==卡申请
	 *		18==卡编辑
	 *		19==工单状态（采购）
	 *		20==工单状态（入库）
	 *		21==工单状态
	 *		22==工单状态
	 */
	
	public void popMenu(final Button button,final Context context, final int menuType){
		// Kept so setButtonDrawable can still load drawables later, when the dismiss listener
		// calls it.
		mContext = context;
		inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.pop_menu, null);
		ListView = (ListView) layout.findViewById(R.id.aListView);
		// Picks the row source by menuType. For any value not matched below, arrayAdapter keeps
		// the adapter from the previous call, or stays null on the first call.
		if(menuType == 0 || menuType == 1){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_dev_status));
		}else if (menuType == 2) {
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,context.getApplicationContext()
					.getResources().getStringArray(R.array.array_alarm_type));
		}else if(menuType == 5){
			// Device list not loaded yet: a request is made and nothing is shown. The menu opens
			// only on a later call made once devStrs is filled.
			if(MobileControlActivity.instance.devStrs == null){
				MobileControlActivity.instance.RequestDevList();
				return;
			}
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	MobileControlActivity.instance.devStrs);
			isNull = false;
		}else if(menuType == 6){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_scale_type));
		}else if(menuType == 7){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_scale_status));
		}else if(menuType == 8){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_card_status));
		}else if(menuType == 9 || menuType == 10){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_card_life));
		}else if(menuType == 11){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_repair_spare));
		}else if(menuType == 12){
			// Rows come from the user names held by the order-adding screen; picking one only
			// changes the button text.
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,SendOrderAddActivity.intance.userNames);
		}else if(menuType == 13){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_status));
		}else if(menuType == 14){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_status2));
		}else if(menuType == 15){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_statistics_type));
		}else if(menuType == 16){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_car_status));
		}else if(menuType == 17){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_card_apply_status));
		}else if(menuType == 18){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_card_edit_status));
		}else if(menuType == 19){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_buyer_status1));
		}else if(menuType == 20){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_buyer_status1));
		}else if(menuType == 21){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_buyer_status2));
		}else if(menuType == 22){
			arrayAdapter = new ArrayAdapter<String>(context, R.layout.pop_menu_item, R.id.menuTv,	context.getApplicationContext()
					.getResources().getStringArray(R.array.array_order_sell_status));
		}
		ListView.setAdapter(arrayAdapter);
		
		ListView.setOnItemClickListener(new OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Row text goes onto the button first, then menuType decides which other
            	// activity's field receives a code derived from the row position.
            	if(!isNull){
					statusStr = ListView.getItemAtPosition(position).toString();
	            	button.setText(statusStr);
	            	if(menuType == 5 && MobileControlActivity.instance != null){
						// devIds is read at the same position as devStrs was listed, so the two
						// arrays must stay in the same order.
						MobileControlActivity.instance.devId = MobileControlActivity.instance.devIds[position];
					}
					else if(menuType == 6){
						ScaleActivity.instance.type = scaleTypes[position];
					}else if(menuType == 7){
						// Row 0 maps to -1, row 1 to 0, row 2 to 1, row 3 to 2.
						GoodsListActivity.instance.saleStatus = status[position];
					}else if(menuType == 8){
						RenewalCardActivity.instance.status = status[position];
					}else if(menuType == 9){
						RenewalCardActivity.instance.timeType = lifes[position];
					}else if(menuType == 10){
						RenewalChoiceActivity.instance.timeType = lifes[position];
					}else if(menuType == 11){
						// Offset by one to skip the -1 entry: row 0 gives 0, row 2 gives 2.
						RepairAddActivity.instance.type = alarms[position + 1];
					}else if(menuType == 12){
						// 分配工单只显示所选名称
					}else if(menuType == 13){
						// Two-row list mapped to string codes: row 0 gives "1", any other row
						// gives "4".
						if(position == 0){
							StorageDetailActivity.intance.status = "1";
						}else{
							StorageDetailActivity.intance.status = "4";
						}
	            	}else if(menuType == 14){
	            		if(position == 0){
	            			StorageDetailActivity.intance.status = "0";
	            		}else{
	            			StorageDetailActivity.intance.status = "3";
	            		}
	            	}else if(menuType == 15){
	            		// Offset by one as well, so row 0 gives 0 and row 2 gives 2.
	            		ScaleActivity.instance.staticType = status[position + 1];
	            	}else if(menuType == 16){
	            		GoodsCarListActivity.instance.status = status[position];
	            	}else if(menuType == 17){
	            		GuaranteeCardActivity.instance.status = status[position];
	            	}else if(menuType == 18){
	            		if(position == 0){
	            			GuaranteeCarDetailActivity.instance.status = "1";
	            		}else{
	            			GuaranteeCarDetailActivity.instance.status = "2";
	            		}
	            	}else if(menuType == 19){
	            		if(position == 0){
	            			OrderDetailActivity.intance.status = "0";
	            		}else {
	            			OrderDetailActivity.intance.status = "4";
						}
	            	}else if(menuType == 20){
	            		if(position == 0){
	            			OrderDetailActivity.intance.status = "2";
	            		}else {
	            			OrderDetailActivity.intance.status = "4";
						}
	            	}else if(menuType == 21){
	            		// Only row 0 writes a status; any other row leaves the previous value in
	            		// place.
	            		if(position == 0){
	            			OrderDetailActivity.intance.status = "4";
	            		}
	            	}else if(menuType == 22){
	            		// Three-way mapping: row 0 gives "1", row 1 gives "5", any later row gives
	            		// "3".
	            		if(position == 0){
	            			OrderDetailActivity.intance.status = "1";
	            		}else if(position == 1) {
	            			OrderDetailActivity.intance.status = "5";
						}else {
							OrderDetailActivity.intance.status = "3";
						}
	            	}
            	}
				// Runs whatever isNull is, so every click closes the dropdown.
				if(mPopWindow != null){
					mPopWindow.dismiss();
				}
            }
        });
        // The window is as wide as the anchor button.
        mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(button.getWidth());
		mPopWindow.setFocusable(true);
		// One button height per row, capped at 3/7 of the screen height. With 48 px rows and a
		// 1920 px screen the cap is 1920/7=274, times 3 = 822. Ten rows give 480 and fit; twenty
		// rows give 960 and are cut to 822, so the list scrolls. arrayAdapter must be non-null
		// here.
		if(button.getHeight() * arrayAdapter.getCount() > (MainActivity.instance.display.getHeight()/7*3)){
			mPopWindow.setHeight(MainActivity.instance.display.getHeight()/7*3);//超过屏幕3/7后固定高度。
		}else {
			mPopWindow.setHeight(button.getHeight() * arrayAdapter.getCount());
		}

		// A non-null background lets the focusable window close on touches outside it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 动画效果 
		mPopWindow.setAnimationStyle(R.style.popup_menu);
		// 计算弹出窗口居中显示需要的定位坐标
		int[] location = new int[2];
		// Fills location with the button's top-left corner in screen coordinates.
		button.getLocationOnScreen(location);
		
		mPopWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The arrow icon flips back when the window closes, however it was closed.
				setButtonDrawable(button, R.drawable.xia);
			}
		});
		// Shows the open-state arrow before the window appears.
		setButtonDrawable(button, R.drawable.shang);
		// The x shift is half the width difference, which is zero here because the widths match. y
		// sits just under the button: a button at (100, 400) with height 48 puts the popup at
		// (100, 448).
		mPopWindow.showAtLocation(button, Gravity.LEFT | Gravity.TOP, location[0] - (mPopWindow.getWidth() - button.getWidth())/2, 
				location[1] + button.getHeight());
	}
	
	/**
	 * 头像弹出框
	 * @param context
	 */
	public void popPhotoMenu(Context context,View parentView,final int type){
		inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.info_head_menu, null);
		headMainLinear = (RelativeLayout) layout.findViewById(R.id.headMainLinear);
		head_linear = (LinearLayout) layout.findViewById(R.id.head_linear);
		head_cancel_btn = (Button) layout.findViewById(R.id.head_cancel_btn);
		head_photo_btn = (Button) layout.findViewById(R.id.head_photo_btn);
		head_native_btn = (Button) layout.findViewById(R.id.head_native_btn);
		
		// The button panel slides up from 300 px below its place over 300 ms.
		TranslateAnimation trans = new TranslateAnimation(0, 0, 300, 0);
		trans.setDuration(300);
		head_linear.setAnimation(trans);
		
		// The outer layout fills the window, so a tap anywhere outside the buttons closes it.
		headMainLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopWindow != null){
					mPopWindow.dismiss();
				}
			}
		});
		
		head_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		
		head_photo_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// type 0 routes to the personal screen and any other value to the sell-cart
				// screen. This button passes 1, the other passes 0.
				if(type == 0){
					PersonalActivity.instance.setPhotoType(1);
				}else {
					SellCartActivity.instance.setPhotoType(1);
				}
				mPopWindow.dismiss();
			}
		});
		
		head_native_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 0){
					PersonalActivity.instance.setPhotoType(0);
				}else {
					SellCartActivity.instance.setPhotoType(0);
				}
				mPopWindow.dismiss();
			}
		});
		
        mPopWindow = new PopupWindow(layout);
		// Full-screen and transparent, so the layout's own outer area is what the user taps to
		// close.
		mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopWindow.setBackgroundDrawable(dw);
		// 动画效果 
		mPopWindow.setAnimationStyle(R.style.popup_photo_menu);
		// parentView only supplies the window to attach to; the panel is placed at the bottom with
		// no offset.
		mPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 大头像预览窗口
	 * @param context
	 */
	public void popMaxPhotoMenu(Context context,View parentView){
		inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.info_max_head_menu, null);
		maxHeadMainLinear = (LinearLayout) layout.findViewById(R.id.maxHeadMainLinear);
		maxFaceImg = (AsyncImageView) layout.findViewById(R.id.maxFaceImg);
		
		// A cached bitmap is shown once and then cleared, so the next preview falls back to
		// loading imgUrl with R.drawable.user as picId.
		if(PersonalActivity.instance.maxPhoto != null){
			maxFaceImg.setImageBitmap(PersonalActivity.instance.maxPhoto);
			PersonalActivity.instance.maxPhoto = null;
		}else {
			// 默认图片  
			maxFaceImg.picId = R.drawable.user;
			maxFaceImg.setUrl(RalrabexApplication.gAppContext.imgUrl);  
		}
		
		maxHeadMainLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopWindow != null){
					mPopWindow.dismiss();
				}
			}
		});
		
		mPopWindow = new PopupWindow(layout);
		mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopWindow.setBackgroundDrawable(dw);
		// 动画效果 
		mPopWindow.setAnimationStyle(R.style.popup_max_photo_window);
		mPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * Puts the drawable with the given id as the button's right-hand icon, replacing the other
	 * three compound drawables with null.
	 */
	public void setButtonDrawable(Button btn,int id){
		// Uses mContext, so popMenu must have run before this.
		Drawable nav_up = mContext.getResources().getDrawable(id);  
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
		// size first. Without this the icon would have empty bounds.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
		btn.setCompoundDrawables(null, null, nav_up, null); // 设置右图标
	}
}
