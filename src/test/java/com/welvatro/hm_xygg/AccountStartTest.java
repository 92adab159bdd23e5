package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.activity.AdvertisementActivity;
import com.welvatro.hm_xygg.activity.LoginActivity;
import com.welvatro.hm_xygg.activity.SetActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Log in (manual and automatic), log out, and the forced logout. */
public class AccountStartTest extends AppTestBase {

	@Test
	public void firstStartWithoutAccountOpensLogin() {
		launch();
		AdvertisementActivity splash = next(AdvertisementActivity.class);
		assertNotNull(XYGGApplication.getInstance().getSysInitInfo());
		next(LoginActivity.class);
		assertNull(XYGGApplication.getInstance().getLoginUser());
	}

	@Test
	public void manualLoginOpensTabsAndKeepsAccount() {
		launch();
		next(AdvertisementActivity.class);
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000002");
		((EditText) login.findViewById(R.id.password)).setText("bad");
		click(login, R.id.login);
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null);
		assertNull(XYGGApplication.getInstance().getLoginUser());

		((EditText) login.findViewById(R.id.password)).setText("123456");
		click(login, R.id.login);
		next(TabActivity.class);
		User user = XYGGApplication.getInstance().getLoginUser();
		assertEquals("李四", user.getNickname());
		assertEquals("13800000002", XtomSharedPreferencesUtil.get(login, "username"));
	}

	@Test
	public void savedAccountLogsInAutomatically() {
		loginAs("13800000001");
		assertEquals("张三", XYGGApplication.getInstance().getLoginUser().getNickname());
	}

	@Test
	public void logoutFromSettingsClearsAccount() {
		TabActivity tab = loginAs("13800000001");
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		waitUntil("the settings button", () -> tab.findViewById(R.id.button_title_left) != null);
		click(tab, R.id.button_title_left);
		SetActivity set = next(SetActivity.class);
		click(set, R.id.logout_submit);
		HemaButtonDialog dialog = (HemaButtonDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(android.R.id.button1).performClick();
		next(LoginActivity.class);
		assertNull(XYGGApplication.getInstance().getLoginUser());
		assertEquals("", XtomSharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "password"));
	}

	@Test
	public void refusedTokenForcesLogout() throws Exception {
		TabActivity tab = loginAs("13800000001");
		post("client_loginout", "token=" + XYGGApplication.getInstance().getLoginUser().getToken());
		((RadioButton) tab.findViewById(R.id.radiobutton4)).setChecked(true);
		next(LoginActivity.class);
		assertNull(XYGGApplication.getInstance().getLoginUser());
		assertEquals("", XtomSharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "username"));
	}
}
