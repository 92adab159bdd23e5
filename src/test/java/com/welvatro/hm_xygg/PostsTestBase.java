/*
 * Helpers shared by the post tests under Robolectric. They find a tab's fragment by its class-name
 * tag, force list and grid layouts so rows exist as child views, read or click views inside those
 * rows, and wait for toasts, alert or button dialogs and adapter counts. The toasts field carries
 * the toast count from one waitToast to the next, so each wait needs a toast newer than the last
 * one it consumed. addPhoto drives the add-photo flow from start to end: it clicks the add cell,
 * picks the camera item, writes a JPEG to the capture output and feeds the result back.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.activity.TabActivity;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the post tests: rows of lists, dialogs, toasts, another device's requests, the camera. */
public abstract class PostsTestBase extends AppTestBase {

	/**
	 * The cast is unchecked because the fragment manager returns a plain Fragment. This works only
	 * for fragments added with their class name as tag, and gives null when there is none.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(TabActivity tab, Class<T> c) {
		return (T) tab.getSupportFragmentManager().findFragmentByTag(c.getName());
	}

	/** Lays the list out tall enough to hold every row, and returns the row at position. */
	static View row(ListView list, int position) {
		// An exact 480 by 20000 measure makes the ListView create a child for every row, not only
		// the rows that fit a small screen. With no measure and layout it would have no children
		// at all.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// Children are indexed from the first visible position. For example, first visible 2 and
		// position 5 give child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(View row, int id) {
		View v = row.findViewById(id);
		// The assertion makes a missing id fail with a clear message rather than a
		// NullPointerException on the click.
		assertNotNull(v);
		v.performClick();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row whose content is the given text. */
	static View rowOf(ListView list, String content) {
		// Each pass lays the list out again through row. Rows with no content view are skipped,
		// and contentEquals compares against the CharSequence that getText returns.
		for (int i = 0; i < list.getCount(); i++) {
			View r = row(list, i);
			TextView t = r.findViewById(R.id.content);
			if (t != null && content.contentEquals(t.getText()))
				return r;
		}
		throw new AssertionError("no row with " + content);
	}

	/**
	 * Number of toasts already consumed by the last successful waitToast; it starts at 0.
	 */
	private int toasts;

	/** Waits for a new toast (one shown since the last wait) with the text. */
	void waitToast(String text) {
		// Both checks are needed: the count skips toasts a previous wait already used, and the
		// text check only looks at the latest toast. For example, with toasts at 2, a third toast
		// with the text passes and toasts becomes 3.
		waitUntil("toast " + text, () -> ShadowToast.shownToastCount() > toasts
				&& text.equals(ShadowToast.getTextOfLatestToast()));
		toasts = ShadowToast.shownToastCount();
	}

	/** Waits for a text dialog (or button dialog) showing the message. */
	void waitDialog(String text) {
		waitUntil("dialog " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The latest AlertDialog is tried first; String.valueOf avoids a NullPointerException
			// when it has no message.
			if (d != null && d.isShowing() && text.contentEquals(String.valueOf(shadowOf(d).getMessage())))
				return true;
			// Otherwise the latest dialog of any kind must be a showing HemaButtonDialog. Its text
			// lives in views, so its decor view tree is searched.
			android.app.Dialog h = ShadowDialog.getLatestDialog();
			return h instanceof HemaButtonDialog && h.isShowing() && shows(h.getWindow().getDecorView(), text);
		});
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals the string.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static PopupWindow menu() {
		// The most recent popup window tracked by the application's shadow, or null if none has
		// been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	void waitCount(ListView list, int count) {
		// The adapter may still be null before the data loads.
		waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}


	JSONObject blog(String token, String id) throws Exception {
		// On success this returns the first element of the infor array. On failure it returns the
		// whole response, so the caller can inspect why.
		JSONObject o = new JSONObject(post("blog_get", "token=" + token + "&id=" + id));
		return o.getBoolean("success") ? o.getJSONArray("infor").getJSONObject(0) : o;
	}

	/** Adds a picture as the user does: the grid's add cell, "拍照", and a photo the camera writes to its output file. */
	void addPhoto(Activity activity) throws Exception {
		GridView grid = activity.findViewById(R.id.gridview);
		// Cells are counted before the add, and the last cell is the add cell clicked below.
		int cells = grid.getAdapter().getCount();
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		grid.getChildAt(cells - 1).findViewById(R.id.button).performClick();
		// The first item of the choice dialog is the camera option the method comment names.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT is the file Uri the screen expects the camera to fill, so the test writes
		// the image there itself.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// try-with-resources closes the stream, so the file is complete before the result is
		// delivered.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The data intent is null because the picture travels through the output file, not the
		// result.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		// One extra cell shows the picture was added.
		waitUntil("the picture", () -> grid.getAdapter().getCount() == cells + 1);
	}
}
