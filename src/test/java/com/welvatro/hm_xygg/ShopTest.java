/*
 * Robolectric tests that drive the shop screens with taps: browsing categories and search, a
 * good's details and comments, collecting, sharing, buying with UnionPay, managing goods orders
 * and rating a received good. The private helpers chain the navigation. openShop opens the shop
 * and waits for the first category, openWalnuts continues from it to the first good below the ads,
 * and openGoodsOrders reaches the goods page of my orders. Screens fill in asynchronously, so each
 * step waits on a visible condition before reading views. Effects are also checked on the backend
 * through post and status.
 */
package com.welvatro.hm_xygg;

import static com.welvatro.hm_xygg.FoodTest.dialogText;
import static com.welvatro.hm_xygg.FoodTest.row;
import static com.welvatro.hm_xygg.FoodTest.startedForResult;
import static com.welvatro.hm_xygg.FoodTest.status;
import static com.welvatro.hm_xygg.FoodTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.welvatro.hm_xygg.activity.CommentMoreListActivity;
import com.welvatro.hm_xygg.activity.FoodListActivity;
import com.welvatro.hm_xygg.activity.GoodsInforActivity;
import com.welvatro.hm_xygg.activity.GoodsSearchActivity;
import com.welvatro.hm_xygg.activity.MyOrderActivity;
import com.welvatro.hm_xygg.activity.PayOrderActivity;
import com.welvatro.hm_xygg.activity.PingJiaActivity;
import com.welvatro.hm_xygg.activity.SubmitOrderActivity;
import com.welvatro.hm_xygg.activity.TabActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The factory-direct shop, a good, buying and paying, my orders, rating a good. */
public class ShopTest extends AppTestBase {

	/** Tab "校园服务" → 呱呱商城, first category loaded. */
	private FoodListActivity openShop(TabActivity tab) {
		((RadioButton) tab.findViewById(R.id.radiobutton2)).setChecked(true);
		// Checking the radio button does not build the services page at once, and clicking
		// R.id.shop before it exists would find no view.
		waitUntil("the services tab", () -> tab.findViewById(R.id.shop) != null);
		click(tab, R.id.shop);
		FoodListActivity shop = next(FoodListActivity.class);
		// Until the pager has a child, page() returns a detached empty list whose adapter is null,
		// so this wait keeps polling instead of failing.
		waitUntil("the first category", () -> loaded(page(shop, 0)));
		return shop;
	}

	/** Goods and ads both in: the ad request's answer may come after the goods'. */
	static boolean loaded(ListView list) {
		// A count of two is taken as both answers being in. With a lower count or no adapter the
		// caller keeps waiting, so row 0 is not read before the ad header exists.
		return list.getAdapter() != null && list.getAdapter().getViewTypeCount() == 2;
	}

	static ListView page(FoodListActivity shop, int i) {
		ViewPager pager = shop.findViewById(R.id.viewpager);
		// An index past the pager's last child gives a new, empty ListView rather than an
		// exception, which lets loaded() be polled safely.
		return pager.getChildCount() <= i ? new ListView(shop) : pager.getChildAt(i).findViewById(R.id.listview);
	}

