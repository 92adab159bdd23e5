/*
 * Exercises the community tab: browsing posts by category and sort order, posting a blog with
 * pictures, and signing up for a talent-show post. openCommunity logs in, selects the first tab
 * and waits until the community fragment shows four category tabs. It sets the tab and community
 * fields that tabs, page, label and tapCategory then read. Row lookup, waiting and dialog or toast
 * checks come from helpers inherited from PostsTestBase.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_xygg.activity.RegistrationActivity;
import com.welvatro.hm_xygg.activity.SendCommunityBlogActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.fragment.CommunityFragment;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** Community posts by category and sort, posting a community blog, the talent-show sign-up. */
public class CommunityTest extends PostsTestBase {
	/**
	 * The contents of two seeded posts: CANTEEN comes first in time order, and CARD comes first
	 * once browseCommunityByCategoryAndSort has made it the hottest.
	 */
	static final String CANTEEN = "二食堂新开了麻辣烫窗口，味道不错，推荐！", CARD = "谁捡到一张校园卡？失主：李四。";

	/**
	 * Set by openCommunity or by the test itself; the helpers below read them and fail if called
	 * first.
	 */
	TabActivity tab;
	View community;

	/** Tab1 with its category tabs loaded (最热, 校园杂谈, 才艺展示, 官方公告 for 张三's school). */
	void openCommunity() {
		tab = loginAs("13800000001");
		((RadioButton) tab.findViewById(R.id.radiobutton1)).setChecked(true);
		waitUntil("the categories", () -> fragment(tab, CommunityFragment.class) != null
				&& fragment(tab, CommunityFragment.class).getView() != null
				&& tabs().getChildCount() == 4);
		community = fragment(tab, CommunityFragment.class).getView();
	}

	LinearLayout tabs() {
		return fragment(tab, CommunityFragment.class).getView().findViewById(R.id.hsv_content);
	}

	ListView page(int i) {
		// Child i of the pager exists only once the pager has created that page.
		ViewPager pager = community.findViewById(R.id.viewpager);
		return pager.getChildAt(i).findViewById(R.id.listview);
	}

	/** Taps a category tab and returns the sort message shown; the tabs take taps again after 300 ms. */
	String tapCategory(int i) {
		tabs().getChildAt(i).performClick();
		// The toast is read right after the tap, before the looper idles; idling 400 ms then
		// passes the 300 ms window, so the next tap is not ignored.
		String shown = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.choice_toast_message)).getText()
				.toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return shown;
	}

	String label(int i) {
		// The label is the first child of the first child of the tab view.
		return ((TextView) ((ViewGroup) ((ViewGroup) tabs().getChildAt(i)).getChildAt(0)).getChildAt(0)).getText().toString();
	}

	void waitFirst(ListView list, String content) {
		// Compares the content of row 0, built from the adapter, so the wait covers both loading
		// and re-sorting.
		waitUntil("first row " + content, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& content.contentEquals(((TextView) row(list, 0).findViewById(R.id.content)).getText()));
	}

	@Test
	public void browseCommunityByCategoryAndSort() throws Exception {
		// the lost-card post becomes the hottest: two likes and two comments from others
		for (String u : new String[] { "13800000003", "13800000004" }) {
			String t = token(u);
			post("blog_saveoperate", "token=" + t + "&id=211&keytype=2");
			post("reply_add", "token=" + t + "&keytype=2&keyid=211&content=ok&parentid=0");
		}
		openCommunity();
		ListView all = page(0);
		waitCount(all, 3);
		waitFirst(all, CANTEEN);

		// Tapping the selected tab toggles its sort: the first tap switches to hot and relabels
		// it, the second switches back to newest, and the first row follows each time.
		assertEquals("按热度最新排序", tapCategory(0));
		assertEquals("最热", label(0));
		waitFirst(all, CARD);
		assertEquals("按时间最新排序", tapCategory(0));
		assertEquals("最新", label(0));
		waitFirst(all, CANTEEN);

		// Tapping another tab selects its pager page and shows the hot-order message; that page
		// holds two posts, CARD first.
		assertEquals("按热度最新排序", tapCategory(1));
		assertEquals(1, ((ViewPager) community.findViewById(R.id.viewpager)).getCurrentItem());
		ListView talk = page(1);
		waitCount(talk, 2);
		waitFirst(talk, CARD);
	}

	@Test
	public void categoriesThatCannotBeLoadedSaySo() {
		tab = loginAs("13800000001");
		// Stopping the backend after login but before the tab opens makes the category request
		// fail, which must end in a dialog.
		backend.stop(); // the network is gone
		((RadioButton) tab.findViewById(R.id.radiobutton1)).setChecked(true);
		waitDialog("获取类别失败");
	}

	@Test
	public void postCommunityBlogWithPictures() throws Exception {
		openCommunity();
		community.findViewById(R.id.title_right).performClick();
		SendCommunityBlogActivity send = next(SendCommunityBlogActivity.class);
		LinearLayout cats = send.findViewById(R.id.hsv_content);
		// Two of the four browsing categories are offered when posting.
		assertEquals(2, cats.getChildCount()); // only the categories open to posting
		click(send, R.id.button_title_right);
		// Sending without content is refused with a dialog before anything is uploaded.
		waitDialog("请输入内容");

		addPhoto(send);
		addPhoto(send);
		cats.getChildAt(1).performClick(); // 才艺展示
		((EditText) send.findViewById(R.id.edittext)).setText("社团弹唱视频截图");
		click(send, R.id.button_title_right);
		waitUntil("the post sent", send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		String t = token("13800000001");
		// Confirms on the backend: the newest post in category 42 has the typed content, and
		// img_list for its id returns both pictures.
		JSONObject b = new JSONObject(post("blog_list", "token=" + t + "&keytype=5&keyid=42&type=1&page=0"))
				.getJSONObject("infor").getJSONArray("listItems").getJSONObject(0);
		assertEquals("社团弹唱视频截图", b.getString("content"));
		JSONArray imgs = new JSONObject(post("img_list", "token=" + t + "&keytype=2&keyid=" + b.getString("id") + "&page=0"))
				.getJSONObject("infor").getJSONArray("listItems");
		assertEquals(2, imgs.length());

		// Hands the result to the tab, then refreshes the first page so the new post shows at the
		// top.
		shadowOf(tab).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
		((XtomRefreshLoadmoreLayout) ((ViewPager) community.findViewById(R.id.viewpager)).getChildAt(0)
				.findViewById(R.id.refreshLoadmoreLayout)).startRefresh();
		waitFirst(page(0), "社团弹唱视频截图");
	}

	@Test
	public void signUpForTheTalentShow() throws Exception {
		openCommunity();
		// The tab at index 2 leads to page 2; its first post's registration control opens the
		// sign-up form.
		tapCategory(2); // 才艺展示, open to sign-ups
		ListView show = page(2);
		waitCount(show, 2);
		click(row(show, 0), R.id.ll_registration);
		RegistrationActivity reg = next(RegistrationActivity.class);
		click(reg, R.id.button_title_right);
		// An empty submit is refused with a toast; after filling name, phone and description the
		// submit shows a success dialog and closes the form.
		waitToast("请输入姓名");
		((EditText) reg.findViewById(R.id.name)).setText("张三");
		((EditText) reg.findViewById(R.id.tel)).setText("13800000001");
		((EditText) reg.findViewById(R.id.description)).setText("吉他弹唱");
		click(reg, R.id.button_title_right);
		waitDialog("报名成功");
		waitUntil("the screen closed", reg::isFinishing);
	}
}
