/*
 * Shared steps for the order tests, which import them statically. Nearly every action ends in
 * settle. It polls until the latest dialog is no longer a showing CustomProgressDialog, so a step
 * returns only once the reply to its request has come. Pickers are handled in two ways.
 * chooseDealer drives the real dealer screen and passes its result back with back. hand skips the
 * picker and builds the result intent from key-value pairs. Row helpers read the wrapped adapter
 * behind the list's header.
 */
package com.example.elecarsandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrabex.common.view.CustomProgressDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the order tests do on the order, send and storage screens. */
class OrderScreens {
	/** Waits until the request that the last step sent has had its reply (its progress dialog is gone). */
	static void settle() throws Exception {
		// Also true when no dialog has been shown, since null is not an instance of
		// CustomProgressDialog. A step that sends nothing therefore returns at once.
		AppHost.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof CustomProgressDialog) || !d.isShowing();
		});
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Looks the id up in the window's decor view, the same tree the Activity's own findViewById
	 * searches.
	 */
	static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Clicks the view and waits for the reply; returns the toast that followed, or null. */
	static String click(Activity a, int id) throws Exception {
		// Reset first so an older toast is not taken for this click's; null means the click raised
		// none.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		settle();
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Sets the list's date range, once its first load has come, and searches. */
	static void range(Activity list, String from, String to, int searchButton) throws Exception {
		// Settles first so the search below is not sent while the list's first load is still
		// pending.
		settle();
		type(list, R.id.startTimeBtn, from);
		type(list, R.id.endTimeBtn, to);
		click(list, searchButton);
	}

	static ListAdapter rows(Activity a, int listId) {
		// The ListView's adapter is a HeaderViewListAdapter. Rows come from the wrapped adapter,
		// whose positions count data rows only.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/** The texts of the list's row i (the views list_item_tv1, 2, 3 that it has). */
	static List<String> row(Activity a, int listId, int i) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// that are not laid out can be read too.
		View v = rows(a, listId).getView(i, null, (ListView) a.findViewById(listId));
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.list_item_tv1, R.id.list_item_tv2, R.id.list_item_tv3 }) {
			// A row layout may lack some of the three ids. Missing ones are skipped, so the
			// returned list can be shorter than three.
			if (v.findViewById(id) != null) {
				texts.add(((TextView) v.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	/** The status icon of the list's row i. */
	static int icon(Activity a, int listId, int i) {
		View v = rows(a, listId).getView(i, null, (ListView) a.findViewById(listId));
		// Returns the resource id the drawable was created from, so callers compare it with
		// R.drawable values.
		return shadowOf(((android.widget.ImageView) v.findViewById(R.id.list_item_iv1)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the list's row i and starts the screen it opens. */
	static Activity open(Activity list, int listId, int i) throws Exception {
		ListView lv = (ListView) list.findViewById(listId);
		// Passes i + 1 because ListView position 0 is the header view, while i counts data rows
		// from 0.
		lv.performItemClick(null, i + 1, 0);
		Activity detail = AppHost.next();
		settle();
		return detail;
	}

	/** Hands the screen that started the detail its result, as the platform does when the detail finishes. */
	static void back(Activity from, Activity detail) {
		// Passes the detail's result code and intent to the list's onActivityResult by hand,
		// because the finished detail's result is not delivered here by itself.
		shadowOf(from).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	/** Runs the dealer picker (BusiSelectActivity) that the screen started, takes its first row and hands it back. */
	static List<String> chooseDealer(Activity a, int linear) throws Exception {
		a.findViewById(linear).performClick();
		Activity busi = AppHost.next();
		settle();
		List<String> names = new ArrayList<String>();
		// Collects every row's texts before confirming, so the caller can check the whole list
		// that was offered.
		for (int i = 0; i < rows(busi, R.id.brandList).getCount(); i++) {
			names.addAll(row(busi, R.id.brandList, i));
		}
		busi.findViewById(R.id.type_confirm_btn).performClick();
		// The result must be handed back, or the form never learns the chosen dealer.
		back(a, busi);
		return names;
	}

	/** Hands the screen the result of a picker that another part serves (type or stock), with these extras. */
	static void hand(Activity a, int opener, String... extras) {
		a.findViewById(opener).performClick();
		// The started intent becomes the request, so the result matches it; the picker screen
		// itself never runs.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent data = new Intent();
		// extras alternate key and value. For example, "typeId","502","typeName","新日" puts
		// typeId=502 and typeName=新日. An odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}

	/** Picks the entry at pos in the status menu that the button opens. */
	static void status(Activity a, int button, int pos) {
		a.findViewById(button).performClick();
		// The status menu is a popup window. Its list is clicked at pos with no header offset,
		// unlike open.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.aListView)).performItemClick(null, pos, 0);
	}

	/** Answers the shown question dialog with its positive button. */
	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work the button posted before the caller checks the outcome.
		AppHost.idle(0);
	}
}