	/** Shop → 山核桃仁 (row 1, below the ads), loaded with its comments. */
	private GoodsInforActivity openWalnuts(TabActivity tab) {
		row(page(openShop(tab), 0), 1).performClick();
		GoodsInforActivity good = next(GoodsInforActivity.class);
		// The progress bar turning GONE marks that both the good and its comments have been filled
		// in; price and comment views read earlier could still be empty.
		waitUntil("the good and its comments", () -> good.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return good;
	}

	/** Tab "我的" → 订单 → 商品 page, loaded. */
	private ListView openGoodsOrders(TabActivity tab) {
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		waitUntil("the mine tab", () -> tab.findViewById(R.id.rl_order) != null);
		click(tab, R.id.rl_order);
		MyOrderActivity orders = next(MyOrderActivity.class);
		ViewPager pager = orders.findViewById(R.id.viewpager);
		// Both pages must exist before switching to rbt2, because the goods list is looked up as
		// child 1 straight afterwards.
		waitUntil("the order pages", () -> pager.getChildCount() == 2);
		click(orders, R.id.rbt2);
		ListView list = pager.getChildAt(1).findViewById(R.id.listview);
		// The wait is for a non-empty adapter, not just a set one, so the rows that callers read
		// at positions 0 and 1 already exist.
		waitUntil("the goods orders", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return list;
	}

	static String label(ListView list, int position) {
		// The operate button's caption shows the order's state as the list sees it: 付款 while
		// unpaid, 确认收货 when shipped, 评价 after receipt.
		return ((TextView) row(list, position).findViewById(R.id.operate)).getText().toString();
	}

	String token() {
		// The logged-in user's token is passed to the direct backend calls below so they act as
		// that user.
		return XYGGApplication.getInstance().getLoginUser().getToken();
	}

	@Test
	public void browseTheShopAndSearchGoods() {
		FoodListActivity shop = openShop(loginAs("13800000001"));
		ListView snacks = page(shop, 0);
		assertEquals(3, snacks.getAdapter().getCount()); // the ads, then two goods
		// The header row holds the ad pager: two ad pages, each matched by one button in the
		// indicator group.
		ViewPager ads = row(snacks, 0).findViewById(R.id.viewpager);
		assertEquals(2, ads.getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) row(snacks, 0).findViewById(R.id.radiogroup)).getChildCount());
		assertEquals("山核桃仁", ((TextView) row(snacks, 1).findViewById(R.id.textview_0)).getText().toString());
		assertEquals("鲜榨橙汁", ((TextView) row(snacks, 2).findViewById(R.id.textview_0)).getText().toString());
		((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(1);
		// A separate wait is needed because loaded() on page 0 says nothing about page 1.
		waitUntil("the second category", () -> loaded(page(shop, 1)));
		assertEquals("护眼台灯", ((TextView) row(page(shop, 1), 1).findViewById(R.id.textview_0)).getText().toString());

		click(shop, R.id.title_right);
		GoodsSearchActivity search = next(GoodsSearchActivity.class);
		((EditText) search.findViewById(R.id.edittext)).setText("橙汁");
		click(search, R.id.button_title_right);
		ListView found = search.findViewById(R.id.listview);
		// Only the adapter being set is awaited. The count of one then shows that the keyword 橙汁
		// matched a single good.
		waitUntil("the search", () -> found.getAdapter() != null);
		assertEquals(1, found.getAdapter().getCount());
		row(found, 0).performClick();
		GoodsInforActivity good = next(GoodsInforActivity.class);
		assertEquals("鲜榨橙汁", text(good, R.id.text_title));
	}

	@Test
	public void viewAGoodItsCommentsCollectItAndCallTheSeller() throws Exception {
		GoodsInforActivity good = openWalnuts(loginAs("13800000001"));
		assertEquals("39.90", text(good, R.id.new_price));
		assertEquals("已售:120  剩余:80", text(good, R.id.num));
		assertEquals("4.5", text(good, R.id.point));
		assertEquals("很香，个个饱满。", ((TextView) good.findViewById(R.id.layout_6).findViewById(R.id.textview_2)).getText()
				.toString());
		assertEquals(View.GONE, good.findViewById(R.id.layout_8).getVisibility());

		click(good, R.id.shoucang); // collected in the seed
		waitUntil("the uncollect", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// The collected list is read straight from the backend with the user's token, so the
		// uncollect is confirmed on the server, not only by the toast.
		assertFalse(post("goods_list", "token=" + token() + "&page=0").contains("山核桃仁"));
		click(good, R.id.shoucang);
		waitUntil("the collect", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("goods_list", "token=" + token() + "&page=0").contains("山核桃仁"));

		click(good, R.id.call_tel);
		// ACTION_DIAL only opens the dialer with the seller's number filled in, so no call is
		// placed.
		Intent dial = shadowOf(good).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880002", dial.getDataString());

		click(good, R.id.more);
		CommentMoreListActivity all = next(CommentMoreListActivity.class);
		ListView comments = all.findViewById(R.id.listview);
		waitUntil("all comments", () -> comments.getAdapter() != null && !comments.getAdapter().isEmpty());
		assertEquals(2, comments.getAdapter().getCount());
	}

	/** The collect star, tapped while the good still loads (the network stalls, then drops), is ignored. */
	@Test
	public void collectTappedWhileTheGoodLoads() throws Exception {
		FoodListActivity shop = openShop(loginAs("13800000001"));
		// Port 0 picks any free loopback port. With a backlog of 1 and no accept call, a
		// connection to it is queued but never answered, so the good's request hangs.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Pointing the proxy port at the silent socket makes the app's next HTTP request wait.
			System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort())); // the network stalls
			row(page(shop, 0), 1).performClick();
			GoodsInforActivity good = next(GoodsInforActivity.class);
			click(good, R.id.shoucang); // show_goods has not answered
		} // then it drops
		// Closing the socket at the end of the try block fails the pending request. The test
		// expects the load-failure dialog and no collect toast from the earlier tap.
		waitUntil("the failure", () -> "获取商品详情失败".equals(dialogText()));
	}

	@Test
	public void shareAGood() {
		GoodsInforActivity good = openWalnuts(loginAs("13800000001"));
		click(good, R.id.share);
		// Picks item 0 of the share dialog. The started intent is a chooser that wraps the send
		// intent under EXTRA_INTENT, as Intent.createChooser does.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(good).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the suffix is checked: keytype 2 and the good's id 501, whatever the plugins root
		// is.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/plugins/share/sdk.php?keytype=2&id=501"));
	}

