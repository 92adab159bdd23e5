/*
 * End-to-end tests of the Mine tab and the screens opened from it, driven under Robolectric
 * against a backend reached over HTTP. Each test seeds state through backend requests made as
 * other accounts or as itself, logs in, clicks and long-presses through the UI, and waits for
 * lists to reach expected counts. It then checks both the shown rows and the backend's own lists.
 * Screens that return a result are taken with next, and returnResult hands their result to the
 * starter through Robolectric's shadow. The row helper scrolls the wanted position into the
 * visible window before reading it.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.CollectedActivity;
import com.welvatro.hm_xygg.activity.MineBlogActivity;
import com.welvatro.hm_xygg.activity.MineDynamicActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.MyAlbumActivity;
import com.welvatro.hm_xygg.activity.RecentVisitActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.adapter.BlogAdapter;
import com.welvatro.hm_xygg.fragment.MineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, profiles, message boards, albums, dynamics, posts, collections and visitors. */
public class ProfileTest extends AppTestBase {

	// ---------------------------------------------------------------- helpers

	private JSONObject call(String endpoint, String form) throws Exception {
		// Any refused request fails the test, with the full response as the failure message.
		JSONObject o = new JSONObject(post(endpoint, form));
		assertTrue(o.toString(), o.getBoolean("success"));
		return o;
	}

	private static String enc(String s) throws Exception {
		// UTF-8 URL encoding keeps Chinese text and characters such as & from breaking the form
		// body.
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Leaves a message on user's board as the holder of token. */
	private void leaveMessage(String token, String user, String content) throws Exception {
		// keyid is the board owner's user id (callers pass ids such as 101), and parentid 0 makes
		// it a new message rather than a reply.
		call("reply_add", "token=" + token + "&keytype=3&keyid=" + user + "&parentid=0&content=" + enc(content));
	}

	/** The items of a paged list, read back from the backend. */
	private JSONArray items(String endpoint, String form) throws Exception {
		// Reads infor.listItems; callers pass page=0, so only the first page is counted.
		return call(endpoint, form).getJSONObject("infor").getJSONArray("listItems");
	}

	private String myToken() {
		// Only valid once loginAs has signed a user in.
		return XYGGApplication.getInstance().getLoginUser().getToken();
	}

	/** Opens Tab4 and waits until my board shows the given number of messages. */
	private ListView mineTab(TabActivity tab, int messages) {
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		// The fragment is added only after the radio button switches tabs, so the lookup waits for
		// it first.
		waitUntil("the Mine tab", () -> tab.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()) != null);
		ListView list = (ListView) ((MineFragment) tab.getSupportFragmentManager()
				.findFragmentByTag(MineFragment.class.getName())).findViewById(R.id.listview);
		// The adapter's first item is the profile header, so the count is messages + 1; for
		// example, 2 messages give 3 items.
		waitUntil("my board", () -> list.getAdapter() != null && list.getAdapter().getCount() == messages + 1);
		return list;
	}

