/*
 * Checks dealer 1's sales statistics screen. open logs in, waits for the first load's "no data"
 * toast and sets the start date; CheckWorkTest.pick sets the date buttons, choose answers the type
 * picker that a filter label starts, and search taps search and waits for a condition. Results
 * appear as a table and as bar (RainAnimotion), line (Geomark) and pie (PinChart) charts, whose
 * fields are read directly. Native graphics mode lets shot really draw the charts into a bitmap.
 */
package com.example.elecarsandroid;

import static com.example.elecarsandroid.CheckWorkTest.pick;
import static com.example.elecarsandroid.CheckWorkTest.row;
import static com.example.elecarsandroid.CheckWorkTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.ralrabex.common.view.Geomark;
import com.ralrabex.common.view.PinChart;
import com.ralrabex.common.view.RainAnimotion;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sales statistics: counts by brand from the sold cars, the stock and the inbound records, in four views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleActivityTest {
	@Before
	public void setUp() throws Exception {
		// The server is not kept: these tests only read what the app shows.
		BackendServer.start();
	}

	@Test
	public void dealerCountsSalesByBrandInFourViews() throws Exception {
		ScaleActivity scale = open();
		ListView table = (ListView) scale.findViewById(R.id.scaleList);
		// Fixing the end date makes the range, and so the counts, known.
		pick(scale.findViewById(R.id.endTimeBtn), 2026, 1, 1);
		search(scale, () -> rows(table) == 1);
		// Two cars of brand 绿源 were sold in the range.
		assertEquals(Arrays.asList("绿源", "2"), row(table, 0));

		// Filtering by model LY-800 (typeId "503") leaves one sale.
		choose(scale, R.id.scale_model_tv, "1", "503", "LY-800");
		search(scale, () -> row(table, 0).get(1).equals("1"));
		scale.findViewById(R.id.rainBtn).performClick();
		RainAnimotion bars = (RainAnimotion) scale.findViewById(R.id.scaleRain);
		assertTrue(bars.isShown());
		assertArrayEquals(new String[] { "绿源" }, bars.scaleNames);
		shot(scale, "scale_bar");
		scale.findViewById(R.id.geomarkBtn).performClick();
		assertArrayEquals(new int[] { 1 }, ((Geomark) scale.findViewById(R.id.scaleGeomark)).scaleValues);
		shot(scale, "scale_line");
		scale.findViewById(R.id.pinChartBtn).performClick();
		PinChart pie = (PinChart) scale.findViewById(R.id.scalePinChart);
		assertTrue(pie.isShown());
		assertEquals(1, pie.sum);

		Button type = (Button) scale.findViewById(R.id.scale_type_btn);
		type.performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.aListView);
		// Position 1 of the type menu is 库存统计; a null row view is passed, since only the position
		// is used here.
		menu.performItemClick(null, 1, 1);
		assertEquals("库存统计", type.getText().toString());
		// In stock mode 绿源 counts five, and the pie is the view still shown, so the wait reads its
		// values.
		search(scale, () -> pie.scaleValues[0] == 5);
		assertEquals(Arrays.asList("绿源", "5"), row(table, 0));
		shot(scale, "scale_pie");
	}

	@Test
	public void reversedDatesAreRefusedAndAllClearsAFilter() throws Exception {
		ScaleActivity scale = open();
		ListView table = (ListView) scale.findViewById(R.id.scaleList);
		pick(scale.findViewById(R.id.endTimeBtn), 2026, 1, 1);
		pick(scale.findViewById(R.id.startTimeBtn), 2026, 1, 2);
		scale.findViewById(R.id.scale_search_btn).performClick();
		// A start after the end is refused with a toast, without any wait.
		assertEquals(scale.getString(R.string.playback_time_ts1), ShadowToast.getTextOfLatestToast());

		pick(scale.findViewById(R.id.startTimeBtn), 2025, 12, 1);
		// 新日 has no sales in the range, so the search ends with scale_select_ts and an empty
		// table.
		choose(scale, R.id.scale_brand_tv, "2", "502", "新日");
		ShadowToast.reset();
		search(scale, () -> ShadowToast.getLatestToast() != null);
		assertEquals(scale.getString(R.string.scale_select_ts), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(table));
		// A typeId of "-1" leaves the label unchanged, while "-2" resets it to the brand title,
		// which clears that filter.
		choose(scale, R.id.scale_brand_tv, "2", "-1", "-1");
		assertEquals("新日", ((TextView) scale.findViewById(R.id.scale_brand_tv)).getText().toString());
		choose(scale, R.id.scale_brand_tv, "2", "-2", "全部");
		assertEquals(scale.getString(R.string.scale_brand_titile), ((TextView) scale.findViewById(R.id.scale_brand_tv)).getText().toString());
		search(scale, () -> rows(table) == 1);
		assertEquals(Arrays.asList("绿源", "2"), row(table, 0));
	}

	/** Dealer 1's statistics page, its first load (the last month: no sales) done, from 2025-12-01 on. */
	private static ScaleActivity open() throws Exception {
		MainActivity main = AppHost.login("13800000001");
		ScaleActivity scale = (ScaleActivity) AppHost.page(main, R.id.left_menu_scale_rb);
		// The first load covers a range with no sales, so it ends with the scale_select_ts toast.
		AppHost.waitFor(() -> scale.getString(R.string.scale_select_ts).equals(ShadowToast.getTextOfLatestToast()));
		pick(scale.findViewById(R.id.startTimeBtn), 2025, 12, 1);
		return scale;
	}

	private static void search(ScaleActivity scale, java.util.concurrent.Callable<Boolean> done) throws Exception {
		scale.findViewById(R.id.scale_search_btn).performClick();
		AppHost.waitFor(done);
	}

	/** Lays the chart out and lets it draw its animation through (drawing must not fail), then saves a picture. */
	private static void shot(ScaleActivity scale, String name) throws Exception {
		// Running the looper 100 ms lets the screen lay out before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = scale.getWindow().getDecorView();
		Bitmap scratch = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Forty draws step the chart's animation through its frames, so a failure in any frame
		// shows up here.
		for (int frame = 0; frame < 40; frame++) {
			root.draw(new Canvas(scratch));
		}
		AppHost.screenshot(scale, name);
	}

	/** Taps the label and hands back what the type picker (asked for type) returns. */
	private static void choose(ScaleActivity scale, int label, String type, String typeId, String typeName) {
		scale.findViewById(label).performClick();
		Intent picker = shadowOf(scale).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The picker is told which type list to show and that it was opened from the statistics
		// screen.
		assertEquals(Arrays.asList(type, "scale"), Arrays.asList(picker.getStringExtra("type"), picker.getStringExtra("selectType")));
		shadowOf(scale).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("typeId", typeId).putExtra("typeName", typeName));
	}
}
