/*
 * Loads sales statistics from the server for a date range plus optional brand, model, colour and
 * configuration filters, then shows them as a list, a bar chart, a line chart or a pie chart.
 * onCreate binds the views, sets the range to one month back through today, configures the three
 * charts and sends the first request. Each reply is parsed into the shared fields scaleNames,
 * scaleValues, items and sum, and the currently shown view is then refreshed from them. The bottom
 * buttons switch views through SetScaleType, which tracks the previous view in upView, upLinear
 * and upBtn so it can hide it. The filter labels open TypeSelectActivity, and the returned text is
 * what the next request sends.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrabex.common.base.BaseActivity;
import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.view.Geomark;
import com.ralrabex.common.view.PinChart;
import com.ralrabex.common.view.RainAnimotion;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;
import com.ralrabex.time.ScreenInfo;
import com.ralrabex.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding filter state, the last server reply and the chart views; every click is routed
 * through its onClick.
 */
@SuppressLint("SimpleDateFormat")
public class ScaleActivity extends BaseActivity implements View.OnClickListener {
	// 统计筛选条件
	private TextView scale_brand_tv, scale_model_tv, scale_color_tv,scale_config_tv;
	private Button scale_search_btn, tableBtn,rainBtn, geomarkBtn, pinChartBtn, startTimeBtn, endTimeBtn, scale_type_btn;
	/**
	 * Containers for the four display modes; outside the switch in SetScaleType, only the one held
	 * in upLinear is visible.
	 */
	private LinearLayout tableLinear,rainLinear, geomarkLinear, pinChartLinear;
	private ScrollView scaleScroll;
	private Resources re = null;
	/**
	 * Opened from scale_type_btn with menu code 15.
	 */
	private PopMenuActivity popMenu = null;
	private CustomProgressDialog dialog = null;
	/**
	 * One pattern for the text on the time buttons, for parsing it back in VerificationTime and
	 * popTimeMenu, and for the request fields, so button text must stay in yyyy-MM-dd.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Rows for the list adapter; only results whose name and numeric data both parsed are added.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();

	/**
	 * Results array of the last successful reply, kept so HandleScaleData can rebuild the chart
	 * arrays from it.
	 */
	private JSONArray resultsArray = null;
	/**
	 * Parallel to scaleValues: both have one slot per result, or one placeholder slot when the
	 * reply had no results.
	 */
	private String[] scaleNames = null;
	private int[] scaleValues = null;

	private LinearLayout scale_title_linear;

	private HorizontalScrollView scaleHScroll = null;
	private ScrollView pinCharScroll = null;

	private LinearLayout upLinear = null;
	private ListView scaleList = null;
	private ScaleListAdapter adapter = null;

	private JSONObject itemJson = null;
	/**
	 * Static handle to the most recently created instance, assigned at the end of onCreate.
	 */
	public static ScaleActivity instance = null;

	/* 车品牌Text */
	private TextView scale_item_name = null;
	/* 车品牌数量 */
	private TextView scale_item_count = null;

	/**
	 * Bottom button currently drawn as selected; BottomMenuClick resets it before highlighting the
	 * new one.
	 */
	private Button upBtn;
	// 当前类型
	private View upView = null;// 上一次View
	/**
	 * Unselected icon of upBtn, kept so that button can be restored when another is chosen.
	 */
	private int up_bottomMenu_drawableId = 0;
	
	// 品牌名称最大长度
	private int nameLenght = 0;
	// 主类型
	private int mainType = 0;
	//统计类型
	public int type = 0;
	/**
	 * Passed to WheelMain when the date picker is built.
	 */
	private boolean hasTime = false;

	private Display display = null;
	/**
	 * Screen size drives every chart dimension; sum is the total of the parsed values and becomes
	 * the pie chart's total.
	 */
	private int width = 0, height = 0, sum = 0;

	// 图表
	// 柱状
	private RainAnimotion scaleRain = null;
	// 折线
	private Geomark scaleGeomark = null;
	// 饼图
	private PinChart scalePinChart = null;

	// 车型选择类型
	private String selectName = "brand";

	private WheelMain wheelMain;

