/*
 * Drives the goods page's selling tab through Robolectric against a backend started before every
 * test, checking both the toast each submit shows and the rows the server's store ends up holding.
 * Each test logs in, fills the form with AppHost.type, and answers every activity the screen
 * starts (stock picker, scanner, camera, gallery, crop) by handing a result straight back through
 * receiveResult. The helpers submit, pickStock and photo each wrap one click-then-answer sequence.
 * The tests read server.store directly to confirm effects, and they also write to it to force a
 * refusal.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.AppHost.type;
import static backend.Store.find;
import static com.example.elecarsandroid.GoodsScreens.row;
import static com.example.elecarsandroid.GoodsScreens.rows;
import static com.example.elecarsandroid.GoodsScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The goods page's selling tab: a car from stock with its parts, GPS device and photos; a device alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellCartTest {
	/**
	 * Set in setUp before any login, since every screen talks to it; carCarSaleRefusals and the
	 * sale test also read and change its store directly.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		// Clears toasts left by an earlier test, so the first waitFor in submit cannot end on a
		// stale message.
		ShadowToast.reset();
		// Puts external storage in the mounted state before any screen opens, for the photo flows
		// the tests drive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(CaptureActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Submits and waits for the reply's (or the form's) message. */
	private static String submit(Activity screen, int button) throws Exception {
		// Without this reset, a toast from the previous submit would end the wait at once and be
		// returned as this click's reply.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// Polls because the reply may arrive from a background request after performClick returns,
		// whether it comes from the server or from form checks made before any request.
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the screen what the stock picker puts for the stock row. */
	private static void pickStock(SellCartActivity sell, String brandId, String brand, String typeId, String model,
			String colorId, String color, String configId, String config) throws Exception {
		// The click must start the picker first; started(sell) then returns that request so the
		// result can be sent back to it.
		sell.findViewById(R.id.sell_stock_btn).performClick();
		IntentForResult picker = started(sell);
		assertEquals(SendSelectStockActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The reply is one JSON string under "stockStr" with count fixed at "1". For example,
		// pickStock(sell, "501", "绿源", "504", ...) hands back {"carBrand":"绿源", ...,
		// "brandId":"501", "typeId":"504", ..., "count":"1"}.
		shadowOf(sell).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("stockStr",
				new JSONObject().put("carBrand", brand).put("carType", model).put("carColor", color).put("configName", config)
						.put("brandId", brandId).put("typeId", typeId).put("colorId", colorId).put("configId", configId)
						.put("count", "1").toString()));
	}

	/** Takes a photo with the camera (or picks it from the gallery), crops it, and waits for its upload. */
	private static Bitmap photo(SellCartActivity sell, int imageView, boolean camera, int width, int lookView)
			throws Exception {
		sell.findViewById(imageView).performClick();
		// The image click opens a popup window, and its content holds both source buttons; camera
		// selects the capture button, otherwise the gallery one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(camera ? R.id.head_photo_btn : R.id.head_native_btn).performClick();
		IntentForResult source = started(sell);
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, source.intent.getAction());
		// A camera capture returns no data, while a gallery pick returns the URI served by the
		// provider registered in setUp; either way the screen goes on to start a crop.
		shadowOf(sell).receiveResult(source.intent, Activity.RESULT_OK,
				camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = started(sell);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result is a square width by width bitmap filled blue. The width is what later
		// tells the car photo (30) apart from the licence photo (50) once both are on the server.
		Bitmap picture = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		shadowOf(sell).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		final View look = sell.findViewById(lookView);
		// The look view only turns visible once the photo has been handled, so waiting for it
		// keeps the submit from racing the upload.
		AppHost.waitFor(() -> look.getVisibility() == View.VISIBLE);
		return picture;
	}

	/**
	 * Fetches an uploaded image from the URL stored on the server and returns its decoded pixel
	 * width; a response that cannot be decoded makes decodeStream return null and fails the test.
	 */
	private static int width(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		int width = BitmapFactory.decodeStream(in).getWidth();
		in.close();
		return width;
	}

	@Test
	public void sellCarFromStockWithDeviceAndPhotos() throws Exception {
		MainActivity main = AppHost.login("13800000003");
		// The sold list page is opened before the sale so that, at the end, it can be checked for
		// the refreshed row.
		GoodsCarListActivity sold = (GoodsCarListActivity) AppHost.page(main, R.id.left_menu_goods_rb);
		SellCartActivity sell = (SellCartActivity) AppHost.tab(main, R.id.shangpin_btn4);
		type(sell, R.id.sell_mobile_et, "13900000301");
		type(sell, R.id.sell_name_et, "赵六");
		type(sell, R.id.sell_address_et, "城南路3号");
		pickStock(sell, "501", "绿源", "504", "LY-600", "506", "黑色", "512", "60V32Ah");
		type(sell, R.id.sell_cartNum_et, "A00301");
		sell.findViewById(R.id.djNum_code_btn).performClick();
		IntentForResult scan = started(sell);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(sell).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DJ0301"));
		type(sell, R.id.sell_cjNum_et, "CJ0301");
		type(sell, R.id.sell_carDev_imei_et, "860000000000104");
		type(sell, R.id.sell_carDev_sim_et, "14500000104");
		Bitmap car = photo(sell, R.id.sell_car_iv, true, 30, R.id.sell_car_look_iv);
		photo(sell, R.id.sell_license_iv, false, 50, R.id.sell_license_look_iv);

		// Tapping the look view opens a preview of the same Bitmap instance the crop returned;
		// assertSame checks identity, not just equal pixels.
		sell.findViewById(R.id.sell_car_look_iv).performClick();
		ImagePreviewActivity preview = (ImagePreviewActivity) AppHost.next();
		assertSame(car, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap());

		assertEquals(sell.getString(R.string.goods_card_save_success_title), submit(sell, R.id.sell_car_submit_btn));
		// Finds the stored sale by the car number typed above.
		JSONObject sale = find(server.store.table("cars"), "carNum", "A00301");
		assertEquals("DJ0301", sale.getString("partA"));
		// The typed IMEI is matched to the server device whose devId is 104.
		assertEquals("104", sale.getString("devId"));
		assertEquals(30, width(sale.getString("selfPic")));
		assertEquals(50, width(sale.getString("drivingLicense")));
		// The expected partAA is today plus 24 months. partAA is a millisecond timestamp string,
		// so both sides are formatted to the day to ignore time of day.
		Calendar warranty = Calendar.getInstance();
		warranty.add(Calendar.MONTH, 24); // the producer's motor period (GuaranteeActivity's partB)
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(warranty.getTime()), day.format(Long.parseLong(sale.getString("partAA"))));
		// One car left stock row 602 and one card was used, so both counts go from 20, as
		// SendOrderTest's STOCK shows for row 602, down to 19.
		assertEquals("19", find(server.store.table("stock"), "id", "602").getString("count"));
		assertEquals("19", server.store.user("3").getString("cardCount"));
		assertEquals("13900000301", find(server.store.devices, "devId", "104").getString("cusMobile"));

		final ListView list = (ListView) sold.findViewById(R.id.carsList);
		// The sold list refreshes on its own, so the test waits until it shows exactly one row,
		// which must carry the device IMEI.
		AppHost.waitFor(() -> rows(list) == 1);
		assertTrue(AppHost.texts(row(list, 0)).contains("860000000000104"));
		// A successful sale clears the form, starting with the buyer's mobile.
		assertEquals("", ((EditText) sell.findViewById(R.id.sell_mobile_et)).getText().toString());
	}

	@Test
	public void carSaleRefusals() throws Exception {
		// User 13800000001 is used, and its IMEI ending 101 is taken later to trigger the repeat
		// refusal.
		SellCartActivity sell = (SellCartActivity) AppHost.tab(AppHost.login("13800000001"), R.id.shangpin_btn4);
		type(sell, R.id.sell_mobile_et, "1390000");
		assertEquals(sell.getString(R.string.share_mobile_ts), submit(sell, R.id.sell_car_submit_btn));

		type(sell, R.id.sell_mobile_et, "13900000401");
		type(sell, R.id.sell_name_et, "钱七");
		// The brand picker is started with type "2" and answers with a brand only, so the submit
		// stops on the missing model.
		sell.findViewById(R.id.sell_brand_linear).performClick();
		IntentForResult types = started(sell);
		assertEquals("2", types.intent.getStringExtra("type"));
		shadowOf(sell).receiveResult(types.intent, Activity.RESULT_OK,
				new Intent().putExtra("typeId", "501").putExtra("typeName", "绿源"));
		assertEquals(sell.getString(R.string.guarantee_please_title) + sell.getString(R.string.type_select_model_title),
				submit(sell, R.id.sell_car_submit_btn));

		pickStock(sell, "501", "绿源", "503", "LY-800", "505", "白色", "511", "48V20Ah");
		type(sell, R.id.sell_cartNum_et, "A00401");
		// The DJ number is typed into its field here rather than scanned.
		type(sell, R.id.sell_djNum_et, "DJ0401");
		type(sell, R.id.sell_cjNum_et, "CJ0401");
		type(sell, R.id.sell_carDev_imei_et, "860000000000101");
		type(sell, R.id.sell_carDev_sim_et, "14500000401");
		// The first IMEI belongs to an already sold device, so it is refused as a repeat; an
		// unknown IMEI gets the not-found message instead.
		assertEquals(sell.getString(R.string.sell_dev_repeat_title), submit(sell, R.id.sell_car_submit_btn));
		type(sell, R.id.sell_carDev_imei_et, "860000000000999");
		assertEquals(sell.getString(R.string.sell_dev_not_title), submit(sell, R.id.sell_car_submit_btn));

		sell.findViewById(R.id.sellIsDevCb).performClick(); // no GPS device
		// With the device off, emptying stock row 601 makes the submit fail on stock. At 182 the
		// stock is still empty, yet the zero card count is reported, so the card check comes
		// first.
		find(server.store.table("stock"), "id", "601").put("count", "0");
		assertEquals(sell.getString(R.string.stock_sendOrder_failure), submit(sell, R.id.sell_car_submit_btn));
		server.store.user("1").put("cardCount", "0");
		assertEquals(sell.getString(R.string.send_request_not_card_ts), submit(sell, R.id.sell_car_submit_btn));
		// None of the refusals stored a sale; the cars table still holds exactly three rows.
		assertEquals(3, server.store.table("cars").length());

		// a phone without a crop app: the picked photo gets a message
		sell.findViewById(R.id.sell_car_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.head_native_btn).performClick();
		IntentForResult pick = started(sell);
		// From here on, Robolectric refuses to start an activity nothing resolves, so the crop
		// request after the pick fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(sell).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The message is read without waiting, because the failed crop is reported straight away
		// from inside receiveResult.
		assertEquals(sell.getString(R.string.sell_upload_image_failure_ts), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sellDeviceAlone() throws Exception {
		MainActivity main = AppHost.login("13800000003");
		// The devices tab is opened first and settled on its single row with the pre-sale status
		// text, so the later refresh can be seen.
		GoodsListActivity devices = (GoodsListActivity) AppHost.tab(main, R.id.shangpin_btn2);
		final ListView list = (ListView) devices.findViewById(R.id.goodsList);
		AppHost.waitFor(() -> rows(list) == 1 && AppHost.texts(row(list, 0)).contains("未激活"));
		SellCartActivity sell = (SellCartActivity) AppHost.tab(main, R.id.shangpin_btn4);
		// Switches the tab to the device-only form, which has its own fields and submit button.
		sell.findViewById(R.id.sell_dev_btn).performClick();
		type(sell, R.id.sell_dev_mobile_et, "13900000501");
		type(sell, R.id.sell_dev_name_et, "孙八");
		type(sell, R.id.sell_dev_address_et, "城北路5号");
		type(sell, R.id.sell_dev_imei_et, "860000000000104");
		type(sell, R.id.sell_dev_sim_et, "14500000501");
		assertEquals(sell.getString(R.string.sell_dev_save_success_title), submit(sell, R.id.sell_dev_submit_btn));
		JSONObject dev = find(server.store.devices, "devId", "104");
		assertEquals("13900000501", dev.getString("cusMobile"));
		// A device sold alone gets status "1" and the buyer's mobile, and the devices tab row
		// refreshes to show that mobile.
		assertEquals("1", dev.getString("status"));
		AppHost.waitFor(() -> AppHost.texts(row(list, 0)).contains("13900000501"));

		type(sell, R.id.sell_dev_mobile_et, "13900000502");
		type(sell, R.id.sell_dev_imei_et, "860000000000104");
		type(sell, R.id.sell_dev_sim_et, "14500000502");
		// Selling the same IMEI again is refused as a repeat, and an unknown IMEI is refused as
		// not found, the same rules as the car form's device part.
		assertEquals(sell.getString(R.string.sell_dev_repeat_title), submit(sell, R.id.sell_dev_submit_btn));
		type(sell, R.id.sell_dev_imei_et, "860000000000999");
		assertEquals(sell.getString(R.string.sell_dev_not_title), submit(sell, R.id.sell_dev_submit_btn));
	}
}
