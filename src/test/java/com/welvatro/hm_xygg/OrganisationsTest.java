/*
 * Robolectric tests that drive the app's class, school, college, group and association screens
 * from a logged-in TabActivity. Each test opens a page through the home tab's title-left popup,
 * walks its pager lists, rows and dialogs, and then checks the server's reply through post and
 * token instead of trusting the UI alone. The private helpers at the end build adapter rows on
 * demand, search them for text, and wait on conditions because lists, dialogs and toasts show up
 * later than the clicks that cause them. The Contacts provider must be registered before the
 * invite screen reads the phone book, and addPicture fakes the whole camera round trip so that
 * picture uploads can be tested.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.activity.AboutAddActivity;
import com.welvatro.hm_xygg.activity.AboutEditActivity;
import com.welvatro.hm_xygg.activity.AssociationDetailActivity;
import com.welvatro.hm_xygg.activity.CreateGroupActivity;
import com.welvatro.hm_xygg.activity.GroupAboutActivity;
import com.welvatro.hm_xygg.activity.GroupAboutEditActivity;
import com.welvatro.hm_xygg.activity.GroupDetailActivity;
import com.welvatro.hm_xygg.activity.GroupSearchActivity;
import com.welvatro.hm_xygg.activity.InviteMemberActivity;
import com.welvatro.hm_xygg.activity.MemberManageActivity;
import com.welvatro.hm_xygg.activity.MyAssociationActivity;
import com.welvatro.hm_xygg.activity.MyClassActivity;
import com.welvatro.hm_xygg.activity.MyCollegeActivity;
import com.welvatro.hm_xygg.activity.MyGroupActivity;
import com.welvatro.hm_xygg.activity.MySchoolActivity;
import com.welvatro.hm_xygg.activity.OrganizationManageActivity;
import com.welvatro.hm_xygg.activity.RequestListActivity;
import com.welvatro.hm_xygg.activity.TabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Classes, schools, colleges, groups and associations, their members, requests and "about" pages. */
public class OrganisationsTest extends AppTestBase {

	/** My class page (its admin: "管理") with posts, members and about; my school page. */
	@Test
	public void classPageShowsPostsMembersAboutAndManage() {
		TabActivity tab = loginAs("13800000002"); // 李四, admin of 软件1班
		MyClassActivity page = popup(tab, R.id.rl_grade, MyClassActivity.class);
		// The posts tab is pager child 0. rowWith keeps waiting until some row contains the text,
		// so a bare call like this one also works as an assertion.
		rowWith(list(page, 0), "开班会");
		// The manage button can become visible some time after the page opens, so the test waits
		// for it instead of reading its visibility once.
		waitUntil("管理", () -> page.findViewById(R.id.button_title_right).getVisibility() == View.VISIBLE);
		// Clicking rbt1 switches to the members page; list() then waits until pager child 1 exists
		// before returning its list.
		page.findViewById(R.id.rbt1).performClick();
		rowWith(list(page, 1), "张三");
		rowWith(list(page, 1), "李四(管理员)");
		page.findViewById(R.id.rbt2).performClick();
		rowWith(list(page, 2), "软件1班共有32名同学");

		// The same tab's popup is opened again, so the class page does not have to be closed
		// first.
		MySchoolActivity school = popup(tab, R.id.rl_school, MySchoolActivity.class);
		school.findViewById(R.id.rbt1).performClick();
		rowWith(list(school, 1), "张三(管理员)");
		rowWith(list(school, 1), "王五");
		school.findViewById(R.id.rbt2).performClick();
		rowWith(list(school, 2), "城东大学创办于1952年");
		// A GONE check made before the admin check finishes could pass by accident, so the test
		// first waits until no ProgressDialog is showing.
		waitUntil("the admin check", () -> !progressShowing());
		assertEquals(View.GONE, school.findViewById(R.id.button_title_right).getVisibility());
	}

	/** No "管理" for a non-admin; a user without a class is stopped. */
	@Test
	public void nonAdminHasNoManageAndNoClassIsStopped() throws Exception {
		// The server state is changed by a direct request before the UI login, so the pages below
		// load the situation described on the next line.
		post("client_saveoperate", "token=" + token("13800000004") + "&keytype=3&keyid=34&client_id=104");
		TabActivity tab = loginAs("13800000004"); // 赵六 left 美术1班; 艺术学院 has no admin
		MyCollegeActivity college = popup(tab, R.id.rl_college, MyCollegeActivity.class);
		waitUntil("the admin check", () -> !progressShowing());
		assertEquals(View.GONE, college.findViewById(R.id.button_title_right).getVisibility());
		// The popup is reopened from the tab while the college page is still open.
		tab.findViewById(R.id.title_left).performClick();
		// popupRow is clicked directly instead of using popup() because no new page is expected,
		// only the dialog checked next.
		popupRow(R.id.rl_grade).performClick();
		waitDialog("您还为加入班级");
	}