	/** The list of a screen, once it shows count rows. */
	private ListView list(Activity activity, int count) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The shown view of a list row, scrolled into sight. */
	private View row(ListView list, int position) {
		// Unlike the laid-out variant in PostsTestBase, this scrolls with setSelection and waits
		// until position lies in the range [first visible, first visible + child count).
		list.setSelection(position);
		waitUntil("row " + position, () -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
				&& position < list.getFirstVisiblePosition() + list.getChildCount());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog exists or the latest one is dismissed; String.valueOf keeps a
		// null message from throwing.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private void waitForDialog(String message) {
		waitUntil("dialog " + message, () -> message.equals(dialogMessage()));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private void returnResult(Activity starter, Activity done) {
		// The done screen sets its result before finishing, so waiting for isFinishing ensures the
		// code and intent are in place.
		waitUntil("the screen closing", done::isFinishing);
		// Robolectric matches the result by the intent the starter sent, which is the intent done
		// was started with.
		shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Writes text in AddReplyActivity, submits it and hands the result back to the starter. */
	private void submitReply(Activity starter, String content) {
		AddReplyActivity add = next(AddReplyActivity.class);
		((EditText) add.findViewById(R.id.edittext)).setText(content);
		click(add, R.id.button_title_right);
		// The starter gets the result right after the submit, which is what makes it reload its
		// list.
		returnResult(starter, add);
	}

	// ---------------------------------------------------------------- jobs

	/** Tab4 shows my refreshed profile and my board, newest first; my avatar opens its large image. */
	@Test
	public void mineTabShowsProfileAndBoard() throws Exception {
		// The message is left by another account before login, so the board already holds it when
		// the tab first loads.
		leaveMessage(token("13800000004"), "101", "你好，我是赵六");
		TabActivity tab = loginAs("13800000001");
		ListView list = mineTab(tab, 2);
		View head = row(list, 0);
		assertEquals("张三", text(head, R.id.username));
		assertEquals("计算机学院 软件工程2013级软件1班", text(head, R.id.detail_content));
		assertEquals(View.GONE, head.findViewById(R.id.reply_empty).getVisibility());
		// Newest first: the message just left sits in row 1, above the older one in row 2.
		assertEquals("你好，我是赵六", text(row(list, 1), R.id.content));
		assertEquals("周末一起打球？", text(row(list, 2), R.id.content));
		assertEquals("王五", text(row(list, 2), R.id.nickname));
		// Refreshing the profile also updates the login user the application holds.
		assertEquals("计算机学院", XYGGApplication.getInstance().getLoginUser().getCollege());

		row(list, 0).findViewById(R.id.user_avatar).performClick();
		ShowLargeImageActivity large = next(ShowLargeImageActivity.class);
		// A single avatar image gives the title 1/1, and the like control stays hidden for it.
		assertEquals("1/1", text(large, R.id.text_title));
		assertEquals(View.GONE, large.findViewById(R.id.good).getVisibility());
	}

	/** A message's avatar opens that user's profile: board, no order/collection rows, chat only for friends. */
	@Test
	public void avatarOpensAnotherUsersProfile() throws Exception {
		leaveMessage(token("13800000002"), "103", "王五，借我一下笔记");
		leaveMessage(token("13800000004"), "103", "周六球场见");
		leaveMessage(token("13800000004"), "101", "你好，我是赵六");
		TabActivity tab = loginAs("13800000001");
		ListView board = mineTab(tab, 2);

		// Row 2's author is a friend of the login user; row 1's author, opened below, is not.
		row(board, 2).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity friend = next(ClientInfoActivity.class);
		// The friend's board shows the header plus the two messages just left there.
		ListView list = list(friend, 3);
		View head = row(list, 0);
		assertEquals("王五", text(head, R.id.username));
		assertEquals("解除好友", text(head, R.id.tv_friend_flag));
		// The chat button shows for a friend but not for the stranger below, and the order and
		// collection rows never show on another user's profile.
		assertEquals(View.VISIBLE, head.findViewById(R.id.button_title_right).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.rl_order).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.rl_collected).getVisibility());
		assertEquals("周六球场见", text(row(list, 1), R.id.content));
		assertEquals("李四", text(row(list, 2), R.id.nickname));

		row(board, 1).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity stranger = next(ClientInfoActivity.class);
		// The stranger's board has no messages, so only the header shows, with its empty marker
		// visible.
		View head2 = row(list(stranger, 1), 0);
		assertEquals("赵六", text(head2, R.id.username));
		assertEquals("加为好友", text(head2, R.id.tv_friend_flag));
		assertEquals(View.GONE, head2.findViewById(R.id.button_title_right).getVisibility());
		assertEquals(View.VISIBLE, head2.findViewById(R.id.reply_empty).getVisibility());
	}

