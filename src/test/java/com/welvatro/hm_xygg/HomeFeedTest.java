/*
 * Exercises the home feed and the post screens reached from it by tapping through the real
 * activities. It checks both the widgets and what the backend stored. home logs in and keeps the
 * activity and the feed list in fields that the tests and openMine share, so it must run before
 * either is used. Posts are found by their text through the two constants. Network failures are
 * simulated by pointing the HTTP proxy port at a dead port and then restoring the backend's port.
 * Results from child screens are handed back with receiveResult, and direct backend calls through
 * post set up or verify server state.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineDynamicActivity;
import com.welvatro.hm_xygg.activity.SendBlogActivity;
import com.welvatro.hm_xygg.activity.ShareActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.adapter.BlogFirstPageAdapter;
import com.welvatro.hm_xygg.fragment.FirstpageFragment;
import com.welvatro.hm_xygg.videoplayer.PlayActivity;
import com.welvatro.hm_xygg.view.RecodePlayView2;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** The home feed and its posts (browse, post, vote, sign in, collect, share, open, comment, delete, subscribe). */
public class HomeFeedTest extends PostsTestBase {

	/**
	 * Set by home and read by every test and by openMine afterwards.
	 */
	TabActivity tab;
	ListView feed;

	TabActivity home(String username) {
		tab = loginAs(username);
		// The feed list lives in the first page fragment, not the activity layout; the wait
		// ensures the first load has bound an adapter.
		feed = fragment(tab, FirstpageFragment.class).getView().findViewById(R.id.listview);
		waitUntil("the feed", () -> feed.getAdapter() != null);
		return tab;
	}

	/**
	 * Texts of the logged-in user's seeded post and another user's seeded post, used to find their
	 * rows.
	 */
	static final String MINE = "今天天气不错，去图书馆自习，有一起的吗？", LISI = "周末去爬山，有人一起吗？";

	// ---------------------------------------------------------------- jobs

	@Test
	public void homeFeedRefreshesLoadsMoreAndEnds() throws Exception {
		home("13800000001");
		// The seeded feed has four rows with this user's own post first.
		waitCount(feed, 4);
		assertEquals(MINE, text(row(feed, 0), R.id.content));
		assertEquals("已签到 1", text(row(feed, 1), R.id.signcount));

		String t = token("13800000002");
		// Seven new posts give eleven in all; the refresh brings back ten, so the eleventh needs a
		// load-more.
		for (int i = 0; i < 7; i++)
			post("blog_add", "token=" + t + "&keytype=1&keyid=0&content=post" + i);
		// Lights the new-posts dot so the refresh can be seen clearing it.
		tab.showDynPoint();
		XtomRefreshLoadmoreLayout layout = fragment(tab, FirstpageFragment.class).getView()
				.findViewById(R.id.refreshLoadmoreLayout);
		layout.startRefresh();
		waitCount(feed, 10);
		assertEquals(View.GONE, tab.findViewById(R.id.point_1).getVisibility());
		assertEquals("post6", text(row(feed, 0), R.id.content));
		// With the proxy port at 1, every request fails, so this load-more fails without adding
		// rows.
		System.setProperty("http.proxyPort", "1"); // the network drops during a load-more
		layout.startLoadmore();
		waitUntil("the failed load-more", () -> !layout.isLoadingmore());
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// After the failure, the next load-more asks for the same page again instead of skipping
		// it.
		layout.startLoadmore(); // the same page again
		waitCount(feed, 11);
		layout.startLoadmore();
		// A load-more past the last page shows a toast and disables further loading, leaving the
		// count at eleven.
		waitToast("已经到最后啦");
		assertFalse(layout.isLoadmoreable());
		assertEquals(11, feed.getAdapter().getCount());
	}