	/** My groups, a group's detail, and creating a group (its name is needed). */
	@Test
	public void groupsListedOpenedAndCreated() {
		TabActivity tab = loginAs("13800000001"); // 张三 created 篮球约战群
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		// tap looks up allitem inside the built row and fails through assertNotNull if that row
		// layout has no such view.
		tap(rowWith(list(groups, 0), "篮球约战群"), R.id.allitem);
		GroupDetailActivity detail = next(GroupDetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button_title_right).getVisibility());
		detail.findViewById(R.id.rbt1).performClick();
		rowWith(list(detail, 1), "张三(管理员)");
		rowWith(list(detail, 1), "王五");

		// The create cell is a row of the same list, found by its label and clicked through its
		// own ll_release view.
		tap(rowWith(list(groups, 0), "创建群组"), R.id.ll_release);
		CreateGroupActivity create = next(CreateGroupActivity.class);
		// The first save is made with an empty name, so it must be refused with the dialog.
		click(create, R.id.button_title_right);
		waitDialog("请输入群组名称");
		((EditText) create.findViewById(R.id.edittext)).setText("羽毛球群");
		click(create, R.id.button_title_right);
		// The create screen finishing is the sign that the save went through.
		waitUntil("the new group", create::isFinishing);
		// onResume is called on the groups page by hand so that its resume path runs again before
		// the new group's name is looked up.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(groups);
		rowWith(list(groups, 0), "羽毛球群");
	}

	/** My groups, recreated (phone turned) on the third tab: every page is still built. */
	@Test
	public void groupsListedAfterRecreatingOnLastTab() {
		TabActivity tab = loginAs("13800000001");
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		// The third tab is made current so that it is the page being restored when the state is
		// saved.
		groups.findViewById(R.id.rbt2).performClick();
		AbsListView third = list(groups, 2);
		// The adapter being set is the sign that the third page has loaded, and only then is the
		// state saved.
		waitUntil("the third page", () -> third.getAdapter() != null);
		Bundle state = new Bundle();
		// Instance state is saved into the bundle the way the system does before the activity is
		// recreated, for example when the phone is turned.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(groups, state);
		// A new MyGroupActivity is built with the same intent and restored from the saved bundle,
		// so its pager is rebuilt from saved state.
		MyGroupActivity again = Robolectric.buildActivity(MyGroupActivity.class, groups.getIntent()).setup(state).get();
		ViewGroup pager = again.findViewById(R.id.viewpager);
		// All three pages must be built even though only the third was current when the state was
		// saved.
		waitUntil("the three pages", () -> pager.getChildCount() == 3);
		again.findViewById(R.id.rbt0).performClick();
		// After recreation a pager child's index need not match its tab, so every child is
		// searched for the group instead of assuming child 0.
		waitUntil("my group", () -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (findRow(pager.getChildAt(i).findViewById(R.id.listview), "篮球约战群") != null)
					return true;
			return false;
		});
	}

	/** Search a group (a keyword is needed) and ask to join it. */
	@Test
	public void groupSearchedAndJoinRequested() throws Exception {
		TabActivity tab = loginAs("13800000004"); // 赵六, not in 篮球约战群
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		// The search row lives on the third page, which rbt2 selects.
		groups.findViewById(R.id.rbt2).performClick();
		tap(rowWith(list(groups, 2), "搜索"), R.id.search);
		GroupSearchActivity search = next(GroupSearchActivity.class);
		// Searching with an empty keyword must be refused with the dialog.
		click(search, R.id.button_title_right);
		waitDialog("请输入搜索条件");
		((EditText) search.findViewById(R.id.edittext)).setText("篮球");
		click(search, R.id.button_title_right);
		tap(rowWith(search.findViewById(R.id.listview), "篮球约战群"), R.id.nickname);
		confirm("确认加入吗？");
		waitUntil("the sent toast", () -> "请求发送成功，正在等待管理员同意。".equals(ShadowToast.getTextOfLatestToast()));
		// The request is checked from the other side with another user's token, and the reply must
		// contain the requester's name.
		assertTrue(post("request_list", "token=" + token("13800000001") + "&keytype=1&keyid=51&page=0").contains("赵六"));
	}

	/** My associations (no "管理" for a member) and a join request from the recommended tab. */
	@Test
	public void associationsListedAndJoinRequested() throws Exception {
		TabActivity tab = loginAs("13800000001"); // 张三, member of 吉他社 (王五 is its admin)
		MyAssociationActivity clubs = popup(tab, R.id.rl_associate, MyAssociationActivity.class);
		tap(rowWith(list(clubs, 0), "吉他社"), R.id.allitem);
		AssociationDetailActivity detail = next(AssociationDetailActivity.class);
		// Opening the club as a plain member must leave the manage button hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.button_title_right).getVisibility());
		detail.findViewById(R.id.rbt1).performClick();
		rowWith(list(detail, 1), "王五(管理员)");

		clubs.findViewById(R.id.rbt2).performClick();
		// The recommended list is pager child 1 on this page, even though rbt2 is the button that
		// selects it.
		tap(rowWith(list(clubs, 1), "摄影协会"), R.id.nickname);
		confirm("确定加入社团？");
		waitUntil("the sent toast", () -> "请求发送成功，请等待管理员同意".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post("request_list", "token=" + token("13800000002") + "&keytype=2&keyid=62&page=0").contains("张三"));
	}

	/** A member quits a group from its about tab. */
	@Test
	public void memberQuitsGroup() throws Exception {
		TabActivity tab = loginAs("13800000003"); // 王五, member of 篮球约战群
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		groups.findViewById(R.id.rbt1).performClick();
		tap(rowWith(list(groups, 1), "篮球约战群"), R.id.allitem);
		GroupDetailActivity detail = next(GroupDetailActivity.class);
		detail.findViewById(R.id.rbt2).performClick();
		// The about page shows the group's description in a row that also carries the submit
		// button used to quit.
		tap(rowWith(list(detail, 2), "篮球爱好者的约战群"), R.id.submit);
		confirm("确认退出篮球约战群？");
		// Quitting must start a MyGroupActivity and finish the detail page.
		next(MyGroupActivity.class);
		assertTrue(detail.isFinishing());
		// The member list is fetched with the creator's token and must no longer contain the
		// member who quit.
		assertFalse(post("client_list", "token=" + token("13800000001") + "&keytype=9&keyid=51&keyword=&page=0")
				.contains("王五"));
	}

	/** A member invites a registered contact into a group (empty keyword checked). */
	@Test
	public void memberInvitesContactIntoGroup() throws Exception {
		// The fake phone book is registered under the contacts authority before any screen queries
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		TabActivity tab = loginAs("13800000001");
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		tap(rowWith(list(groups, 0), "篮球约战群"), R.id.allitem);
		GroupDetailActivity detail = next(GroupDetailActivity.class);
		detail.findViewById(R.id.rbt1).performClick();
		rowWith(list(detail, 1), "王五");
		// Row 0 of the member list is fetched by position, not text, and its ll_release view opens
		// the invite screen.
		tap(row(list(detail, 1), 0), R.id.ll_release);
		InviteMemberActivity invite = next(InviteMemberActivity.class);
		// Searching with an empty keyword must be refused with the dialog.
		click(invite, R.id.search);
		waitDialog("请输入搜索关键字");
		// Only the contact matching a registered user is expected to carry an operate button, so
		// 小赵 is the one invited.
		tap(rowWith(invite.findViewById(R.id.listview), "小赵"), R.id.operate);
		confirm("确定邀请他/她加入？");
		waitDialog("邀请发送成功");
		// The invitee's notices are read with the invitee's own token.
		assertTrue(post("notice_list", "token=" + token("13800000004") + "&keytype=3&page=0").contains("邀请你加入群 篮球约战群"));
	}

	/** The association's admin approves a join request. */
	@Test
	public void adminApprovesJoinRequest() throws Exception {
		TabActivity tab = loginAs("13800000003"); // 王五, admin of 吉他社; 李四 asked to join
		MyAssociationActivity clubs = popup(tab, R.id.rl_associate, MyAssociationActivity.class);
		tap(rowWith(list(clubs, 0), "吉他社"), R.id.allitem);
		AssociationDetailActivity detail = next(AssociationDetailActivity.class);
		// The manage button is clicked without waiting, which relies on it being visible by this
		// point.
		click(detail, R.id.button_title_right);
		OrganizationManageActivity manage = next(OrganizationManageActivity.class);
		click(manage, R.id.join);
		RequestListActivity requests = next(RequestListActivity.class);
		tap(rowWith(requests.findViewById(R.id.listview), "李四"), R.id.operate);
		confirm("确定把他加入组织吗？");
		waitUntil("the approval", () -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
		// After approval the row must be gone from the same list view, not only hidden in a fresh
		// request.
		assertNull(findRow(requests.findViewById(R.id.listview), "李四"));
		assertTrue(post("client_list", "token=" + token("13800000003") + "&keytype=8&keyid=61&keyword=&page=0")
				.contains("李四"));
	}

	/** The class admin removes a member. */
	@Test
	public void adminRemovesMember() throws Exception {
		TabActivity tab = loginAs("13800000002");
		MemberManageActivity members = manage(tab, R.id.member, MemberManageActivity.class);
		// This waits for the list to load and shows that the admin is listed with the admin suffix
		// before anyone is removed.
		rowWith(members.findViewById(R.id.listview), "李四(管理员)");
		tap(rowWith(members.findViewById(R.id.listview), "张三"), R.id.operate);
		confirm("确定把他踢出组织吗？");
		waitUntil("the removal", () -> "已移出".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(findRow(members.findViewById(R.id.listview), "张三"));
		assertFalse(post("client_list", "token=" + token("13800000002") + "&keytype=6&keyid=31&keyword=&page=0")
				.contains("张三"));
	}

	/**
	 * The class admin edits the about text (not empty) and takes two camera photos, deletes the first from the
	 * grid, saves: only the second goes up, as itself (decoded natively).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void adminEditsClassAbout() throws Exception {
		TabActivity tab = loginAs("13800000002");
		AboutEditActivity edit = manage(tab, R.id.about, AboutEditActivity.class);
		EditText text = edit.findViewById(R.id.edittext);
		// The edit screen must open with the stored text already filled in.
		assertTrue(text.getText().toString().startsWith("软件1班"));
		// The text is cleared first so that the empty-content refusal is checked before the real
		// save.
		text.setText("");
		click(edit, R.id.button_title_right);
		waitDialog("请输入内容");
		text.setText("软件1班：认真、团结。");
		AbsListView grid = edit.findViewById(R.id.gridview);
		// Two entries are expected before any photo is added: the picture already stored and the
		// add cell.
		waitUntil("the listed picture", () -> grid.getAdapter().getCount() == 2);
		// The two photos are given different widths, 64 and 30, so the uploaded one can be told
		// apart by its size.
		addPicture(edit, 64, 48);
		addPicture(edit, 30, 40);
		// Grid position 0 holds the stored picture, so position 1 is the first new photo, the
		// 64-wide one, and it is the one deleted.
		tap(row(grid, 1), R.id.delete);
		click(edit, R.id.button_title_right);
		waitUntil("the save", edit::isFinishing);
		String t = token("13800000002");
		assertTrue(post("about_get", "token=" + t + "&keytype=3&keyid=31").contains("软件1班：认真、团结。"));
		JSONArray listed = new JSONObject(post("img_list", "token=" + t + "&keytype=8&keyid=233&page=0"))
				.getJSONObject("infor").getJSONArray("listItems");
		// The two listed images are the stored picture and the one surviving new photo.
		assertEquals(2, listed.length());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth from the image header without decoding pixels. The
		// NATIVE graphics mode on this test makes BitmapFactory report real sizes.
		size.inJustDecodeBounds = true;
		try (InputStream in = new URL(listed.getJSONObject(1).getString("imgurl")).openStream()) {
			BitmapFactory.decodeStream(in, null, size);
		}
		// A width of 30 proves the 30x40 photo was uploaded and not the deleted 64x48 one.
		assertEquals(30, size.outWidth);
	}

	/** An admin adds the about page of a class that has none, with a picture. */
	@Test
	public void adminAddsClassAbout() throws Exception {
		TabActivity tab = loginAs("13800000003"); // 王五, admin of 英语1班 (no about yet)
		// The about row of the manage page leads to the add screen here, so this class is expected
		// to have no about page yet.
		AboutAddActivity add = manage(tab, R.id.about, AboutAddActivity.class);
		((EditText) add.findViewById(R.id.edittext)).setText("英语1班欢迎你");
		addPicture(add);
		click(add, R.id.button_title_right);
		waitUntil("the save", add::isFinishing);
		String t = token("13800000003");
		// The saved about is read from the first element of the infor array.
		JSONObject about = new JSONObject(post("about_get", "token=" + t + "&keytype=3&keyid=33"))
				.getJSONArray("infor").getJSONObject(0);
		assertEquals("英语1班欢迎你", about.getString("content"));
		// The picture count is looked up by the new about page's own id.
		assertTrue(post("img_list", "token=" + t + "&keytype=8&keyid=" + about.getString("id") + "&page=0")
				.contains("\"totalCount\":1"));
	}

	/** A group's admin adds its about page with a picture, then deletes the picture, renames the group, edits the text. */
	@Test
	public void adminAddsThenEditsGroupAbout() throws Exception {
		TabActivity tab = loginAs("13800000002"); // 李四 created 考研互助群 (no about yet)
		MyGroupActivity groups = popup(tab, R.id.rl_group, MyGroupActivity.class);
		tap(rowWith(list(groups, 0), "考研互助群"), R.id.allitem);
		GroupDetailActivity detail = next(GroupDetailActivity.class);
		click(detail, R.id.button_title_right);
		OrganizationManageActivity manage = next(OrganizationManageActivity.class);
		click(manage, R.id.about);
		GroupAboutActivity add = next(GroupAboutActivity.class);
		// The name field must start out filled with the group's current name.
		assertEquals("考研互助群", ((EditText) add.findViewById(R.id.name)).getText().toString());
		// Saving with empty content must be refused before any content is entered.
		click(add, R.id.button_title_right);
		waitDialog("请输入内容");
		((EditText) add.findViewById(R.id.edittext)).setText("一起考研");
		addPicture(add);
		click(add, R.id.button_title_right);
		waitUntil("the new about", add::isFinishing);

		// The manage page is still open, and with an about page now stored, the same row must open
		// the edit screen instead.
		click(manage, R.id.about);
		GroupAboutEditActivity edit = next(GroupAboutEditActivity.class);
		assertEquals("一起考研", ((EditText) edit.findViewById(R.id.edittext)).getText().toString());
		AbsListView grid = edit.findViewById(R.id.gridview);
		// This waits until the grid holds at least two entries before position 0 is deleted.
		row(grid, 1); // the uploaded picture listed before the add cell
		tap(row(grid, 0), R.id.delete);
		// Only the add cell is left once the uploaded picture is removed.
		waitUntil("the deleted picture", () -> grid.getAdapter().getCount() == 1);
		((EditText) edit.findViewById(R.id.name)).setText("考研交流群");
		((EditText) edit.findViewById(R.id.edittext)).setText("一起考研，互相监督");
		click(edit, R.id.button_title_right);
		waitUntil("the saved about", edit::isFinishing);
		String t = token("13800000002");
		JSONObject about = new JSONObject(post("about_get", "token=" + t + "&keytype=5&keyid=52"))
				.getJSONArray("infor").getJSONObject(0);
		assertEquals("考研交流群", about.getString("name"));
		assertEquals("一起考研，互相监督", about.getString("content"));
		// The deleted picture must also be gone on the server, so zero images are expected for
		// this about page.
		assertTrue(post("img_list", "token=" + t + "&keytype=8&keyid=" + about.getString("id") + "&page=0")
				.contains("\"totalCount\":0"));
	}

	// ------------------------------------------------------------------ helpers

	/** A phone book with one registered user (赵六) and one stranger. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query returns the same two rows, whatever the URI or selection. addRow needs
			// exactly one value per column, so the query's projection must have two columns, name
			// first and number second.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "小赵", "138-0000-0004" });
			c.addRow(new Object[] { "陌生人", "13900000000" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The write methods do nothing, because the tests only read the phone book.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens a row of the Tab0 title-left popup and follows the page it starts. */
	private <T extends Activity> T popup(TabActivity tab, int row, Class<T> page) {
		// This waits until the home tab's title view exists before clicking it.
		waitUntil("the home title", () -> tab.findViewById(R.id.title_left) != null);
		tab.findViewById(R.id.title_left).performClick();
		popupRow(row).performClick();
		return next(page);
	}

	private View popupRow(int row) {
		// This reads the last PopupWindow recorded for the application, so it must run after the
		// click that shows the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
	}

	/** My class page → "管理" → a row of the manage page → the screen it starts. */
	private <T extends Activity> T manage(TabActivity tab, int row, Class<T> screen) {
		// The manage screens are reached through the class page, so this works only for a user who
		// administers a class.
		MyClassActivity page = popup(tab, R.id.rl_grade, MyClassActivity.class);
		waitUntil("管理", () -> page.findViewById(R.id.button_title_right).getVisibility() == View.VISIBLE);
		click(page, R.id.button_title_right);
		OrganizationManageActivity manage = next(OrganizationManageActivity.class);
		click(manage, row);
		return next(screen);
	}

	/** The list of a pager page of the activity. */
	private AbsListView list(Activity activity, int page) {
		ViewGroup pager = activity.findViewById(R.id.viewpager);
		// Pager children are built lazily, so this waits until the child at this index exists. The
		// index counts built children, not tabs.
		waitUntil("page " + page, () -> pager.getChildAt(page) != null);
		return pager.getChildAt(page).findViewById(R.id.listview);
	}

	private View row(AbsListView list, int position) {
		// This waits until the adapter exists and has more than position entries. For example,
		// position 1 needs a count of at least 2.
		waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// The row is built fresh with no recycled view, so it is a detached copy of the one on
		// screen. Clicks on it still run whatever listeners the adapter set.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for a row showing the text. */
	private View rowWith(View list, String text) {
		// A one-element array lets the lambda hand back the row it finds, because locals captured
		// by a lambda must be effectively final.
		View[] found = new View[1];
		waitUntil("a row with " + text, () -> (found[0] = findRow((AbsListView) list, text)) != null);
		return found[0];
	}

	private View findRow(View list, String text) {
		Adapter adapter = ((AbsListView) list).getAdapter();
		// A missing adapter makes the search return null instead of throwing, so rowWith keeps
		// waiting.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, (ViewGroup) list);
			if (hasText(row, text))
				return row;
		}
		return null;
	}

	private static boolean hasText(View v, String text) {
		// The match uses contains, not equals, so 李四 also matches the row showing 李四(管理员).
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static void tap(View row, int id) {
		View v = row.findViewById(id);
		// A missing id fails the test here instead of throwing a NullPointerException on the
		// click.
		assertNotNull(v);
		v.performClick();
	}

	/** Presses the right button of the showing HemaButtonDialog with the text. */
	private void confirm(String text) {
		HemaButtonDialog[] dialog = new HemaButtonDialog[1];
		// Any showing HemaButtonDialog whose views contain the text counts. If several match, the
		// last one in shown order is kept.
		waitUntil("the dialog " + text, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof HemaButtonDialog && d.isShowing() && hasText(d.getWindow().getDecorView(), text))
					dialog[0] = (HemaButtonDialog) d;
			return dialog[0] != null;
		});
		// button1 is the id this code clicks as the dialog's confirming button.
		dialog[0].findViewById(android.R.id.button1).performClick();
	}

	/** Waits for a text dialog with the message. */
	private void waitDialog(String message) {
		// ProgressDialog is an AlertDialog subclass, so it is excluded here. The message must
		// equal the text exactly, and String.valueOf turns a null message into the text null,
		// which never matches.
		waitUntil("the message " + message, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
					return true;
			return false;
		});
	}

	private static boolean progressShowing() {
		// Any showing ProgressDialog counts, whichever screen opened it.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** Adds a picture through the grid's add cell: camera chosen, a photo written where it asked. */
	private void addPicture(Activity screen) throws Exception {
		// The default size is 64x48, which is also the size of the photo that adminEditsClassAbout
		// deletes.
		addPicture(screen, 64, 48);
	}

	private void addPicture(Activity screen, int width, int height) throws Exception {
		AbsListView grid = screen.findViewById(R.id.gridview);
		// The add cell is the last grid position, so new pictures are expected to appear before
		// it.
		View add = row(grid, grid.getAdapter().getCount() - 1);
		tap(add, R.id.button);
		// Item 0 of the chooser dialog is the camera choice, and it must start an image-capture
		// intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// getNextStartedActivity takes the intent off the recorded queue, so each call sees a
		// different started activity.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the exact path the app passed in EXTRA_OUTPUT, which is where it
		// will read from.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A plain bitmap of the requested size is written as a JPEG at quality 90, so its size
			// can be decoded again later.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The count is taken before the result is delivered, so the wait below detects the grid
		// growing.
		int before = grid.getAdapter().getCount();
		// The result carries RESULT_OK with no data intent, so the app has to read the photo from
		// the file it chose.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil("the picture in the grid", () -> grid.getAdapter().getCount() > before);
	}
}