	/** Leave messages on my board and a friend's, reply to one, and add one from the full list. */
	@Test
	public void leaveMessageAndReplyOnBoard() throws Exception {
		leaveMessage(token("13800000002"), "103", "王五，借我一下笔记");
		TabActivity tab = loginAs("13800000001");
		ListView board = mineTab(tab, 1);
		row(board, 0).findViewById(R.id.message).performClick();
		submitReply(tab, "欢迎留言");
		// Header, the new message and the one seeded message make three.
		waitUntil("my board reloaded", () -> board.getAdapter().getCount() == 3);
		assertEquals("欢迎留言", text(row(board, 1), R.id.content));

		row(board, 2).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity wang = next(ClientInfoActivity.class);
		ListView list = list(wang, 2);

		row(list, 0).findViewById(R.id.message).performClick();
		submitReply(wang, "周末打球算我一个");
		list = list(wang, 3);
		assertEquals("周末打球算我一个", text(row(list, 1), R.id.content));

		// Replying shows the content with a prefix naming the author replied to.
		row(list, 2).findViewById(R.id.reply).performClick();
		submitReply(wang, "笔记在我这");
		list = list(wang, 4);
		assertEquals("回复 李四：笔记在我这", text(row(list, 1), R.id.content));
		// The backend's board list counts the seeded message, the new one and the reply.
		assertEquals(3, items("reply_list", "token=" + myToken() + "&keytype=3&keyid=103&page=0").length());

		row(list, 0).findViewById(R.id.more).performClick();
		BlogReplyActivity all = next(BlogReplyActivity.class);
		// The full list has no header row, so its count equals the message count.
		list(all, 3);
		click(all, R.id.button_title_right);
		submitReply(all, "再留一条");
		// The message just added appears first, since the list is newest first.
		assertEquals("再留一条", text(row(list(all, 4), 0), R.id.content));

		// The avatar on the login user's own message opens MineInfoActivity instead of
		// ClientInfoActivity.
		row(list(all, 4), 0).findViewById(R.id.avatar).performClick();
		MineInfoActivity mine = next(MineInfoActivity.class);
		assertEquals("张三", text(row(list(mine, 3), 0), R.id.username));
	}

	/** Long-press a message on my board and delete it. */
	@Test
	public void deleteMessageFromMyBoard() throws Exception {
		String zhao = token("13800000004");
		leaveMessage(zhao, "101", "第一条");
		leaveMessage(zhao, "101", "第二条");
		TabActivity tab = loginAs("13800000001");
		ListView list = mineTab(tab, 3);
		// With three messages newest first, row 3 is the oldest one, which was on the board before
		// the two left here.
		row(list, 3).findViewById(R.id.allitem).performLongClick();
		// Item 0 of the long-press menu is delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForDialog("删除成功");
		// Header plus the two remaining messages.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("第一条", text(row(list, 2), R.id.content));

		row(list, 0).findViewById(R.id.more).performClick();
		BlogReplyActivity all = next(BlogReplyActivity.class);
		// Without a header, the full list shows just the two messages left here.
		ListView rows = list(all, 2);
		row(rows, 0).findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the row removed", () -> rows.getAdapter().getCount() == 1);
		assertEquals("第一条", text(row(rows, 0), R.id.content));
		JSONArray board = items("reply_list", "token=" + myToken() + "&keytype=3&keyid=101&page=0");
		assertEquals(1, board.length());
	}

