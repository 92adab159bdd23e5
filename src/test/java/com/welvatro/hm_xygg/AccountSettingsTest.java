package com.welvatro.hm_xygg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.activity.AboutUsActivity;
import com.welvatro.hm_xygg.activity.AccountManagementActivity;
import com.welvatro.hm_xygg.activity.AdvertisementActivity;
import com.welvatro.hm_xygg.activity.AdviceActivity;
import com.welvatro.hm_xygg.activity.DeveloperActivity;
import com.welvatro.hm_xygg.activity.LoginActivity;
import com.welvatro.hm_xygg.activity.ModifyDataActivity;
import com.welvatro.hm_xygg.activity.ModifyUsernameActivity;
import com.welvatro.hm_xygg.activity.Register2Activity;
import com.welvatro.hm_xygg.activity.RegisterActivity;
import com.welvatro.hm_xygg.activity.ResetPWActivity;
import com.welvatro.hm_xygg.activity.SelectCollegeActivity;
import com.welvatro.hm_xygg.activity.SetActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.fragment.MineFragment;
import com.welvatro.hm_xygg.model.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Register, password, user name, update, feedback, about and developer, profile. */
public class AccountSettingsTest extends AppTestBase {
	private static final String SITE = "http://app.campus-service.example/";
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream out;