	@Test
	public void postDynamicWithPicturesFromHome() throws Exception {
		home("13800000001");
		fragment(tab, FirstpageFragment.class).getView().findViewById(R.id.title_right).performClick();
		SendBlogActivity send = next(SendBlogActivity.class);
		click(send, R.id.button_title_right);
		// Sending with empty content is refused with a dialog before any upload.
		waitDialog("请输入内容");

		addPhoto(send);
		addPhoto(send);

		((EditText) send.findViewById(R.id.edittext)).setText("新动态带图");
		click(send, R.id.button_title_right);
		waitUntil("the post sent", send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// Robolectric does not deliver results to the caller, so the send screen's result is
		// passed to the tab by hand to trigger the feed reload.
		shadowOf(tab).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
		waitUntil("the new post listed", () -> "新动态带图".contentEquals(((TextView) row(feed, 0).findViewById(R.id.content)).getText()));
		assertEquals(5, feed.getAdapter().getCount());
		assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.image).getVisibility());
		// Both pictures must be stored against the new post's id, which is read back from this
		// user's post list.
		String id = new JSONObject(post("blog_list", "token=" + token("13800000001") + "&keytype=6&keyid=101&type=1&page=0"))
				.getJSONObject("infor").getJSONArray("listItems").getJSONObject(0).getString("id");
		assertEquals(2, new JSONObject(post("img_list", "token=" + token("13800000001") + "&keytype=2&keyid=" + id + "&page=0"))
				.getJSONObject("infor").getInt("totalCount"));
	}

	@Test
	public void likeAndDislikeOncePerPost() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		String t = XYGGApplication.getInstance().getLoginUser().getToken();
		click(rowOf(feed, LISI), R.id.dogood);
		// The count rises as soon as the button is tapped, before the server answers; the viewflag
		// check below waits for that answer.
		assertEquals("1", text(rowOf(feed, LISI), R.id.goodcount));
		waitUntil("the like answered", () -> "1".equals(((BlogFirstPageAdapter) feed.getAdapter()).blog.getViewflag()));
		assertEquals("1", blog(t, "205").getString("goodcount"));
		click(rowOf(feed, LISI), R.id.dogood);
		// A second like, or a dislike after liking, is refused locally with the same toast.
		waitToast("你已赞过");
		click(rowOf(feed, LISI), R.id.dobad);
		waitToast("你已赞过");

		// another device dislikes my post in my name: the tap here is refused and the count rolls back
		post("blog_saveoperate", "token=" + token("13800000001") + "&id=201&keytype=6");
		click(rowOf(feed, MINE), R.id.dobad);
		// The dislike is shown at once and then rolled back to 0 when the server refuses it, while
		// the server keeps its single dislike.
		assertEquals("1", text(rowOf(feed, MINE), R.id.badcount));
		waitUntil("the roll-back", () -> "0".contentEquals(((TextView) rowOf(feed, MINE).findViewById(R.id.badcount)).getText()));
		assertEquals("1", blog(t, "201").getString("badcount"));
	}

	@Test
	public void signInToANotice() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		String notice = "校运动会报名开始了，截止到本周日。";
		// "签到 2" means two people have signed in so far; signing turns the label into "已签到 3".
		assertEquals("签到 2", text(rowOf(feed, notice), R.id.signcount));
		click(rowOf(feed, notice), R.id.signin);
		waitDialog("签到成功");
		assertEquals("已签到 3", text(rowOf(feed, notice), R.id.signcount));
		assertEquals("3", blog(XYGGApplication.getInstance().getLoginUser().getToken(), "209").getString("signcount"));
		click(rowOf(feed, notice), R.id.signin);
		// A second sign-in is refused locally.
		waitToast("你已签到");

		click(rowOf(feed, notice), R.id.allitem); // the notice lists its signers
		BlogInfoActivity info = next(BlogInfoActivity.class);
		ListView list = info.findViewById(R.id.listview);
		waitCount(list, 1);
		assertEquals("已签到 3", text(row(list, 0), R.id.signcount));
		// The horizontal strip in the detail header holds one avatar per signer, three after this
		// sign-in.
		assertEquals(3, ((ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.hsv)).getChildAt(0)).getChildCount());
	}

	@Test
	public void collectAndUncollectFromMoreMenuAndDetailStar() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		String t = XYGGApplication.getInstance().getLoginUser().getToken();
		// The more menu is hidden on the user's own posts, so collecting is tried on someone
		// else's post.
		assertEquals(View.GONE, rowOf(feed, MINE).findViewById(R.id.ib_more).getVisibility());
		click(rowOf(feed, LISI), R.id.ib_more);
		PopupWindow menu = menu();
		assertTrue(menu.isShowing());
		TextView collect = menu.getContentView().findViewById(R.id.tv_shoucang);
		assertEquals("收藏这条信息", collect.getText().toString());
		collect.performClick();
		waitToast("收藏成功");
		assertEquals("1", blog(t, "205").getString("loveflag"));
		click(rowOf(feed, LISI), R.id.ib_more);
		// The menu reuses the same view and relabels it after collecting, so the same TextView now
		// offers to uncollect.
		assertEquals("取消收藏", collect.getText().toString());
		collect.performClick();
		waitToast("取消成功");
		assertEquals("0", blog(t, "205").getString("loveflag"));

		click(rowOf(feed, LISI), R.id.allitem);
		BlogInfoActivity info = next(BlogInfoActivity.class);
		waitUntil("the post", () -> info.findViewById(R.id.shoucang).getVisibility() == View.VISIBLE);
		click(info, R.id.shoucang);
		waitToast("收藏成功");
		assertEquals("1", blog(t, "205").getString("loveflag"));
		click(info, R.id.shoucang);
		waitToast("取消成功");
		assertEquals("0", blog(t, "205").getString("loveflag"));
	}

	@Test
	public void shareAPostThroughThePanelAndOther() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		click(rowOf(feed, LISI), R.id.ib_more);
		menu().getContentView().findViewById(R.id.tv_share).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the share panel opens the system chooser; its text is the post content, a
		// space, then the post's share link.
		shadowOf(panel).clickOnItem(0);
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String link = "http://app.campus-service.example/plugins/share/sdk.php?keytype=1&id=205";
		assertEquals(LISI + " " + link,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// Sharing writes the app icon into the cache images folder.
		assertTrue(new File(XtomFileUtil.getCacheDir(tab) + "/images/icon.png").length() > 0);

		click(rowOf(feed, MINE), R.id.allitem);
		BlogInfoActivity info = next(BlogInfoActivity.class);
		waitUntil("the post", () -> info.findViewById(R.id.share).getVisibility() == View.VISIBLE);
		click(info, R.id.share);
		// Item 1 opens the in-app share screen, whose text ends with the post's share link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShareActivity share = next(ShareActivity.class);
		assertTrue(((TextView) share.findViewById(R.id.textview)).getText().toString()
				.endsWith("share/sdk.php?keytype=1&id=201"));
		click(share, R.id.button);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
	}

	@Test
	public void openAPostShowsPicturesCommentsSignersAndCopiesText() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		BlogInfoActivity info = openMine();
		ListView list = info.findViewById(R.id.listview);
		// The detail list's row 0 is the post head, with pictures and the strip of who liked it.
		View head = row(list, 0);
		assertEquals(MINE, text(head, R.id.content));
		assertEquals(2, ((ViewPager) head.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, head.findViewById(R.id.hsv).getVisibility()); // who liked it
		ViewPager pictures = head.findViewById(R.id.viewpager);
		pictures.getChildAt(0).performClick();
		ShowLargeImageActivity large = next(ShowLargeImageActivity.class);
		// Tapping the first picture opens the viewer at "1/2".
		assertEquals("1/2", ((TextView) large.findViewById(R.id.text_title)).getText().toString());
		assertEquals(2, ((ViewPager) large.findViewById(R.id.hvp_image_show)).getAdapter().getCount());
		// Row 2 is the second row after the head; its content is a seeded comment.
		assertEquals("我也去，三楼见。", text(row(list, 2), R.id.content));
		head.findViewById(R.id.content).performLongClick();
		// Item 0 of the long-press menu copies the post text to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("复制成功");
		ClipboardManager cb = (ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(MINE, cb.getText().toString());

		// a post deleted elsewhere: its message, then the screen closes
		post("blog_saveoperate", "token=" + token("13800000002") + "&id=205&keytype=1");
		click(rowOf(feed, LISI), R.id.allitem);
		BlogInfoActivity gone = next(BlogInfoActivity.class);
		waitDialog("该帖子已被删除");
		waitUntil("the screen closed", gone::isFinishing);
	}

	@Test
	public void playAPostsVideoAndVoice() throws Exception {
		// a seed whose post of 李四 carries a video and an 8-second voice clip
		reseed("\"id\": \"205\", ",
				"\"id\": \"205\", \"video\": \"seed_clip.mp4\", \"audio\": \"seed_voice.mp3\", \"duration\": \"8\", ");

		home("13800000001");
		waitCount(feed, 4);
		click(rowOf(feed, LISI), R.id.allitem);
		BlogInfoActivity info = next(BlogInfoActivity.class);
		ListView list = info.findViewById(R.id.listview);
		waitCount(list, 1);
		click(row(list, 0), R.id.video_play);
		PlayActivity play = next(PlayActivity.class);
		// The player receives the video's file name resolved against the backend's uploads path.
		assertEquals("http://app.campus-service.example/uploads/seed_clip.mp4", play.getIntent().getStringExtra("url"));

		RecodePlayView2 voice = row(list, 0).findViewById(R.id.recodeplayview);
		// The duration from the seed is shown in seconds followed by two single quotes.
		assertEquals("8''", text(voice, R.id.seconds));
		// Robolectric's media player needs registered info for a data source before it can
		// prepare; 8000 ms matches the seeded duration, under the path where the clip is
		// downloaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getFilesDir() + "/download/seed_voice.mp3"),
				new ShadowMediaPlayer.MediaInfo(8000, 0));
		voice.performClick();
		waitUntil("the voice playing", () -> voice.getstate() == RecodePlayView2.STATE_PLAY);

		// a like while the voice plays redraws the post; the voice keeps playing and a tap stops it
		click(row(list, 0), R.id.dogood);
		// Reading the row forces a layout, so the adapter binds the row again after the like.
		row(list, 0); // lays the list out again, rebinding the post row
		// Rebinding must not reset a voice that is already playing; the next tap stops it.
		assertEquals(RecodePlayView2.STATE_PLAY, voice.getstate());
		voice.performClick();
		assertEquals(RecodePlayView2.STATE_PLAY_STOP, voice.getstate());
	}

	@Test
	public void commentAndReplyOnAPost() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		BlogInfoActivity info = openMine();
		ListView list = info.findViewById(R.id.listview);
		// Replying to a comment prefills the reply target; sending empty text is refused first.
		click(row(list, 2), R.id.reply);
		AddReplyActivity add = next(AddReplyActivity.class);
		click(add, R.id.button_title_right);
		waitDialog("请输入内容");
		((EditText) add.findViewById(R.id.edittext)).setText("好的");
		click(add, R.id.button_title_right);
		waitUntil("the reply sent", add::isFinishing);
		shadowOf(info).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		// The new reply adds one row; it appears right under the head as "回复 <name>：<text>" and
		// the reply count becomes 3.
		waitCount(list, 4);
		assertEquals("回复 李四：好的", text(row(list, 1), R.id.content));
		assertEquals("3", text(row(list, 0), R.id.replycount));

		click(row(list, 0), R.id.more);
		BlogReplyActivity all = next(BlogReplyActivity.class);
		ListView replies = all.findViewById(R.id.listview);
		// The full comment screen lists the three comments; a new comment is placed first.
		waitCount(replies, 3);
		click(all, R.id.button_title_right);
		AddReplyActivity add2 = next(AddReplyActivity.class);
		((EditText) add2.findViewById(R.id.edittext)).setText("一起");
		click(add2, R.id.button_title_right);
		waitUntil("the comment sent", add2::isFinishing);
		shadowOf(all).receiveResult(add2.getIntent(), Activity.RESULT_OK, null);
		waitCount(replies, 4);
		assertEquals("一起", text(row(replies, 0), R.id.content));
	}

	/** A load-more of all comments failed on a network drop keeps the comments shown, and the same page comes next time. */
	@Test
	public void allCommentsKeptWhenALoadMoreFails() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		BlogInfoActivity info = openMine();
		String t = token("13800000002");
		// Nine more replies make eleven comments, so the first page of ten leaves one for a
		// load-more.
		for (int i = 0; i < 9; i++)
			post("reply_add", "token=" + t + "&keytype=2&keyid=201&content=reply" + i);
		click(row(info.findViewById(R.id.listview), 0), R.id.more);
		BlogReplyActivity all = next(BlogReplyActivity.class);
		ListView replies = all.findViewById(R.id.listview);
		waitCount(replies, 10);
		XtomRefreshLoadmoreLayout layout = all.findViewById(R.id.refreshLoadmoreLayout);
		System.setProperty("http.proxyPort", "1"); // the network drops during a load-more
		layout.startLoadmore();
		waitDialog("获取数据失败");
		// The failed load-more leaves the list layout visible and its ten rows in place.
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertFalse(layout.isLoadingmore());
		assertEquals(10, replies.getAdapter().getCount());
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// Retrying after restoring the port fetches the page that failed, adding the eleventh
		// comment.
		layout.startLoadmore();
		waitCount(replies, 11);
	}

	@Test
	public void deleteMyPostAfterConfirming() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		click(rowOf(feed, LISI), R.id.allitem);
		BlogInfoActivity other = next(BlogInfoActivity.class);
		ListView l = other.findViewById(R.id.listview);
		waitCount(l, 1);
		// The delete button is hidden, as INVISIBLE, on other people's posts.
		assertEquals(View.INVISIBLE, row(l, 0).findViewById(R.id.delete).getVisibility());

		BlogInfoActivity info = openMine();
		ListView list = info.findViewById(R.id.listview);
		click(row(list, 0), R.id.delete);
		waitDialog("确定删除吗？");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitToast("删除成功");
		waitUntil("the screen closed", info::isFinishing);
		// Once deleted, asking for the post returns error code 404.
		assertEquals(404, blog(XYGGApplication.getInstance().getLoginUser().getToken(), "201").getInt("error_code"));
	}

	@Test
	public void subscribeAndUnsubscribeToDynamics() throws Exception {
		home("13800000001");
		waitCount(feed, 4);
		String t = XYGGApplication.getInstance().getLoginUser().getToken();
		click(rowOf(feed, LISI), R.id.ib_more);
		menu().getContentView().findViewById(R.id.tv_attention).performClick();
		// This user is already subscribed to the other user, so the menu item unsubscribes, which
		// rss_verify confirms.
		waitToast("已取消订阅");
		assertFalse(new JSONObject(post("rss_verify", "token=" + t + "&id=102")).getBoolean("success"));

		click(rowOf(feed, LISI), R.id.avatar);
		ClientInfoActivity client = next(ClientInfoActivity.class);
		ListView cl = client.findViewById(R.id.listview);
		// The profile's dynamics entry is in a list row that appears only after the profile loads.
		waitUntil("the profile", () -> cl.getAdapter() != null && row(cl, 0).findViewById(R.id.rl_dyn) != null);
		click(row(cl, 0), R.id.rl_dyn);
		MineDynamicActivity dyn = next(MineDynamicActivity.class);
		Button b = dyn.findViewById(R.id.button_title_right);
		// The title button's label shows the subscription state: "订阅动态" to subscribe, "取消订阅" to
		// unsubscribe.
		waitUntil("the subscription state", () -> "订阅动态".contentEquals(b.getText()));
		b.performClick();
		waitDialog("订阅他的动态？");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitDialog("订阅成功");
		assertEquals("取消订阅", b.getText().toString());
		assertTrue(new JSONObject(post("rss_verify", "token=" + t + "&id=102")).getBoolean("success"));
		b.performClick();
		waitDialog("取消订阅他的动态？");
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitDialog("已取消订阅");
		assertEquals("订阅动态", b.getText().toString());
	}

	/** Opens my post from the feed and waits for its detail list (post, pictures, comments). */
	private BlogInfoActivity openMine() {
		click(rowOf(feed, MINE), R.id.allitem);
		BlogInfoActivity info = next(BlogInfoActivity.class);
		// Three rows: the post head and the two seeded comments.
		waitCount((ListView) info.findViewById(R.id.listview), 3);
		return info;
	}
}