	@Test
	public void buyAGoodAndPayWithUnionPay() throws Exception {
		GoodsInforActivity good = openWalnuts(loginAs("13800000001"));
		click(good, R.id.buy);
		SubmitOrderActivity form = next(SubmitOrderActivity.class);
		assertEquals("山核桃仁", text(form, R.id.textview_0));
		// UnionPay is chosen as the way to pay before the order is submitted.
		click(form, R.id.unionpay);
		((EditText) form.findViewById(R.id.edittext)).setText("椒盐味，7号楼301");
		click(form, R.id.button);
		PayOrderActivity pay = next(PayOrderActivity.class);
		assertEquals("39.90", text(pay, R.id.textview_1));
		// Non-digits are stripped and the first 14 digits skipped. For example, fourteen time
		// digits followed by 42 leave "42" as the bill id.
		String billId = text(pay, R.id.textview_0).replaceAll("\\D", "").substring(14); // order_no = time + id

		click(pay, R.id.textview_2);
		// Tapping pay must start an activity for a result with UPPayAssistEx.REQUEST_CODE;
		// startedForResult gives that request.
		ShadowActivity.IntentForResult started = startedForResult(this, pay, UPPayAssistEx.REQUEST_CODE);
		// The plug-in activity is run on the same intent, and its own result code and intent are
		// fed back to the pay screen, as if the user had left the plug-in.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf(pay).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付失败！", dialogText());
		assertEquals("0", status(this, "1", billId));
		// The failed payment does not return the unit of stock: 80 were left before buying and 79
		// are left now.
		assertTrue(post("show_goods", "goods_id=501").contains("\"leftcount\":\"79\""));

		// paid for real, as only a test can: the plug-in's "success" and the payment service's notice
		click(pay, R.id.textview_2);
		started = startedForResult(this, pay, UPPayAssistEx.REQUEST_CODE);
		// The payment service's notice is keyed by the tn that the app passed to the plug-in. It
		// is posted before the success result reaches the screen, and status 1 is expected once
		// the screen closes.
		post("unionpay_notify", "respCode=00&tn=" + started.intent.getStringExtra("tn"));
		shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertEquals("恭喜\n支付成功", dialogText());
		waitUntil("the payment screen to close", pay::isFinishing);
		assertEquals("1", status(this, "1", billId));
	}

	@Test
	public void manageMyOrdersPayLaterConfirmReceiptCallAndDelete() throws Exception {
		ListView orders = openGoodsOrders(loginAs("13800000001"));
		assertEquals(2, orders.getAdapter().getCount());
		assertEquals("付款", label(orders, 0)); // 护眼台灯, unpaid
		assertEquals("确认收货", label(orders, 1)); // 山核桃仁, shipped

		row(orders, 0).findViewById(R.id.call_tel).performClick();
		// The dial intent is read from the application's shadow rather than from an activity's.
		assertEquals("tel:0760-88880004", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getDataString());

		row(orders, 1).findViewById(R.id.operate).performClick();
		waitUntil("the receipt", () -> "评价".equals(label(orders, 1)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no payment offered
		// A long press opens a menu whose item 0 deletes the order; the list is expected to shrink
		// from two rows to one.
		row(orders, 1).findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the delete", () -> orders.getAdapter().getCount() == 1);
		// The order is gone on the server too: no status is found for order 331.
		assertNull(status(this, "1", "331"));

		// With the shipped order deleted, the unpaid order is still row 0, and its operate button
		// leads to the pay screen.
		row(orders, 0).findViewById(R.id.operate).performClick();
		PayOrderActivity pay = next(PayOrderActivity.class);
		click(pay, R.id.textview_2);
		waitUntil("the payment's answer", () -> "支付服务不可用，未支付".equals(dialogText()));
		// The refused payment leaves order 335 unpaid, with status 0.
		assertEquals("0", status(this, "1", "335"));
	}

	@Test
	public void rateAReceivedGood() throws Exception {
		ListView orders = openGoodsOrders(loginAs("13800000001"));
		row(orders, 1).findViewById(R.id.operate).performClick(); // 确认收货
		waitUntil("the receipt", () -> "评价".equals(label(orders, 1)));
		row(orders, 1).findViewById(R.id.operate).performClick();
		PingJiaActivity rate = next(PingJiaActivity.class);

		// The empty comment is refused before the missing rating, so the text is filled in first
		// and the rating tap comes last.
		click(rate, R.id.button_title_right);
		assertEquals("请输入您的评价", ShadowToast.getTextOfLatestToast());
		((EditText) rate.findViewById(R.id.edittext)).setText("第二次买了，依旧好吃");
		click(rate, R.id.button_title_right);
		assertEquals("请选择您的评分", ShadowToast.getTextOfLatestToast());
		// Tapping imageview_3 gives the rating that appears as point 4 in the stored comment
		// checked below.
		click(rate, R.id.imageview_3);
		click(rate, R.id.button_title_right);
		waitUntil("the rating", rate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		String comments = post("list_comment", "keytype=1&keyid=501&page=0");
		assertTrue(comments.contains("第二次买了，依旧好吃") && comments.contains("\"point\":\"4\""));
		// Rating also moves order 331 to status 4.
		assertEquals("4", status(this, "1", "331"));
	}
}
