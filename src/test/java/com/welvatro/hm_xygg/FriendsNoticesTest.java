/*
 * Drives the friends and notices screens the way a user would, then checks both the widgets and
 * the backend's answers. Each test logs in as a seeded phone number and walks activity to activity
 * through next, click and confirm. It polls with waitUntil because the screens fill their lists
 * only when network replies arrive. The private helpers find text anywhere in a view tree or a
 * list adapter, take views from popup windows, and back the phone book with an in-memory contacts
 * provider. notices and friendNames ask the backend directly so a test can compare what a screen
 * did with what was stored.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.FriendActivity;
import com.welvatro.hm_xygg.activity.FriendEditActivity;
import com.welvatro.hm_xygg.activity.FriendInviteSearchActivity;
import com.welvatro.hm_xygg.activity.FriendSearchActivity;
import com.welvatro.hm_xygg.activity.InviteFriendActivity;
import com.welvatro.hm_xygg.activity.ModifyRemarkActivity;
import com.welvatro.hm_xygg.activity.NoticeInfoActivity;
import com.welvatro.hm_xygg.activity.TabActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Friends (list, search, add, remove, remark, invite) and notices (read, delete, clear, accept). */
public class FriendsNoticesTest extends AppTestBase {

	@Test
	public void browseAndSearchFriends() {
		// The friend list's adapter holds rows that are not friends: row 0 carries the search
		// entry and row 1 the invite entry, so two friends make four rows.
		FriendActivity friends = openFriends(loginAs("13800000001"));
		ListView list = friends.findViewById(R.id.listview);
		waitUntil("two friends", () -> rows(list) == 4);
		assertTrue(shown(list, "李四") && shown(list, "班长") && shown(list, "王五"));

		// An empty keyword must be refused with an alert before any request goes out; the second
		// search uses a one-character keyword that matches only one friend.
		row(list, 0).findViewById(R.id.search).performClick();
		FriendSearchActivity search = next(FriendSearchActivity.class);
		click(search, R.id.button_title_right);
		assertEquals("请输入搜索条件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) search.findViewById(R.id.edittext)).setText("王");
		click(search, R.id.button_title_right);
		ListView found = search.findViewById(R.id.listview);
		waitUntil("the search result", () -> found.getAdapter() != null);
		assertEquals(1, rows(found));
		assertTrue(shown(found, "王五") && !shown(found, "李四"));
	}

	@Test
	public void addFriendsFromContactsAndProfile() throws Exception {
		// Arguments alternate name and number; the spaced number shows that numbers are matched
		// even when written with spaces.
		contacts("赵六同学", "138 0000 0004", "小明", "13900000009");
		InviteFriendActivity invite = openInvite(loginAs("13800000002"));
		ListView contacts = page(invite, 0);
		// Row 0 is the search entry, so two contacts give three rows.
		waitUntil("the contacts", () -> rows(contacts) == 3);
		View zhao = row(contacts, 1);
		assertTrue(shown(zhao, "赵六同学"));
		// The add button is visible only for a contact who is already a registered user.
		assertEquals(View.VISIBLE, zhao.findViewById(R.id.operate).getVisibility());
		zhao.findViewById(R.id.operate).performClick();
		confirm("确定添加好友吗？");
		waitUntil("the sent toast", () -> "请求发送成功，请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));

		((RadioButton) invite.findViewById(R.id.rbt2)).setChecked(true);
		ListView school = page(invite, 1);
		waitUntil("the schoolmates", () -> shown(school, "王五"));
		rowWith(school, "王五").findViewById(R.id.allitem).performClick();
		ClientInfoActivity profile = next(ClientInfoActivity.class);
		waitUntil("the profile", () -> shown(profile.findViewById(R.id.listview), "加为好友"));
		profile.findViewById(R.id.ll_friend).performClick();
		confirm("确定添加好友吗？");
		// The profile screen reports success in an alert, not a toast, and its text ends in a full
		// stop, unlike the contacts page.
		waitUntil("the sent message", () -> "请求发送成功，请等待对方同意。".equals(alertMessage()));

		// Both requests must reach the two receivers as "other" notices (keytype 3).
		assertTrue(notices("13800000004", "3").contains("李四 请求加你为好友"));
		assertTrue(notices("13800000003", "3").contains("李四 请求加你为好友"));
	}

	@Test
	public void removeFriendsFromProfileAndEditList() throws Exception {
		FriendActivity friends = openFriends(loginAs("13800000001"));
		ListView list = friends.findViewById(R.id.listview);
		waitUntil("two friends", () -> rows(list) == 4);
		rowWith(list, "李四").findViewById(R.id.allitem).performClick();
		ClientInfoActivity profile = next(ClientInfoActivity.class);
		waitUntil("the profile", () -> shown(profile.findViewById(R.id.listview), "解除好友"));
		profile.findViewById(R.id.ll_friend).performClick();
		confirm("确定删除好友吗？");
		// Once the friendship is gone, the profile's button turns back into the add action.
		waitUntil("the profile change", () -> shown(profile.findViewById(R.id.listview), "加为好友"));

		click(friends, R.id.button_title_right);
		FriendEditActivity edit = next(FriendEditActivity.class);
		ListView editList = edit.findViewById(R.id.listview);
		// After the first removal, the edit list shows one friend plus one extra row, two rows in
		// all.
		waitUntil("one friend", () -> rows(editList) == 2 && shown(editList, "王五"));
		rowWith(editList, "王五").findViewById(R.id.operate).performClick();
		confirm("确定把该好友删除吗？");
		waitUntil("the removal", () -> !shown(editList, "王五"));
		// friendNames renders an empty list as "[]".
		assertEquals("[]", friendNames("13800000001"));
		assertFalse(friendNames("13800000002").contains("张三"));
	}

	@Test
	public void setFriendRemark() throws Exception {
		FriendActivity friends = openFriends(loginAs("13800000001"));
		ListView list = friends.findViewById(R.id.listview);
		waitUntil("two friends", () -> rows(list) == 4);
		click(friends, R.id.button_title_right);
		FriendEditActivity edit = next(FriendEditActivity.class);
		ListView editList = edit.findViewById(R.id.listview);
		waitUntil("the friends", () -> shown(editList, "王五"));
		rowWith(editList, "王五").findViewById(R.id.modify_remark).performClick();
		ModifyRemarkActivity remark = next(ModifyRemarkActivity.class);
		EditText text = remark.findViewById(R.id.remark);
		text.setText("一二三四五六七八");
		// The toast comes from setText itself, so a watcher on the field checks its length; eight
		// characters are already too many.
		assertEquals("备注最多可以输入8个字啊", ShadowToast.getTextOfLatestToast());
		text.setText("球友");
		click(remark, R.id.button_title_right);
		waitUntil("the saved remark", () -> remark.isFinishing());
		// Robolectric does not hand a finished activity's result back to its caller, so the
		// remark's result is passed to the edit screen by hand.
		shadowOf(edit).receiveResult(remark.getIntent(), Activity.RESULT_OK, shadowOf(remark).getResultIntent());
		waitUntil("the new remark", () -> shown(rowWith(editList, "王五"), "球友"));
		// Searching the friend list for the new remark proves that the server stored it.
		assertTrue(post("client_list", "token=" + token("13800000001") + "&keytype=5&keyid=0&keyword=球友&page=0")
				.contains("王五"));
	}

	@Test
	public void invitePeopleBySmsAndShare() {
		contacts("小明", "13900000009");
		InviteFriendActivity invite = openInvite(loginAs("13800000001"));
		ListView contacts = page(invite, 0);
		waitUntil("the contacts", () -> rows(contacts) == 2);
		View xiaoming = row(contacts, 1);
		// This contact is not a registered user, so only the invite action is shown.
		assertEquals(View.GONE, xiaoming.findViewById(R.id.operate).getVisibility());
		xiaoming.findViewById(R.id.invite).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent carries the tapped contact's number and the invitation text from the
		// app's init data.
		assertEquals("smsto:13900000009", sms.getDataString());
		String invitation = XYGGApplication.getInstance().getSysInitInfo().getMsg_invite();
		assertEquals(invitation, sms.getStringExtra("sms_body"));

		click(invite, R.id.rbt);
		// Item 0 of the share dialog opens the system chooser; its wrapped intent carries the
		// invitation followed by a share link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.startsWith(invitation) && shared.endsWith("share/sdk.php?id=0"));
	}

	/** Pulling to refresh the contact search before any keyword is typed keeps the screen, and a search still works. */
	@Test
	public void pullContactSearchBeforeAKeyword() {
		contacts("小明", "13900000009");
		InviteFriendActivity invite = openInvite(loginAs("13800000001"));
		ListView contacts = page(invite, 0);
		waitUntil("the contacts", () -> rows(contacts) == 2);
		row(contacts, 0).findViewById(R.id.search).performClick();
		FriendInviteSearchActivity search = next(FriendInviteSearchActivity.class);
		// The search screen reads the phone book behind a progress dialog; refreshing before that
		// closes would race the lookup.
		waitUntil("the phone book lookup", () -> !ShadowDialog.getLatestDialog().isShowing());
		((XtomRefreshLoadmoreLayout) search.findViewById(R.id.refreshLoadmoreLayout)).startRefresh();
		((EditText) search.findViewById(R.id.edittext)).setText("小明");
		click(search, R.id.button_title_right);
		assertTrue(shown(search.findViewById(R.id.listview), "小明"));
	}

	@Test
	public void readDeleteAndClearNotices() throws Exception {
		TabActivity tab = loginAs("13800000001");
		((RadioButton) tab.findViewById(R.id.radiobutton3)).setChecked(true);
		waitUntil("the notices tab", () -> tab.findViewById(R.id.rbt1) != null);
		((RadioButton) tab.findViewById(R.id.rbt1)).setChecked(true);
		// Page 1 of the notices pager holds the reply notices (backend keytype 2), and page 2
		// holds the others (keytype 3).
		ListView replies = page(tab, 1);
		waitUntil("the reply notices", () -> shown(replies, "李四 评论了你的帖子"));
		View reply = rowWith(replies, "李四 评论了你的帖子");
		// The looktype view is visible only while a notice is unread.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.looktype).getVisibility());
		reply.findViewById(R.id.allitem).performClick();
		next(BlogInfoActivity.class);
		// Opening the post marks the notice as read on the server, where its looktype becomes 2.
		waitUntil("the read mark", () -> notices("13800000001", "2").contains("\"looktype\":\"2\""));

		((RadioButton) tab.findViewById(R.id.rbt2)).setChecked(true);
		ListView others = page(tab, 2);
		waitUntil("the notices", () -> shown(others, "欢迎使用校园时光！"));
		rowWith(others, "欢迎使用校园时光！").findViewById(R.id.allitem).performClick();
		NoticeInfoActivity info = next(NoticeInfoActivity.class);
		assertEquals("欢迎使用校园时光！", ((TextView) info.findViewById(R.id.content)).getText().toString());

		// A long press opens a menu whose first item deletes the notice.
		rowWith(others, "欢迎使用校园时光！").findViewById(R.id.allitem).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the deletion", () -> !shown(others, "欢迎使用校园时光！"));
		assertFalse(notices("13800000001", "3").contains("欢迎使用校园时光！"));

		click(tab, R.id.button_title_right);
		confirm("确定要清空吗？");
		// Clearing empties only the "other" notices; the reply notice is checked next to show it
		// survived.
		waitUntil("the cleared list", () -> shown(others, "没有通知信息"));
		assertTrue(notices("13800000001", "3").contains("\"listItems\":[]"));
		assertTrue(notices("13800000001", "2").contains("李四 评论了你的帖子"));

		// A friend request made straight through the backend must show up once the user leaves the
		// notices tab and returns to it.
		post("friend_add", "token=" + token("13800000004") + "&id=101");
		((RadioButton) tab.findViewById(R.id.radiobutton0)).setChecked(true);
		((RadioButton) tab.findViewById(R.id.radiobutton3)).setChecked(true);
		waitUntil("the new notice on return", () -> shown(others, "赵六 请求加你为好友"));
	}

	@Test
	public void acceptRequestsAndInvitationFromNotices() throws Exception {
		// Made before login, so the group join request is among the notices when the tab first
		// loads.
		post("request_add", "token=" + token("13800000004") + "&keytype=1&keyid=51");
		TabActivity tab = loginAs("13800000001");
		((RadioButton) tab.findViewById(R.id.radiobutton3)).setChecked(true);
		waitUntil("the notices tab", () -> tab.findViewById(R.id.rbt2) != null);
		((RadioButton) tab.findViewById(R.id.rbt2)).setChecked(true);
		ListView notices = page(tab, 2);
		String[] texts = { "赵六 请求加你为好友", "李四 邀请你加入群 考研互助群", "赵六 申请加入群 篮球约战群" };
		// The third text is the last to wait on; the loop below still finds each row by its text.
		waitUntil("the requests", () -> shown(notices, texts[2]));
		for (String text : texts) {
			TextView button = rowWith(notices, text).findViewById(R.id.button);
			assertEquals("同意", button.getText().toString());
			button.performClick();
			// Acceptance is checked row by row: the label turns to "已同意" and the button is
			// disabled, so it cannot be accepted twice.
			waitUntil("the acceptance", () -> "已同意".equals(
					((TextView) rowWith(notices, text).findViewById(R.id.button)).getText().toString()));
			assertFalse(rowWith(notices, text).findViewById(R.id.button).isEnabled());
		}
		assertTrue(friendNames("13800000001").contains("赵六"));
		String token = token("13800000001");
		// keytype 9 lists a group's members; each accepted request must have added the right
		// person to the right group.
		assertTrue(post("client_list", "token=" + token + "&keytype=9&keyid=52&keyword=&page=0").contains("张三"));
		assertTrue(post("client_list", "token=" + token + "&keytype=9&keyid=51&keyword=&page=0").contains("赵六"));
	}

	/** An association's join request accepted from its notice stays a disabled "同意" (looktype 4) after a reload. */
	@Test
	public void acceptAssociationRequestFromNotice() throws Exception {
		TabActivity tab = loginAs("13800000003");
		((RadioButton) tab.findViewById(R.id.radiobutton3)).setChecked(true);
		waitUntil("the notices tab", () -> tab.findViewById(R.id.rbt2) != null);
		((RadioButton) tab.findViewById(R.id.rbt2)).setChecked(true);
		ListView notices = page(tab, 2);
		String text = "李四 申请加入社团 吉他社";
		waitUntil("the request", () -> shown(notices, text));
		rowWith(notices, text).findViewById(R.id.button).performClick();
		waitUntil("the acceptance", () -> !rowWith(notices, text).findViewById(R.id.button).isEnabled());
		// Unlike group requests, an accepted association request keeps its "同意" label; only the
		// disabled button and looktype 4 on the server show that it was handled.
		assertTrue(notices("13800000003", "3").contains("\"looktype\":\"4\""));
		assertEquals("同意", ((TextView) rowWith(notices, text).findViewById(R.id.button)).getText().toString());
	}

	@Test
	public void friendRulesEmptyContactsAndRepeatedRequest() {
		FriendActivity friends = openFriends(loginAs("13800000004"));
		ListView list = friends.findViewById(R.id.listview);
		// This user has no friends, so the list shows an empty-state row instead of friend rows.
		waitUntil("the empty list", () -> shown(list, "您还没有添加好友"));
		click(friends, R.id.button_title_right);
		assertEquals("您还没有添加好友", alertMessage());
		// With no friends to edit, the title button only shows an alert and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		rowWith(list, "好友").findViewById(R.id.ll_release).performClick();
		InviteFriendActivity invite = next(InviteFriendActivity.class);
		// No contacts provider has been registered yet, so the invite screen reports an empty
		// phone book and hides its progress bar.
		waitUntil("the empty contacts", () -> "通讯录为空!".equals(ShadowToast.getTextOfLatestToast()));
		View contactsPage = ((ViewGroup) invite.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals(View.GONE, contactsPage.findViewById(R.id.progressbar).getVisibility());
		click(invite, R.id.button_title_left);

		// 赵六's request to 张三 (seeded) is still waiting
		contacts("张三", "13800000001");
		rowWith(list, "好友").findViewById(R.id.ll_release).performClick();
		ListView contacts = page(next(InviteFriendActivity.class), 0);
		waitUntil("the contacts", () -> rows(contacts) == 2);
		row(contacts, 1).findViewById(R.id.operate).performClick();
		confirm("确定添加好友吗？");
		// A second request to someone who has not answered the first is refused with a different
		// toast text than a fresh request.
		waitUntil("the refusal", () -> "请求已发送，请等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
	}

	// --- helpers ---

	private FriendActivity openFriends(TabActivity tab) {
		// The title bar is built after the first fragment loads, so the test waits for it before
		// tapping.
		waitUntil("the home title", () -> tab.findViewById(R.id.title_left) != null);
		click(tab, R.id.title_left);
		// The friends entry sits in a popup window, which is not part of the activity's view tree.
		popupView(R.id.rl_friend).performClick();
		return next(FriendActivity.class);
	}

	private InviteFriendActivity openInvite(TabActivity tab) {
		FriendActivity friends = openFriends(tab);
		ListView list = friends.findViewById(R.id.listview);
		waitUntil("the friend list", () -> list.getAdapter() != null);
		// Row 1 of the friend list is the invite entry, so the list must have an adapter before
		// the row can be read.
		row(list, 1).findViewById(R.id.ll_release).performClick();
		return next(InviteFriendActivity.class);
	}

	private View popupView(int id) {
		// Robolectric's window manager shadow records every view added as a window, popups
		// included.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
		// Scans from the newest window backwards, so the popup opened last wins when several
		// windows contain the same id.
		for (int i = views.size() - 1; i >= 0; i--)
			if (views.get(i).findViewById(id) != null)
				return views.get(i).findViewById(id);
		throw new AssertionError("no popup with that view");
	}

	/** The list of a ViewPager page (the pages hold one list each). */
	private ListView page(Activity activity, int position) {
		ViewGroup pager = activity.findViewById(R.id.viewpager);
		// Pages may be attached only after the pager lays out, so this waits until the wanted page
		// exists.
		waitUntil("the page", () -> pager.getChildCount() > position);
		return pager.getChildAt(position).findViewById(R.id.listview);
	}

	private int rows(ListView list) {
		// -1 when no adapter is set yet, so a wait for any count, zero included, stays false until
		// the list has been filled.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The row as the list shows it (or as its adapter builds it when it is off screen). */
	private View row(ListView list, int position) {
		// Converts an adapter position into a child index; for example, with first visible
		// position 2, position 5 is child 3.
		int child = position - list.getFirstVisiblePosition();
		if (child >= 0 && child < list.getChildCount())
			return list.getChildAt(child);
		// An off-screen row is built fresh without a recycled view; it is not attached to the
		// list, but its click listeners still work.
		return list.getAdapter().getView(position, null, list);
	}

	private View rowWith(ListView list, String text) {
		// Returns the first row, in adapter order, that shows the text anywhere in its subtree.
		for (int i = 0; i < rows(list); i++)
			if (shown(row(list, i), text))
				return row(list, i);
		throw new AssertionError("no row shows " + text);
	}

	private boolean shown(View view, String text) {
		// A list is searched through its adapter rows rather than its children, so rows scrolled
		// off screen count too.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < rows(list); i++)
				if (shown(row(list, i), text))
					return true;
			return false;
		}
		// The match is a substring match, and hidden text views are ignored, so a GONE label never
		// counts as shown.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shown(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private void confirm(String question) {
		// Expects the app's own button dialog; any other latest dialog fails the cast.
		HemaButtonDialog dialog = (HemaButtonDialog) ShadowDialog.getLatestDialog();
		// Only a dialog still showing and asking the expected question is confirmed, so a stale or
		// wrong dialog fails the test.
		assertTrue(dialog.isShowing() && shown(dialog.getWindow().getDecorView(), question));
		// android.R.id.button1 is the positive button.
		dialog.findViewById(android.R.id.button1).performClick();
	}

	private String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert exists or the latest one has been dismissed, so waitUntil can poll
		// for a message that is still to come.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Phone contacts (name, number pairs) in a contacts provider, as the phone book app would keep them. */
	private void contacts(String... nameNumber) {
		// Each call registers a new provider holding only the pairs given in that call.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		// Expects an even count of arguments; an odd count makes the number lookup run past the
		// array's end.
		for (int i = 0; i < nameNumber.length; i += 2) {
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Contacts.DISPLAY_NAME, nameNumber[i]);
			v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, nameNumber[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		}
	}

	/**
	 * In-memory phone book: rows are kept in insert order and every query returns all of them.
	 */
	public static class Contacts extends ContentProvider {
		/**
		 * One ContentValues per inserted contact, shared by every URI the provider receives.
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are all applied as given or ignored: each
			// stored row is projected onto the requested columns, and a column never stored reads
			// as null.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = v.get(projection[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The appended id is the 1-based count after the insert; the first contact gets id 1.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Contacts are never removed or changed, so delete and update report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String notices(String username, String keytype) {
		try {
			// The checked exception is wrapped so that this can be called inside waitUntil
			// lambdas.
			return post("notice_list", "token=" + token(username) + "&keytype=" + keytype + "&page=0");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String friendNames(String username) throws Exception {
		JSONArray items = new JSONObject(post("client_list", "token=" + token(username)
				+ "&keytype=5&keyid=0&keyword=&page=0")).getJSONObject("infor").getJSONArray("listItems");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < items.length(); i++)
			names.add(items.getJSONObject(i).getString("nickname"));
		// Rendered with List.toString, e.g. "[]" for none or "[a, b]" for two, so callers can test
		// with equals or contains.
		return names.toString();
	}
}