	/** Upload a camera photo to my album, then delete a photo through its menu. */
	@Test
	public void uploadAndDeleteMyAlbumPhotos() throws Exception {
		TabActivity tab = loginAs("13800000001");
		row(mineTab(tab, 1), 0).findViewById(R.id.rl_img).performClick();
		MyAlbumActivity album = next(MyAlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_image);
		// The album starts with two photos before the upload.
		waitUntil("2 photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		click(album, R.id.button_title_right);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera by writing a real image to the requested output path.
		writeImage(new File(out.getPath()));
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil("3 photos", () -> grid.getAdapter().getCount() == 3);
		// The backend album list (keytype 7, keyed by user 101) now holds the new photo too.
		assertEquals(3, items("img_list", "token=" + myToken() + "&keytype=7&keyid=101&page=0").length());

		// Tapping the login user's own photo opens the popup menu with the delete entry.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		menuButton("删除").performClick();
		waitUntil("2 photos", () -> grid.getAdapter().getCount() == 2);
		assertEquals(2, items("img_list", "token=" + myToken() + "&keytype=7&keyid=101&page=0").length());
	}

	/** Browse a friend's album in large images, like a photo and save one to the gallery (decoded natively). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void browseAlbumLikeAndSavePhoto() throws Exception {
		// NATIVE graphics mode lets the downloaded images really decode, which the cache and save
		// steps below need.
		TabActivity tab = loginAs("13800000002");
		row(mineTab(tab, 1), 1).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity zhang = next(ClientInfoActivity.class);
		// The other user's profile shows the header plus one message.
		row(list(zhang, 2), 0).findViewById(R.id.rl_img).performClick();
		MyAlbumActivity album = next(MyAlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_image);
		waitUntil("2 photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The upload button is hidden on another user's album.
		assertEquals(View.GONE, album.findViewById(R.id.button_title_right).getVisibility());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShowLargeImageActivity large = next(ShowLargeImageActivity.class);
		TextView good = (TextView) large.findViewById(R.id.good);
		assertEquals("1/2", text(large, R.id.text_title));
		assertEquals("0", good.getText().toString());
		good.performClick();
		waitUntil("the like", () -> "1".equals(good.getText().toString()));
		JSONArray photos = items("img_list", "token=" + myToken() + "&keytype=7&keyid=101&page=0");
		// After the like, the backend shows the count at 1 and goodflag 1 for the login user.
		assertEquals("1", photos.getJSONObject(0).getString("goodcount"));
		assertEquals("1", photos.getJSONObject(0).getString("goodflag"));

		((ViewPager) large.findViewById(R.id.hvp_image_show)).setCurrentItem(1);
		// Paging to the second photo updates the title. That photo already has one like, so the
		// tap is refused with a dialog and the backend count stays 1.
		assertEquals("2/2", text(large, R.id.text_title));
		assertEquals("1", good.getText().toString());
		good.performClick();
		assertEquals("这张图片您已经赞过了", dialogMessage());
		assertEquals("1", items("img_list", "token=" + myToken() + "&keytype=7&keyid=101&page=0").getJSONObject(1)
				.getString("goodcount"));
		// Saving works from the cached large image, so the test waits until that file exists
		// locally before pressing save.
		waitUntil("the photo in the cache", () -> new File(xtom.frame.image.cache.XtomImageCache.getInstance(large)
				.getPathAtLoacal(photos.optJSONObject(1).optString("imgurlbig"))).exists());
		click(large, R.id.button_title_right);
		assertEquals("图片已成功保存至相册", ShadowToast.getTextOfLatestToast());
	}

	/** My dynamics and posts from Tab4, and a friend's dynamics from her profile. */
	@Test
	public void browseDynamicsAndPosts() throws Exception {
		leaveMessage(token("13800000002"), "101", "看看我的动态");
		TabActivity tab = loginAs("13800000001");
		// The post is added after login, because myToken needs a signed-in user.
		call("blog_add", "token=" + myToken() + "&keytype=5&keyid=41&content=" + enc("出一本二手高数教材"));
		ListView board = mineTab(tab, 2);
		row(board, 0).findViewById(R.id.rl_dyn).performClick();
		MineDynamicActivity dyn = next(MineDynamicActivity.class);
		list(dyn, 4);
		// The title_right control shows on the login user's own dynamics and is hidden on another
		// user's.
		assertEquals(View.VISIBLE, dyn.findViewById(R.id.title_right).getVisibility());

		row(board, 0).findViewById(R.id.rl_post).performClick();
		MineBlogActivity posts = next(MineBlogActivity.class);
		ListView pl = list(posts, 2);
		// The newest post comes first, above the older seeded one.
		assertEquals("出一本二手高数教材", text(row(pl, 0), R.id.content));
		assertEquals("周末社团活动弹唱了一首《晴天》，欢迎来听。", text(row(pl, 1), R.id.content));

		row(board, 1).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity li = next(ClientInfoActivity.class);
		row(list(li, 2), 0).findViewById(R.id.rl_dyn).performClick();
		MineDynamicActivity hers = next(MineDynamicActivity.class);
		ListView hl = list(hers, 2);
		assertEquals("周末去爬山，有人一起吗？", text(row(hl, 1), R.id.content));
		assertEquals(View.GONE, hers.findViewById(R.id.title_right).getVisibility());
		// The subscription button shows the cancel label once the subscription state has loaded.
		waitUntil("the subscription state", () -> "取消订阅".equals(text(hers, R.id.button_title_right)));
	}

	/** My collections in three tabs, each pruned by a long-press. */
	@Test
	public void seeAndPruneMyCollections() throws Exception {
		TabActivity tab = loginAs("13800000001");
		// Three blogs and one good are collected through the backend before the collections screen
		// opens.
		for (String blog : new String[] { "202", "205", "203" })
			call("blog_saveoperate", "token=" + myToken() + "&id=" + blog + "&keytype=3");
		call("goods_saveoperate", "token=" + myToken() + "&id=502&keytype=1");
		row(mineTab(tab, 1), 0).findViewById(R.id.rl_collected).performClick();
		CollectedActivity col = next(CollectedActivity.class);
		ViewPager pager = (ViewPager) col.findViewById(R.id.viewpager);

		// Each page waits for its own row count; removals are then checked against the backend
		// list for that page.
		ListView dyn = pageList(pager, 0, 2);
		row(dyn, 0).findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("a dynamic removed", () -> dyn.getAdapter().getCount() == 1);
		assertEquals(1, items("blog_list", "token=" + myToken() + "&keytype=8&keyid=101&type=1&page=0").length());

		((RadioButton) col.findViewById(R.id.rbt1)).setChecked(true);
		ListView posts = pageList(pager, 1, 2);
		row(posts, 0).findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("a post removed", () -> posts.getAdapter().getCount() == 1);
		assertEquals(1, items("blog_list", "token=" + myToken() + "&keytype=11&keyid=101&type=1&page=0").length());

		((RadioButton) col.findViewById(R.id.rbt2)).setChecked(true);
		ListView goods = pageList(pager, 2, 2);
		row(goods, 0).findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("a good removed", () -> goods.getAdapter().getCount() == 1);
		assertEquals(1, items("goods_list", "token=" + myToken() + "&page=0").length());
	}

	/** A collected dynamic takes one vote: a second tap on like or dislike is refused and counts nothing. */
	@Test
	public void collectedDynamicsTakeOneVoteEach() throws Exception {
		TabActivity tab = loginAs("13800000001");
		for (String blog : new String[] { "202", "205", "203" })
			call("blog_saveoperate", "token=" + myToken() + "&id=" + blog + "&keytype=3");
		row(mineTab(tab, 1), 0).findViewById(R.id.rl_collected).performClick();
		CollectedActivity col = next(CollectedActivity.class);
		ListView dyn = pageList((ViewPager) col.findViewById(R.id.viewpager), 0, 2);
		// The code reads adapter.blog's viewflag, which becomes 1 after a like and 2 after a
		// dislike.
		BlogAdapter adapter = (BlogAdapter) dyn.getAdapter();
		int likes = Integer.parseInt(text(row(dyn, 0), R.id.goodcount));
		row(dyn, 0).findViewById(R.id.dogood).performClick();
		// The second tap has to wait until the first is answered; it is then refused with a toast,
		// and the count ends exactly one above the start.
		waitUntil("the like answered", () -> "1".equals(adapter.blog.getViewflag()));
		row(dyn, 0).findViewById(R.id.dogood).performClick();
		assertEquals("你已赞过", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(likes + 1), text(row(dyn, 0), R.id.goodcount));

		int dislikes = Integer.parseInt(text(row(dyn, 1), R.id.badcount));
		row(dyn, 1).findViewById(R.id.dobad).performClick();
		waitUntil("the dislike answered", () -> "2".equals(adapter.blog.getViewflag()));
		row(dyn, 1).findViewById(R.id.dobad).performClick();
		assertEquals("你已踩过", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(dislikes + 1), text(row(dyn, 1), R.id.badcount));
	}

	/** Opening a profile records a visit; my visitors list shows the newest first and opens their profiles. */
	@Test
	public void recentVisitorsOfMyProfile() throws Exception {
		// Fetching profile 101 as another account records that account as a visitor of the login
		// user.
		call("client_get", "token=" + token("13800000004") + "&id=101");
		TabActivity tab = loginAs("13800000001");
		ListView board = mineTab(tab, 1);
		// Opening another user's profile records a visit, which the backend then lists for that
		// user (keytype 10).
		row(board, 1).findViewById(R.id.avatar_reply).performClick();
		next(ClientInfoActivity.class);
		JSONArray seen = items("client_list", "token=" + token("13800000003") + "&keytype=10&keyid=103&page=0");
		assertEquals("张三", seen.getJSONObject(0).getString("nickname"));

		row(board, 0).findViewById(R.id.rl_visitor).performClick();
		RecentVisitActivity visits = next(RecentVisitActivity.class);
		// Visitors are listed newest first: the profile just fetched is above the older visitor.
		ListView list = list(visits, 2);
		assertEquals("赵六", text(row(list, 0), R.id.nickname));
		assertEquals("王五", text(row(list, 1), R.id.nickname));
		row(list, 0).findViewById(R.id.allitem).performClick();
		ClientInfoActivity zhao = next(ClientInfoActivity.class);
		assertEquals("赵六", text(row(list(zhao, 1), 0), R.id.username));
	}

	// ---------------------------------------------------------------- rules

	/** Messages: empty text is refused; only my own board offers the long-press delete. */
	@Test
	public void boardRules() throws Exception {
		TabActivity tab = loginAs("13800000001");
		ListView board = mineTab(tab, 1);
		row(board, 0).findViewById(R.id.message).performClick();
		AddReplyActivity add = next(AddReplyActivity.class);
		click(add, R.id.button_title_right);
		// Empty text is refused with a dialog, and the editor stays open.
		assertEquals("请输入内容", dialogMessage());
		assertFalse(add.isFinishing());

		row(board, 0).findViewById(R.id.more).performClick();
		BlogReplyActivity mine = next(BlogReplyActivity.class);
		// Rows on the login user's own board are long-clickable for deletion; rows on another
		// user's board are not.
		assertTrue(row(list(mine, 1), 0).findViewById(R.id.allitem).isLongClickable());

		// A message is left on the other board so its full list has a row to test.
		leaveMessage(myToken(), "103", "你好");
		row(board, 1).findViewById(R.id.avatar_reply).performClick();
		ClientInfoActivity wang = next(ClientInfoActivity.class);
		row(list(wang, 2), 0).findViewById(R.id.more).performClick();
		BlogReplyActivity theirs = next(BlogReplyActivity.class);
		assertFalse(row(list(theirs, 1), 0).findViewById(R.id.allitem).isLongClickable());
	}

	/** My album offers upload, and asks page after page until it has the total (another's offers none: see browseAlbumLikeAndSavePhoto). */
	@Test
	public void albumRules() throws Exception {
		TabActivity tab = loginAs("13800000001");
		for (int i = 0; i < 10; i++)
			upload(myToken());

		row(mineTab(tab, 1), 0).findViewById(R.id.rl_img).performClick();
		MyAlbumActivity album = next(MyAlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_image);
		waitUntil("12 photos over two pages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		assertEquals(View.VISIBLE, album.findViewById(R.id.button_title_right).getVisibility());
	}

	/** Posts: a user without posts sees "您还未发布帖子". */
	@Test
	public void postsEmpty() throws Exception {
		TabActivity tab = loginAs("13800000002");
		// Collecting someone else's post does not add to this user's posts, so the list shows only
		// the empty-state item.
		call("blog_saveoperate", "token=" + myToken() + "&id=211&keytype=1");
		row(mineTab(tab, 1), 0).findViewById(R.id.rl_post).performClick();
		MineBlogActivity posts = next(MineBlogActivity.class);
		ListView list = list(posts, 1);
		// The only child is a plain TextView rather than a post row.
		waitUntil("the empty text", () -> list.getChildCount() > 0 && list.getChildAt(0) instanceof TextView);
		assertEquals("您还未发布帖子", ((TextView) list.getChildAt(0)).getText().toString());
	}

	// ---------------------------------------------------------------- more helpers

	private ListView pageList(ViewPager pager, int page, int count) {
		// Pages appear as pager children once created, and child index is taken to equal page
		// index.
		waitUntil("page " + page, () -> pager.getChildCount() > page);
		ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
		waitUntil(count + " rows on page " + page, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** The button with the label in the popup window shown last. */
	private View menuButton(String label) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The assertion makes a closed or missing menu fail with a clear message before the
		// search.
		assertTrue(window.isShowing());
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and the
		// first match is used.
		window.getContentView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Writes a real PNG, served by the backend as a seed placeholder, as the camera would. */
	private void writeImage(File file) throws Exception {
		// The parent directories are created because the camera output path may point into a
		// folder that does not exist yet.
		file.getParentFile().mkdirs();
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.campus-service.example/uploads/seed_camera.png").openConnection();
		try (FileOutputStream o = new FileOutputStream(file)) {
			// The downloaded image bytes are written as the camera's output file.
			o.write(c.getInputStream().readAllBytes());
		}
	}

	/** FILE_UPLOAD keytype 7 (a photo for my album) as multipart, as another device would send it. */
	private void upload(String token) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.campus-service.example/index.php/webservice/index/file_upload").openConnection();
		c.setDoOutput(true);
		// The multipart body is built by hand: each part opens with --XX, lines end in CRLF, and
		// the body closes with --XX--.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
		String part = "--XX\r\nContent-Disposition: form-data; name=\"";
		String body = part + "token\"\r\n\r\n" + token + "\r\n" + part + "keytype\"\r\n\r\n7\r\n" + part
				+ "temp_file\"; filename=\"a.jpg\"\r\n\r\nJPEG\r\n--XX--\r\n";
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The upload must succeed, or the album count checked later would be wrong.
		assertTrue(new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getBoolean("success"));
	}
}