	/**
	 * Sent as "staticType" in every request.
	 */
	public int staticType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scale_list);

		// Screen width and height are read once here, so later chart sizes use the size from
		// creation time.
		display = getWindowManager().getDefaultDisplay();

		re = getResources();
		width = display.getWidth();
		height = display.getHeight();

		popMenu = new PopMenuActivity();
		scaleList = (ListView) findViewById(R.id.scaleList);
		adapter = new ScaleListAdapter(this);
		// 添加并且显示
		scaleList.setAdapter(adapter);
		scale_title_linear = (LinearLayout) findViewById(R.id.scale_title_linear);

		tableLinear = (LinearLayout) findViewById(R.id.tableLinear);
		rainLinear = (LinearLayout) findViewById(R.id.rainLinear);
		geomarkLinear = (LinearLayout) findViewById(R.id.geomarkLinear);
		pinChartLinear = (LinearLayout) findViewById(R.id.pinChartLinear);

		scale_brand_tv = (TextView) findViewById(R.id.scale_brand_tv);
		scale_model_tv = (TextView) findViewById(R.id.scale_model_tv);
		scale_color_tv = (TextView) findViewById(R.id.scale_color_tv);
		scale_config_tv = (TextView) findViewById(R.id.scale_config_tv);
		scale_search_btn = (Button) findViewById(R.id.scale_search_btn);
		scale_type_btn = (Button) findViewById(R.id.scale_type_btn);

		tableBtn = (Button) findViewById(R.id.tableBtn);
		rainBtn = (Button) findViewById(R.id.rainBtn);
		geomarkBtn = (Button) findViewById(R.id.geomarkBtn);
		pinChartBtn = (Button) findViewById(R.id.pinChartBtn);

		startTimeBtn = (Button) findViewById(R.id.startTimeBtn);
		endTimeBtn = (Button) findViewById(R.id.endTimeBtn);

		upBtn = tableBtn;

		// 图表
		scaleHScroll = (HorizontalScrollView) findViewById(R.id.scaleHScroll);
		scaleScroll = (ScrollView) findViewById(R.id.scaleScroll);
		pinCharScroll = (ScrollView) findViewById(R.id.pinCharScroll);
		scaleRain = (RainAnimotion) findViewById(R.id.scaleRain);
		scaleGeomark = (Geomark) findViewById(R.id.scaleGeomark);
		scalePinChart = (PinChart) findViewById(R.id.scalePinChart);

		// 底部菜单，当前类型
		up_bottomMenu_drawableId = R.drawable.bottom_list;
		upBtn = tableBtn;
		// 当前显示隐藏linear
		upLinear = tableLinear;
		// The list is mode 0 and mainType starts at 0, so tableLinear is the first container
		// SetScaleType will hide.
		upView = tableLinear;

		Calendar curr = Calendar.getInstance();
		// One month back; in January that is December of the previous year, and a day that the
		// earlier month lacks becomes its last day (March 31 gives February 28 or 29).
		curr.add(Calendar.MONTH, -1);
		// 开始结束时间初试化
		startTimeBtn.setText(sdf.format(curr.getTime()));
		// Only the text changes, so the range is applied by the request onCreate sends below and
		// by later searches.
		endTimeBtn.setText(sdf.format(new Date()));

		scale_search_btn.setOnClickListener(this);
		scale_type_btn.setOnClickListener(this);
		// 底部切换菜单
		tableBtn.setOnClickListener(this);
		rainBtn.setOnClickListener(this);
		geomarkBtn.setOnClickListener(this);
		pinChartBtn.setOnClickListener(this);

		scale_brand_tv.setOnClickListener(this);
		scale_model_tv.setOnClickListener(this);
		scale_color_tv.setOnClickListener(this);
		scale_config_tv.setOnClickListener(this);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);

		// 初始化柱状图
		SetRain();
		// 初始化折线图
		SetGeomark();
		// 初始化饼状图
		SetPinChart();
		// 数据请求
		RequestScaleData();
		// Set after the first request is sent; the reply arrives asynchronously on the handler.
		instance = this;
	}

	@Override
	public void onClick(View v) {
		// Choosing a date or a filter changes only the label; nothing is fetched until the search
		// button is pressed.
		switch (v.getId()) {
		case R.id.startTimeBtn:// 开始时间
			popTimeMenu(startTimeBtn);
			break;
		case R.id.endTimeBtn:// 结束时间
			popTimeMenu(endTimeBtn);
			break;
		case R.id.scale_type_btn:// 统计类型
			// Menu code 15 selects the statistics-type menu inside PopMenuActivity.
			popMenu.popMenu(scale_type_btn, this, 15);
			break;
		case R.id.scale_brand_tv:// 弹出车品牌选择
			SelectType(2, "brand");
			break;
		case R.id.scale_search_btn:// 查询
			// Searches only when the start date is not after the end date.
			if(VerificationTime()){
				RequestScaleData();
			}
			break;
		case R.id.scale_model_tv:// 车型号选择
			SelectType(1,"model");
			break;
		case R.id.scale_color_tv:// 车颜色选择
			SelectType(0,"color");
			break;
		case R.id.scale_config_tv:// 配置选择
			SelectType(3,"config");
			break;
		case R.id.tableBtn:// 明细
			SetScaleType(0, tableLinear, tableLinear);
			break;
		case R.id.rainBtn:// 柱状图
			SetScaleType(1, scaleRain, rainLinear);
			break;
		case R.id.geomarkBtn:// 折线图
			SetScaleType(2, scaleGeomark, geomarkLinear);
			break;
		case R.id.pinChartBtn:// 饼图
			SetScaleType(3, scalePinChart, pinChartLinear);
			break;
		}
	}
	
	/**
	 * Parses both button texts and rejects the range when end minus start is negative, so equal
	 * dates pass; if either text fails to parse, the exception is printed and true is returned, so
	 * the search proceeds.
	 */
	public boolean VerificationTime(){
		try {
			Date date1 = sdf.parse(startTimeBtn.getText().toString());
			Date date2= sdf.parse(endTimeBtn.getText().toString());  
			long time = date2.getTime() - date1.getTime();
			if(time < 0){
				Tools.showToast(this, re.getString(R.string.playback_time_ts1));
				return false;
			}
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 选择车型
	 * 
	 * @param type
	 */
	public void SelectType(int type,String name) {
		// Requires a network connection; selectName is recorded first so onActivityResult knows
		// which label the returned value belongs to.
		if (Tools.isNetwork(this)) {
			selectName = name;
			Intent selectIntent = new Intent(ScaleActivity.this,
					TypeSelectActivity.class);
			selectIntent.putExtra("selectType", "scale");
			// The "type" extra is derived from name: color gives "0", model "1", brand "2", and
			// any other name "3".
			if (name.equals("color")) {
				selectIntent.putExtra("type", "0");
			}else if (name.equals("model")) {
				selectIntent.putExtra("type", "1");
			}else if (name.equals("brand")) {
				selectIntent.putExtra("type", "2");
			}else{
				selectIntent.putExtra("type", "3");
			}
			// Request code 0; onActivityResult does not look at the request code.
			startActivityForResult(selectIntent, 0);
			// 窗口动画效果
				if (getParent() != null) {
					getParent().overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				} else {
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回结果处理
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed selections change nothing.
		if (resultCode == RESULT_OK) {
			String typeName = data.getStringExtra("typeName");
			String typeId = data.getStringExtra("typeId");
			// "-2" puts the placeholder text back, which RequestScaleData sends as an empty
			// filter; "-1" leaves the label as it was; any other id shows the chosen name.
			if (typeId.equals("-2")) {
				if (selectName.equals("color")) {
					scale_color_tv.setText(re
							.getString(R.string.send_add_color_title));
				}else if (selectName.equals("model")) {
					scale_model_tv.setText(re
							.getString(R.string.send_add_xh_title));
				}else if (selectName.equals("brand")) {
					scale_brand_tv.setText(re
							.getString(R.string.scale_brand_titile));
				}else{
					scale_config_tv.setText(re
							.getString(R.string.send_add_config_title));
				}
			
			} else if (typeId.equals("-1")) {

			} else {
				if (selectName.equals("color")) {
					scale_color_tv.setText(typeName);
				}else if (selectName.equals("model")) {
					scale_model_tv.setText(typeName);
				}else if (selectName.equals("brand")) {
					scale_brand_tv.setText(typeName);
				}else{
					scale_config_tv.setText(typeName);
				}
				
			}
		}
	}

	/**
	 * Clicking the mode already shown does nothing; otherwise the previous view and container are
	 * hidden, the new ones are shown, the buttons are restyled and the current data is re-applied.
	 * For example, going from list (0) to pie (3) hides tableLinear, then shows scalePinChart and
	 * pinChartLinear and stores them as the new upView and upLinear.
	 */
	public void SetScaleType(int clickType, View view, LinearLayout linear) {
		if (clickType == mainType) {
		} else {
			upView.setVisibility(View.GONE);
			upLinear.setVisibility(View.GONE);
			if (clickType == 0) {
				tableLinear.setVisibility(View.VISIBLE);
				BottomMenuClick(tableBtn, R.drawable.bottom_list_gl,
						R.drawable.bottom_list);
				SetList();
			} else if (clickType == 1) {
				rainLinear.setVisibility(View.VISIBLE);
				scaleRain.setVisibility(View.VISIBLE);
				BottomMenuClick(rainBtn, R.drawable.bottom_columnar_gl,
						R.drawable.bottom_columnar);
				SetRain();
			} else if (clickType == 2) {
				geomarkLinear.setVisibility(View.VISIBLE);
				scaleGeomark.setVisibility(View.VISIBLE);
				BottomMenuClick(geomarkBtn, R.drawable.bottom_line_gl,
						R.drawable.bottom_line);
				SetGeomark();
			} else if (clickType == 3) {
				scalePinChart.setVisibility(View.VISIBLE);
				pinChartLinear.setVisibility(View.VISIBLE);
				BottomMenuClick(pinChartBtn, R.drawable.bottom_pie_gl,
						R.drawable.bottom_pie);
				SetPinChart();
			}
			// Stored only after the old pair is hidden, so the next switch hides this one.
			upView = view;
			upLinear = linear;
			mainType = clickType;
		}
	}

	// 底部菜单栏按钮点击
	public void BottomMenuClick(Button clickBtn, int drawableId1,
			int drawableId2) {
		// 恢复相反按钮
		setButtonDrawable(upBtn, up_bottomMenu_drawableId);
		// upBtn and up_bottomMenu_drawableId still describe the previous selection here; both are
		// replaced only at the end.
		upBtn.setTextColor(re.getColor(R.color.tabhost_btn_color));
		// 改变当前按钮
		setButtonDrawable(clickBtn, drawableId1);
		clickBtn.setTextColor(re.getColor(R.color.tabhost_btn_gl_color));
		// 用于变换菜单选中图片使用
		up_bottomMenu_drawableId = drawableId2;
		// drawableId2 is the plain icon of the button just selected, kept for when it is
		// deselected.
		upBtn = clickBtn;
	}

	// 按钮文字上方加图片
	public void setButtonDrawable(Button btn, int drawableId) {
		// Bounds must be set because setCompoundDrawables draws the drawable at its own bounds;
		// without them the icon has no size.
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		btn.setCompoundDrawables(null, drawable, null, null);
	}

	// 发送请求
	public void RequestScaleData() {
		// Runs only with a network connection; the progress dialog opened here is cancelled in
		// both callbacks.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.scale_request_ts), 1);
			dialog.show();
			JSONObject scaleJson = new JSONObject();
			try {
				scaleJson.put("userId", RalrabexApplication.gAppContext.userId);
				scaleJson.put("userMobile",
						RalrabexApplication.gAppContext.username);
				scaleJson.put("type", RalrabexApplication.gAppContext.userType);
				scaleJson.put("staticType", staticType);
				scaleJson.put("startTime", startTimeBtn.getText()
						.toString());
				scaleJson.put("endTime", endTimeBtn.getText()
						.toString());
				// A label still showing its placeholder string is sent as an empty value, so that
				// filter is left empty; any other text is sent as the filter.
				if (scale_brand_tv.getText().equals(
						re.getString(R.string.scale_brand_titile))) {
					scaleJson.put("carBrand", "");
				} else {
					scaleJson.put("carBrand", scale_brand_tv
							.getText().toString());
				}

				if (scale_model_tv.getText().equals(
						re.getString(R.string.send_add_xh_title))) {
					scaleJson.put("carModel", "");
				} else {
					scaleJson.put("carModel", scale_model_tv
							.getText().toString());
				}
				if (scale_color_tv.getText().equals(
						re.getString(R.string.send_add_color_title))) {
					scaleJson.put("carColor", "");
				} else {
					scaleJson.put("carColor", scale_color_tv
							.getText().toString());
				}
				if (scale_config_tv.getText().equals(
						re.getString(R.string.send_add_config_title))) {
					scaleJson.put("configName", "");
				} else {
					scaleJson.put("configName", scale_config_tv
							.getText().toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// The filter JSON goes through Tools.getURL2 with the path static/saleStatic.do and is
			// posted; the reply arrives in one of the two callbacks below.
			post.post(Tools.getURL2(scaleJson, "static/saleStatic.do"),
					new ResponseResultHandler<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (dialog != null) {
								dialog.cancel();
							}
							try {
								JSONObject resultJson = new JSONObject(t);
								// A "flag" of "0" means success; the results are stored and then
								// processed. Any other flag only shows a toast. A malformed reply
								// is printed after the dialog has already been cancelled.
								if (resultJson.getString("flag")
										.equals("0")) {
									resultsArray = resultJson
											.getJSONArray("results");
									HandleScaleData();
								} else {
									Tools.showToast(ScaleActivity.this,
											re.getString(R.string.request_error_title));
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
							Tools.showToast(ScaleActivity.this,
									re.getString(R.string.request_error_title));
						}

					});
		}
	}

	// 数据请求成功
	public void HandleScaleData() {
		// Clears the list rows, the longest-name length and the total before each rebuild, so
		// nothing carries over from the previous reply.
		items.clear();
		nameLenght = 0;
		sum = 0;
		if (resultsArray != null && resultsArray.length() > 0) {
			scaleValues = new int[resultsArray.length()];
			scaleNames = new String[resultsArray.length()];
			// Example: results [{name:"A",data:"5"},{name:"BC",data:"x"}] give scaleValues [5,0],
			// scaleNames ["A",""], items holding only A, sum 5 and nameLenght 1, because parseInt
			// fails before the name is read.
			for (int i = 0; i < resultsArray.length(); i++) {
				// An entry without a name or a whole-number "data" keeps an empty name and 0 in
				// the charts, and stays out of the list.
				scaleNames[i] = "";
				try {
					JSONObject json = resultsArray.getJSONObject(i);
					scaleValues[i] = Integer.parseInt(json
							.getString("data"));
					scaleNames[i] = json.getString("name");
					// 向列表添加
					items.add(json);
					sum += scaleValues[i];
					if (scaleNames[i].length() > nameLenght) {
						nameLenght = scaleNames[i].length();
					}

				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			scale_title_linear.setVisibility(View.VISIBLE);
		} else {
			// With no results the charts get one entry named by the no-data string with value 0,
			// the list header is hidden, and sum stays 0.
			scaleValues = new int[1];
			scaleNames = new String[1];
			scaleValues[0] = 0;
			scaleNames[0] = re.getString(R.string.scale_null_data_ts);
			scale_title_linear.setVisibility(View.GONE);
			Tools.showToast(this, re.getString(R.string.scale_select_ts));
		}
		// Only the visible mode is refreshed here; the others read the new arrays when
		// SetScaleType switches to them.
		if (mainType == 0 && items != null) {
			SetList();
		} else if (mainType == 1) {
			SetRain();
		} else if (mainType == 2) {
			SetGeomark();
		} else if (mainType == 3) {
			SetPinChart();
		}

		// Always called, so the list reflects items even while a chart is showing.
		adapter.notifyDataSetChanged();
	}

	// 列表加载
	public void SetList() {
		// The list lives in tableLinear, whose visibility SetScaleType manages; this only hides
		// the chart and pie scroll containers.
		scaleHScroll.setVisibility(View.GONE);
		pinCharScroll.setVisibility(View.GONE);
	}

	// 柱状图加载
	public void SetRain() {
		// The horizontal scroller and the vertical scroller are reset to the origin, so a new
		// dataset starts from its first bar.
		scaleHScroll.setVisibility(View.VISIBLE);
		// 对位置重新初始化
		scaleHScroll.scrollTo(0, 0);
		scaleScroll.scrollTo(0, 0);
		pinCharScroll.setVisibility(View.GONE);
		// 数值
		if (scaleValues != null) {
			// The chart gets copies of the arrays; on the first call from onCreate scaleValues is
			// still null, so the chart's own arrays set the sizes below.
			scaleRain.scaleValues = scaleValues.clone();
			scaleRain.scaleNames = scaleNames.clone();
		}
		// 动画结束点
		scaleRain.mSweep = new float[scaleRain.scaleNames.length];
		// 底线、刻度线颜色
		scaleRain.xyColor = re.getColor(R.color.rain_line_color);
		// 柱子填充色
		scaleRain.zzColor = re.getColor(R.color.rain_zhuzi_color);
		// 刻度字体颜色
		scaleRain.kdColor = re.getColor(R.color.rain_kedu_color);
		// 设置y轴长度
		scaleRain.yLength = height / 7 * 3;
		// 刻度间隔
		scaleRain.gapX = (width / 8 * 6 / 8 * 3);
		// 右侧距离
		if (scaleRain.scaleValues.length < 8) {
			// Integer division runs left to right: at width 1080, gapX = 1080/8=135, ×6=810,
			// /8=101, ×3=303. Fewer than 8 bars still reserve 8 gaps (2424 px); otherwise 303 px
			// per bar.
			scaleRain.right = scaleRain.gapX * 8;
		} else {
			scaleRain.right = scaleRain.gapX * scaleRain.scaleValues.length;
		}
		// 左侧距离distance
		scaleRain.lift = width / 8;

		// 对当前Linear进行宽度设置
		ViewGroup.LayoutParams l = rainLinear.getLayoutParams();
		// The container is as wide as the plot plus a left margin on each side (2424+2×135=2694 at
		// width 1080), so the horizontal scroll reaches the last bar.
		l.width = scaleRain.right + scaleRain.lift * 2;
		l.height = height;
		rainLinear.setLayoutParams(l);
	}

	// 折线图加载
	public void SetGeomark() {
		scaleHScroll.setVisibility(View.VISIBLE);
		// 对位置重新初始化
		scaleHScroll.scrollTo(0, 0);
		scaleScroll.scrollTo(0, 0);
		pinCharScroll.setVisibility(View.GONE);
		// 数值
		if (scaleValues != null) {
			// Copies as in SetRain; when scaleValues is still null the chart keeps its own arrays.
			scaleGeomark.scaleValues = scaleValues.clone();
			scaleGeomark.scaleNames = scaleNames.clone();
		}
		// 坐标轴颜色
		scaleGeomark.xyColor = re.getColor(R.color.rain_line_color);
		// 刻度文字颜色
		scaleGeomark.kdColor = re.getColor(R.color.rain_kedu_color);
		// 线条颜色
		scaleGeomark.lineColor = re.getColor(R.color.geomark_line_color);
		// 点动画已经开始数量
		scaleGeomark.count = 0;
		// 设置y轴长度
		scaleGeomark.yLength = height / 7 * 3;
		// 刻度间隔
		scaleGeomark.gapX = width / 8 * 6 / 8 * 3;
		// 右侧距离
		if (scaleGeomark.scaleValues.length < 8) {
			// Same width rule as the bar chart: at least 8 gaps, otherwise one gap per point.
			scaleGeomark.right = scaleGeomark.gapX * 8;
		} else {
			scaleGeomark.right = scaleGeomark.gapX * scaleGeomark.scaleValues.length;
		}
		// 左侧距离distance
		scaleGeomark.lift = width / 8;
		// Container width is the plot plus both side margins, so the whole line can be scrolled
		// into view.
		ViewGroup.LayoutParams l = geomarkLinear.getLayoutParams();
		l.width = scaleGeomark.right + scaleGeomark.lift * 2;
		l.height = height;
		geomarkLinear.setLayoutParams(l);
	}

	// 饼状图加载
	public void SetPinChart() {
		// The pie uses its own vertical scroller, so the horizontal one is hidden, and the pie
		// scroller is reset to its top.
		scaleHScroll.setVisibility(View.GONE);
		pinCharScroll.setVisibility(View.VISIBLE);
		pinCharScroll.scrollTo(0, 0);
		// 数值
		if (scaleValues != null) {
			// Copies as in SetRain; the chart's arrays stay as they were while scaleValues is
			// null.
			scalePinChart.scaleValues = scaleValues.clone();
			scalePinChart.scaleNames = scaleNames.clone();
		}
		// 动画结束点
		scalePinChart.mSweep = new float[scalePinChart.scaleNames.length];
		// 文字颜色
		scalePinChart.textColor = re.getColor(R.color.rain_kedu_color);
		// 饼状图高度
		scalePinChart.arcHeight = width / 3 * 2 + scalePinChart.top;
		// 饼状图宽度
		scalePinChart.arcWidth = width / 6 * 5;
		// 底部注释间隔距离
		scalePinChart.rectSpacing = width / 6 * 5 / 2;
		// 左侧距离
		scalePinChart.left = width / 6;
		// 按百分比
		scalePinChart.isCount = true;
		// 总数
		if (sum > 0) {
			// When the total is 0 (no data, or all values 0), 360 is used as the total instead.
			scalePinChart.sum = sum;
		} else {
			scalePinChart.sum = 360;
		}
		// 对当前Linear进行宽度设置
		ViewGroup.LayoutParams l = pinChartLinear.getLayoutParams();
		// The pie gets the full screen width; its height is the arc area plus 80 px of legend per
		// entry plus 30. For example, 5 entries add 400 px.
		l.width = width;
		l.height = scalePinChart.arcHeight + scalePinChart.top + scalePinChart.rectRadius
				+ scalePinChart.scaleValues.length * 80 + 30;
		pinChartLinear.setLayoutParams(l);
	}

	// 车品牌listAdapter
	class ScaleListAdapter extends BaseAdapter {
		/**
		 * Adapter over items; it shares the activity's fields rather than holding its own copy.
		 */
		private Context mContext;
		private LayoutInflater inflater;

		public ScaleListAdapter(Context context) {
			mContext = context;

			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts items only, so results skipped while parsing never appear as rows.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from items directly inside getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				// 列表条目view
				convertView = inflater.inflate(R.layout.scale_list_item, null);
			}

			// The row's views are looked up again on every call and stored in activity fields, so
			// those fields always refer to the last row drawn.
			scale_item_name = (TextView) convertView
					.findViewById(R.id.scale_item_name);
			scale_item_count = (TextView) convertView
					.findViewById(R.id.scale_item_count);

			try {
				itemJson = items.get(position);
				scale_item_name.setText(itemJson.getString("name"));
				// The count is shown as the raw "data" string from the reply.
				scale_item_count.setText(itemJson.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	/**
	 * Builds a wheel date picker in a dialog, preset to the date already on timeBtn; confirming
	 * writes the picked date back to that button only.
	 */
	public void popTimeMenu(final Button timeBtn) {
		LayoutInflater inflater = LayoutInflater.from(this);
		//时间选择菜单
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		//额外显示效果
		wheelMain.yearTitle = re.getString(R.string.renewal_year_title);
		wheelMain.monthTitle = re.getString(R.string.renewal_month_title);
		wheelMain.dayTitle = re.getString(R.string.renewal_day_title);
		wheelMain.hoursTitle = re.getString(R.string.renewal_hours_title);
		wheelMain.minuteTitle = re.getString(R.string.renewal_minute_title);
		//设置屏幕高度
		wheelMain.screenheight = screenInfo.getHeight();
		String timeStr = timeBtn.getText().toString();
		Calendar calendar = Calendar.getInstance();
		try {
			// If the button text fails to parse, the calendar stays at the current date and the
			// picker opens there.
			calendar.setTime(sdf.parse(timeStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		//设置显示时间
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle(re.getString(R.string.playback_choice_time_title))
				.setView(timepickerview)
				.setPositiveButton(
						re.getString(R.string.dialog_confirm_title),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// The wheel's text is parsed and reformatted with sdf, so the
									// button keeps the yyyy-MM-dd form that VerificationTime and
									// the request expect; if parsing fails the button keeps its
									// old date.
									timeBtn.setText(sdf.format(sdf.parse(wheelMain
											.getTime())));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

						})
				.setNegativeButton(re.getString(R.string.dialog_cancel_title),
						new DialogInterface.OnClickListener() {

							// Cancel leaves the button unchanged; the dialog closes on its own.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
}