	/** The backend sends no SMS: it prints the code to its log, which the test reads as the phone would read the SMS. */
	@Before
	public void readBackendLog() {
		out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(byte[] b, int off, int len) {
				log.write(b, off, len);
				out.write(b, off, len);
			}

			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}
		}, true));
	}

	@After
	public void restoreLog() {
		System.setOut(out);
	}

	private String smsCode(String phone) {
		Pattern p = Pattern.compile("code for " + phone + ": (\\d+)");
		String[] code = new String[1];
		waitUntil("the code", () -> {
			Matcher m = p.matcher(new String(log.toByteArray()));
			while (m.find())
				code[0] = m.group(1);
			return code[0] != null;
		});
		return code[0];
	}

	private String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	private void waitForDialog(String text) {
		waitUntil("dialog " + text, () -> text.equals(dialogText()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static byte[] bytes(String url) throws Exception {
		return new java.net.URL(url).openStream().readAllBytes();
	}

	private static String get(String url) throws Exception {
		return new String(bytes(url), UTF_8);
	}

	/**
	 * Gives the avatar view a photo from the camera (item 0) or the gallery (item 1), and hands back the crop's
	 * result with the image written where the app asked.
	 */
	private byte[] giveAvatar(Activity a, boolean gallery) throws Exception {
		byte[] img = bytes(SITE + "uploads/seed_picked.png");
		click(a, R.id.avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(gallery ? 1 : 0);
		Intent[] it = new Intent[1];
		for (String action : new String[] { gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE,
				"com.android.camera.action.CROP" }) {
			waitUntil(action, () -> (it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			assertEquals(action, it[0].getAction());
			Intent result = new Intent();
			if (Intent.ACTION_PICK.equals(action)) {
				File picked = new File(a.getCacheDir(), "picked.png");
				Files.write(picked.toPath(), img);
				Robolectric.setupContentProvider(Gallery.class, "xygg.test.gallery");
				result.setData(Uri.parse("content://xygg.test.gallery" + picked.getAbsolutePath()));
			} else
				Files.write(new File(((Uri) it[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), img);
			shadowOf(a).receiveResult(it[0], Activity.RESULT_OK, result);
		}
		return img;
	}

	/** Opens the picker that the view starts, checks the given row and goes back with it. */
	private void pick(Activity a, int view, int row) {
		click(a, view);
		SelectCollegeActivity s = next(SelectCollegeActivity.class);
		ListView list = s.findViewById(R.id.listview);
		waitUntil("the rows", () -> list.getChildCount() > row);
		list.getChildAt(row).findViewById(R.id.checkbox).performClick();
		click(s, R.id.button_title_left);
		shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private RegisterActivity registerScreen() {
		launch();
		next(AdvertisementActivity.class);
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.register);
		return next(RegisterActivity.class);
	}

	/** Register step 1 up to the code check, with the code that was sent. */
	private String askCode(RegisterActivity r, String phone) {
		type(r, R.id.username, phone);
		click(r, R.id.getcode);
		waitForToast("验证码已发送");
		type(r, R.id.password, "654321");
		type(r, R.id.repeat, "654321");
		return smsCode(phone);
	}

	/** Opens Tab4 (Mine) and clicks the given button of its header. */
	private void mineHeader(TabActivity tab, int button) {
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		View[] v = new View[1];
		waitUntil("the Mine header", () -> {
			Fragment mine = tab.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
			return mine != null && mine.getView() != null && (v[0] = mine.getView().findViewById(button)) != null;
		});
		v[0].performClick();
	}

	private SetActivity settings(TabActivity tab) {
		mineHeader(tab, R.id.button_title_left);
		return next(SetActivity.class);
	}

	/** 张三's 设置 → 账号管理. */
	private AccountManagementActivity accountManagement() {
		click(settings(loginAs("13800000001")), R.id.rl_manage);
		return next(AccountManagementActivity.class);
	}

	private JSONObject me() throws Exception {
		return new JSONObject(post("client_get", "token=" + XYGGApplication.getInstance().getLoginUser().getToken()))
				.getJSONArray("infor").getJSONObject(0);
	}

	@Test
	public void registerNewAccount() throws Exception {
		RegisterActivity r = registerScreen();
		type(r, R.id.code, askCode(r, "13900000009"));
		click(r, R.id.next);
		Register2Activity form = next(Register2Activity.class);
		byte[] img = giveAvatar(form, true);
		type(form, R.id.nickname, "小明");
		type(form, R.id.age, "19");
		pick(form, R.id.school, 0);
		pick(form, R.id.college, 0);
		pick(form, R.id.professional, 0);
		pick(form, R.id.grade, 1);
		assertEquals("城东大学", ((TextView) form.findViewById(R.id.school)).getText().toString());
		click(form, R.id.next);

		next(TabActivity.class);
		User user = XYGGApplication.getInstance().getLoginUser();
		assertEquals("小明", user.getNickname());
		assertEquals("13900000009", XtomSharedPreferencesUtil.get(form, "username"));
		JSONObject me = me();
		assertEquals("软件2班", me.getString("classname"));
		assertArrayEquals(img, bytes(me.getString("avatar")));
	}

	@Test
	public void registerRefusesTakenNumberWrongCodeAndIncompleteForm() throws Exception {
		RegisterActivity r = registerScreen();
		type(r, R.id.username, "13800000001");
		click(r, R.id.getcode);
		waitForDialog("该手机号已注册");

		String code = askCode(r, "13900000008");
		type(r, R.id.code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		click(r, R.id.next);
		waitForDialog("验证码错误");
		type(r, R.id.code, code);
		click(r, R.id.next);
		Register2Activity form = next(Register2Activity.class);

		click(form, R.id.next);
		waitForDialog("请上传头像");
		giveAvatar(form, false);
		click(form, R.id.next);
		waitForDialog("请输入昵称");
		type(form, R.id.nickname, "小红");
		type(form, R.id.age, "121");
		click(form, R.id.next);
		waitForDialog("年龄段0~120");
		assertTrue(post("client_login", "username=13900000008&password=654321").contains("\"success\":false"));
	}

	@Test
	public void changePassword() throws Exception {
		AccountManagementActivity account = accountManagement();
		click(account, R.id.rl_password);
		ResetPWActivity reset = next(ResetPWActivity.class);
		type(reset, R.id.old, "123456");
		type(reset, R.id.password, "abcdef");
		type(reset, R.id.repeat, "abcdef");
		click(reset, R.id.next);
		waitForDialog("修改成功");
		assertEquals("abcdef", XtomSharedPreferencesUtil.get(reset, "password"));
		assertTrue(post("client_login", "username=13800000001&password=abcdef").contains("\"success\":true"));
	}

	@Test
	public void changeUserName() throws Exception {
		AccountManagementActivity account = accountManagement();
		click(account, R.id.rl_username);
		ModifyUsernameActivity modify = next(ModifyUsernameActivity.class);
		type(modify, R.id.username, "zhangsan");
		click(modify, R.id.next);
		waitUntil("the screen to close", modify::isFinishing);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(account);
		assertEquals("zhangsan", ((TextView) account.findViewById(R.id.username)).getText().toString());
		assertTrue(post("client_login", "username=zhangsan&password=123456").contains("\"success\":true"));
	}

	@Test
	public void accountChangesRefuseWrongOldPasswordAndTakenName() throws Exception {
		AccountManagementActivity account = accountManagement();
		click(account, R.id.rl_password);
		ResetPWActivity reset = next(ResetPWActivity.class);
		type(reset, R.id.old, "000000");
		type(reset, R.id.password, "abcdef");
		type(reset, R.id.repeat, "abcdeg");
		assertFalse(reset.findViewById(R.id.next).isEnabled());
		type(reset, R.id.repeat, "abcdef");
		click(reset, R.id.next);
		waitForDialog("原密码错误");
		assertEquals("123456", XtomSharedPreferencesUtil.get(reset, "password"));

		click(account, R.id.rl_username);
		ModifyUsernameActivity modify = next(ModifyUsernameActivity.class);
		type(modify, R.id.username, "13800000002");
		click(modify, R.id.next);
		waitForDialog("该用户名已被使用");
		assertEquals("13800000001", XtomSharedPreferencesUtil.get(modify, "username"));
	}

	@Test
	public void updateOnTabsDownloadsAndInstalls() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		loginAs("13800000001");
		HemaButtonDialog[] up = new HemaButtonDialog[1];
		waitUntil("the update question", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof HemaButtonDialog && d.isShowing())
					up[0] = (HemaButtonDialog) d;
			return up[0] != null;
		});
		assertEquals("升级", ((TextView) up[0].findViewById(android.R.id.button1)).getText().toString());
		up[0].findViewById(android.R.id.button1).performClick();
		Intent[] install = new Intent[1];
		waitUntil("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(bytes(XYGGApplication.getInstance().getSysInitInfo().getAndroid_update_url()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void updateRowSaysNewestWhenCurrent() {
		SetActivity set = settings(loginAs("13800000001"));
		click(set, R.id.rl_update);
		waitForDialog("当前已经是最新版本了哦！");
	}

	@Test
	public void sendFeedback() {
		SetActivity set = settings(loginAs("13800000001"));
		click(set, R.id.rl_advice);
		AdviceActivity advice = next(AdviceActivity.class);
		click(advice, R.id.button_title_right);
		waitForDialog("请输入内容");
		type(advice, R.id.edittext, "希望增加夜间模式");
		assertEquals("8/200", ((TextView) advice.findViewById(R.id.textview)).getText().toString());
		click(advice, R.id.button_title_right);
		waitForToast("感谢您的反馈");
		assertTrue(advice.isFinishing());
	}

	@Test
	public void aboutUsAndDeveloperPages() throws Exception {
		SetActivity set = settings(loginAs("13800000001"));
		String service = XYGGApplication.getInstance().getSysInitInfo().getSys_web_service();
		click(set, R.id.rl_about_us);
		AboutUsActivity about = next(AboutUsActivity.class);
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(service + "webview/parm/aboutus", url);
		assertTrue(get(url).contains("校园时光是面向在校学生的校园生活应用"));
		click(set, R.id.rl_developer);
		DeveloperActivity developer = next(DeveloperActivity.class);
		url = shadowOf((WebView) developer.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(service + "webview/parm/developer", url);
		assertTrue(get(url).contains("开发者"));
	}

	@Test
	public void editProfile() throws Exception {
		mineHeader(loginAs("13800000001"), R.id.title_right);
		ModifyDataActivity modify = next(ModifyDataActivity.class);
		assertEquals("张三", ((EditText) modify.findViewById(R.id.nickname)).getText().toString());
		byte[] img = giveAvatar(modify, true);
		type(modify, R.id.nickname, "张三丰");
		type(modify, R.id.age, "22");
		click(modify, R.id.sex);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(modify, R.id.next);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		assertEquals("张三丰", XYGGApplication.getInstance().getLoginUser().getNickname());
		JSONObject me = me();
		assertEquals("女", me.getString("sex"));
		assertEquals("22", me.getString("age"));
		assertArrayEquals(img, bytes(me.getString("avatar")));
	}
}
