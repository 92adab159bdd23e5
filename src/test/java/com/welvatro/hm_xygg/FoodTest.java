/*
 * Checks the canteen screens: today's dish and tomorrow's preview, ordering and paying, the
 * almanac of past dishes, reviews, contributions with photos, and sharing. openToday, startToday,
 * openAlmanac and openOrders walk the app from the main tabs to each screen through next, which
 * takes started activities in order. text, row and dialogText read what a screen shows, and status
 * reads a bill's state back from the backend. addPhoto plays the camera: it writes a picture where
 * the app asked and delivers the result. startedForResult and status take the test as a parameter,
 * so other test classes can call them too.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_xygg.activity.AlbumActivity;
import com.welvatro.hm_xygg.activity.BusinessActivity;
import com.welvatro.hm_xygg.activity.DelicaciesActivity;
import com.welvatro.hm_xygg.activity.DetailActivity;
import com.welvatro.hm_xygg.activity.DoJudgeActivity;
import com.welvatro.hm_xygg.activity.ForeNoticeActivity;
import com.welvatro.hm_xygg.activity.GGGShowActivity;
import com.welvatro.hm_xygg.activity.JudgeActivity;
import com.welvatro.hm_xygg.activity.MyOrderActivity;
import com.welvatro.hm_xygg.activity.PayOrderActivity;
import com.welvatro.hm_xygg.activity.ShareActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.activity.SubmitOrderActivity;
import com.welvatro.hm_xygg.activity.TabActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's food, ordering and paying, the almanac, reviews, contributions and sharing. */
public class FoodTest extends AppTestBase {

	/** Tab "校园服务" → 呱呱购 → logo → today's offer, loaded. */
	private BusinessActivity openToday() {
		// Logs in as the first test account, then opens today's offer.
		return openToday(loginAs("13800000001"));
	}

	private BusinessActivity openToday(TabActivity tab) {
		BusinessActivity today = startToday(tab);
		// The dish counts as loaded once info_img has a click listener.
		waitUntil("today's dish", () -> today.findViewById(R.id.info_img).hasOnClickListeners());
		return today;
	}

	/** Tab "校园服务" → 呱呱购 → logo → today's offer, still loading. */
	private BusinessActivity startToday(TabActivity tab) {
		((RadioButton) tab.findViewById(R.id.radiobutton2)).setChecked(true);
		// The services tab's content is built when the tab is selected, so the ggg view is awaited
		// before clicking it.
		waitUntil("the services tab", () -> tab.findViewById(R.id.ggg) != null);
		click(tab, R.id.ggg);
		// The logo passes through GGGShowActivity, which then starts BusinessActivity; both starts
		// are taken in that order.
		next(GGGShowActivity.class);
		return next(BusinessActivity.class);
	}

	/** Today → date bar → 呱呱年鉴, loaded. */
	private DelicaciesActivity openAlmanac(TabActivity tab) {
		click(openToday(tab), R.id.bottom_date_rl);
		DelicaciesActivity almanac = next(DelicaciesActivity.class);
		ListView list = almanac.findViewById(R.id.delicacies_listview);
		// The almanac counts as loaded once its adapter holds at least one row.
		waitUntil("the almanac", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return almanac;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Builds a new view for the position from the adapter, whether or not it is on screen;
		// clicks on it run the listeners the adapter set.
		return list.getAdapter().getView(position, null, list);
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when there is no dialog or the latest one is no longer showing; a dialog with no
		// message gives the text "null".
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The next activity started for a result with this request code (earlier starts are passed over). */
	static ShadowActivity.IntentForResult startedForResult(AppTestBase test, Activity a, int requestCode) {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Starts with other request codes are taken from the queue and dropped while waiting.
		test.waitUntil("a start for result " + requestCode, () -> (next[0] = shadowOf(a)
				.getNextStartedActivityForResult()) != null && next[0].requestCode == requestCode);
		return next[0];
	}

	/** The status of my bill of this id as the backend lists it (BILL_LIST), null when it is gone. */
	static String status(AppTestBase test, String keytype, String id) throws Exception {
		String token = XYGGApplication.getInstance().getLoginUser().getToken();
		// Matches "id":"<id>", then, with no closing brace between, "status":"<digit>". Example:
		// {"id":"336",...,"status":"4"} gives "4"; a status of two digits or a bill not listed
		// gives null.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":\"" + id + "\"[^}]*\"status\":\"(\\d)\"")
				.matcher(test.post("bill_list", "token=" + token + "&keytype=" + keytype + "&page=0"));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void todaysOfferAndTomorrowsPreview() {
		BusinessActivity today = openToday();
		android.support.v4.view.ViewPager pictures = today.findViewById(R.id.viewpager);
		// Two pictures in the pager; tapping the first one's food image opens the album with both
		// image addresses.
		assertEquals(2, pictures.getAdapter().getCount());
		waitUntil("the first picture", () -> pictures.getChildCount() > 0);
		assertEquals("今日限量50份", ((TextView) pictures.getChildAt(0).findViewById(R.id.content2)).getText().toString());
		pictures.getChildAt(0).findViewById(R.id.food_img).performClick();
		assertEquals(2, next(AlbumActivity.class).getIntent().getStringArrayExtra("imgs").length);
		click(today, R.id.info_img);
		assertEquals("红烧牛肉饭", text(today, R.id.detail_food_name));
		assertEquals("12.00元/份", text(today, R.id.detail_food_price));
		// Tomorrow's preview sits below today's details; tapping it opens ForeNoticeActivity,
		// whose dish counts as loaded once info_img has a listener.
		assertTrue(text(today, R.id.forenotice_title).startsWith("明日("));
		assertEquals("香辣鸡腿饭", text(today, R.id.forenotice_food_name));
		assertTrue(today.findViewById(R.id.btn_shopcart).isEnabled());

		click(today, R.id.detail_rl_down);
		ForeNoticeActivity preview = next(ForeNoticeActivity.class);
		waitUntil("tomorrow's dish", () -> preview.findViewById(R.id.info_img).hasOnClickListeners());
		click(preview, R.id.info_img);
		assertEquals("香辣鸡腿饭", text(preview, R.id.food_name));
		assertEquals("10.00元/份", text(preview, R.id.food_price));
	}

	@Test
	public void orderTodaysDishAndPayStaysUnpaid() throws Exception {
		click(openToday(), R.id.btn_shopcart);
		SubmitOrderActivity form = next(SubmitOrderActivity.class);
		assertEquals("红烧牛肉饭", text(form, R.id.textview_0));
		// textview_6 raises the count from 1 to 2, so at 12.00 a portion the total reads 24.0.
		click(form, R.id.textview_6);
		assertEquals("24.0", text(form, R.id.textview_7));
		((EditText) form.findViewById(R.id.edittext)).setText("7号楼301 大份");
		click(form, R.id.button);
		PayOrderActivity pay = next(PayOrderActivity.class);
		assertEquals("24.00", text(pay, R.id.textview_1));
		// Keeps only the digits of the order number, then drops the first 14, the time part,
		// leaving the bill id; example: 14 time digits followed by 57 give "57".
		String billId = text(pay, R.id.textview_0).replaceAll("\\D", "").substring(14); // order_no = time + id

		click(pay, R.id.textview_2);
		// The payment service answers that it is unavailable; the pay screen stays open and the
		// backend lists the bill with status "0".
		waitUntil("the payment's answer", () -> "支付服务不可用，未支付".equals(dialogText()));
		assertFalse(pay.isFinishing());
		assertEquals("0", status(this, "2", billId));
	}

	@Test
	public void orderFormChecksCountAndAddress() {
		click(openToday(), R.id.btn_shopcart);
		SubmitOrderActivity form = next(SubmitOrderActivity.class);
		// textview_4 lowers the count; at 1 it shows a toast instead and the count stays 1.
		click(form, R.id.textview_4);
		assertEquals("至少购买一件商品", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(form, R.id.textview_5));
		((EditText) form.findViewById(R.id.edittext)).setText("   ");
		click(form, R.id.button);
		assertEquals("请填写货品规格、收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void almanacOpensADish() {
		ListView list = openAlmanac(loginAs("13800000001")).findViewById(R.id.delicacies_listview);
		// Three rows: today, a sold-out dish and an older dish; tapping the sold-out row starts
		// nothing.
		assertEquals(3, list.getAdapter().getCount());
		View today = row(list, 0), soldOut = row(list, 1), older = row(list, 2);
		assertEquals("今天", ((TextView) today.findViewById(R.id.week_day)).getText().toString());
		assertEquals("番茄鸡蛋面", ((TextView) soldOut.findViewById(R.id.introduction)).getText().toString());
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.soldout_rl).getVisibility());
		soldOut.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		older.performClick();
		DetailActivity dish = next(DetailActivity.class);
		waitUntil("the dish", () -> dish.findViewById(R.id.info_img).hasOnClickListeners());
		// The older dish's title shows its two reviews, and its order button is disabled.
		assertEquals("2评论", text(dish, R.id.button_title_right));
		assertFalse(dish.findViewById(R.id.btn_shopcart).isEnabled());
		click(dish, R.id.info_img);
		assertEquals("鱼香肉丝饭", text(dish, R.id.detail_food_name));
	}

	@Test
	public void readFoodReviews() {
		row(openAlmanac(loginAs("13800000001")).findViewById(R.id.delicacies_listview), 2).performClick();
		DetailActivity dish = next(DetailActivity.class);
		waitUntil("the dish", () -> dish.findViewById(R.id.info_img).hasOnClickListeners());
		click(dish, R.id.button_title_right);
		JudgeActivity reviews = next(JudgeActivity.class);
		ListView list = reviews.findViewById(R.id.judge_listview);
		waitUntil("the reviews", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		// The dish's two reviews load; the first one's photo opens the large-image screen.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("肉丝很嫩，汤汁下饭。", ((TextView) first.findViewById(R.id.judge_content)).getText().toString());
		first.findViewById(R.id.judge_img1).performClick();
		next(ShowLargeImageActivity.class);
	}

	@Test
	public void contributeADishWithAPhotoAndReviewAReceivedOrder() throws Exception {
		TabActivity tab = loginAs("13800000001");
		click(openAlmanac(tab), R.id.button_title_right);
		DoJudgeActivity contribute = next(DoJudgeActivity.class);
		// The same DoJudgeActivity serves as contribution form and review form; the title tells
		// which one was opened.
		assertEquals("投稿", text(contribute, R.id.text_title));
		click(contribute, R.id.button_title_right);
		assertEquals("请输入内容", dialogText());
		((EditText) contribute.findViewById(R.id.edittext)).setText("新菜：糖醋里脊");
		addPhoto(contribute);
		click(contribute, R.id.button_title_right);
		waitUntil("the contribution", contribute::isFinishing);
		assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
		// Contributions are listed under food_id=0; the new one must carry its text and a count of
		// one image.
		String contributions = post("judge_list", "food_id=0&page=0");
		assertTrue(contributions.contains("新菜：糖醋里脊") && contributions.contains("\"img_count\":\"1\""));

		ListView food = openOrders(tab, 0);
		View received = row(food, 0); // bill 336, 鱼香肉丝饭, received
		assertEquals("评价", ((TextView) received.findViewById(R.id.operate)).getText().toString());
		received.findViewById(R.id.operate).performClick();
		DoJudgeActivity review = next(DoJudgeActivity.class);
		assertEquals("评价", text(review, R.id.text_title));
		((EditText) review.findViewById(R.id.edittext)).setText("两份都吃完了");
		click(review, R.id.button_title_right);
		waitUntil("the review", review::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Bill 336 moves to status "4" once its review is sent, and the review is listed under
		// that bill's dish, 304.
		assertEquals("4", status(this, "2", "336"));
		assertTrue(post("judge_list", "food_id=304&page=0").contains("两份都吃完了"));
	}

	/** A review may carry four photos; the reviews list shows it with its first three. */
	@Test
	public void reviewWithFourPhotosIsListed() throws Exception {
		TabActivity tab = loginAs("13800000001");
		row(openOrders(tab, 0), 0).findViewById(R.id.operate).performClick(); // bill 336, 鱼香肉丝饭, received
		DoJudgeActivity review = next(DoJudgeActivity.class);
		((EditText) review.findViewById(R.id.edittext)).setText("四张图");
		// Four photos are added to one review, and the backend must report all four.
		for (int i = 0; i < 4; i++)
			addPhoto(review);
		click(review, R.id.button_title_right);
		waitUntil("the review", review::isFinishing);
		assertTrue(post("judge_list", "food_id=304&page=0").contains("\"img_count\":\"4\""));

		row(openAlmanac(tab).findViewById(R.id.delicacies_listview), 2).performClick();
		DetailActivity dish = next(DetailActivity.class);
		waitUntil("the dish", () -> dish.findViewById(R.id.info_img).hasOnClickListeners());
		click(dish, R.id.button_title_right);
		ListView list = next(JudgeActivity.class).findViewById(R.id.judge_listview);
		// Three reviews: the two seeded and the one just sent, which comes first; its third image
		// view is shown.
		waitUntil("the reviews", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View mine = row(list, 0); // newest first
		assertEquals("四张图", ((TextView) mine.findViewById(R.id.judge_content)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.judge_img3).getVisibility());
	}

	/** Tab "我的" → 订单 → the page of the given tab (0 food, 1 goods), loaded. */
	ListView openOrders(TabActivity tab, int page) {
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		// The mine tab's content is built on selection, so rl_order is awaited before it is
		// clicked.
		waitUntil("the mine tab", () -> tab.findViewById(R.id.rl_order) != null);
		click(tab, R.id.rl_order);
		MyOrderActivity orders = next(MyOrderActivity.class);
		android.support.v4.view.ViewPager pager = orders.findViewById(R.id.viewpager);
		// Both order pages must exist; for the goods page rbt2 is selected before its list is
		// read.
		waitUntil("the order pages", () -> pager.getChildCount() == 2);
		if (page == 1)
			click(orders, R.id.rbt2);
		ListView list = pager.getChildAt(page).findViewById(R.id.listview);
		waitUntil("the orders", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return list;
	}

	@Test
	public void shareADish() {
		BusinessActivity today = openToday();
		click(today, R.id.btn_share);
		// Option 0 starts a chooser whose send intent ends with the share link for keytype 3 and
		// id 301; option 1 opens ShareActivity showing the same link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(today).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/plugins/share/sdk.php?keytype=3&id=301"));

		click(today, R.id.btn_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShareActivity other = next(ShareActivity.class);
		assertTrue(text(other, R.id.textview).endsWith("share/sdk.php?keytype=3&id=301"));
	}

	/** On a day the canteen has nothing on offer, share does nothing. */
	@Test
	public void shareOnADayWithoutOffer() throws Exception {
		// Reseeds with the canteen's open flag set to 0; the page then shows its closed view, and
		// share opens no dialog.
		reseed("\"business\": {\"open\": \"1\"}", "\"business\": {\"open\": \"0\"}");
		BusinessActivity today = startToday(loginAs("13800000001"));
		waitUntil("closed today", () -> today.findViewById(R.id.feiyingye).getVisibility() == View.VISIBLE);
		click(today, R.id.btn_share);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Share, tapped while the dish still loads (the network stalls, then drops), is ignored. */
	@Test
	public void shareTappedWhileTheDishLoads() throws Exception {
		DelicaciesActivity almanac = openAlmanac(loginAs("13800000001"));
		// A server socket that never accepts, with a backlog of 1; once the proxy port points at
		// it, the dish request hangs unanswered.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort())); // the network stalls
			row(almanac.findViewById(R.id.delicacies_listview), 2).performClick();
			DetailActivity dish = next(DetailActivity.class);
			// Share is tapped before food_get has answered and must leave the screen open; closing
			// the socket at the end of the block drops the stalled connection.
			click(dish, R.id.btn_share); // food_get has not answered
			assertFalse(dish.isFinishing());
		} // then it drops
	}

	/** The add cell (always the last) → 拍照 → the camera writes its picture → compressed and listed in its place. */
	private void addPhoto(DoJudgeActivity judge) throws Exception {
		android.widget.GridView grid = judge.findViewById(R.id.gridview);
		// The add cell is the adapter's last position; its button opens a dialog whose item 0
		// starts the camera with request code 2.
		int add = grid.getAdapter().getCount() - 1;
		grid.getAdapter().getView(add, null, grid).findViewById(R.id.button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = startedForResult(this, judge, 2);
		android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 64 by 48 JPEG at the Uri the app passed as EXTRA_OUTPUT, standing where the
		// camera's picture would be.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// The view type at the old add position changes once a picture fills it, which is how the
		// wait below knows the picture was listed.
		int before = grid.getAdapter().getItemViewType(add);
		shadowOf(judge).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitUntil("the picture", () -> grid.getAdapter().getItemViewType(add) != before);
	}
}
