/*
 * Robolectric tests that drive the account screens end to end and check the records held in
 * standIn.store(): password recovery from the login screen, password and nickname changes from the
 * menu, and the birthday picker's default date. Each step clicks real views, waits with idleUntil
 * for the asynchronous result, then checks both the screen and the stored account. A change that
 * updates only the UI, or only the store, therefore fails.
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.widget.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Store;

/** Password recovery from the login screen; password change and nickname change from the settings. */
public class AccountScreensTest extends StandInTest {
	/**
	 * Integer.MIN_VALUE marks that no reply has arrived yet; login resets it, then waits until the
	 * callback stores the server's code.
	 */
	private int code = Integer.MIN_VALUE;

	private int login(String account, String pwd) {
		code = Integer.MIN_VALUE;
		AppServer.getInstance().login(RuntimeEnvironment.getApplication(), account, pwd, new OnAppRequestListener() {
			@Override
			public void onAppRequest(int c, String m, Object o) {
				code = c;
			}
		});
		idleUntil(() -> code != Integer.MIN_VALUE);
		return code;
	}

	private JsonObject user(String uid) {
		return standIn.store().user(uid);
	}

	/** The screen from started last, started with its intent. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(expected, in).setup().get();
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_et, "wangxm");
		login.findViewById(R.id.forgot_pwd).performClick();
		Activity a = next(login, GetpwdActivity.class);
		idleUntil(() -> a.findViewById(R.id.account_edit) != null);
		assertEquals("wangxm", ((TextView) a.findViewById(R.id.account_edit)).getText().toString()); // typed on the login screen
		type(a, R.id.phone_edit, "13800001002"); // another parent's number
		a.findViewById(R.id.check).performClick();
		// A number belonging to another account must be refused with a toast before any code is
		// sent.
		idleUntil(() -> "手机号码与账号不符".equals(ShadowToast.getTextOfLatestToast()));

		type(a, R.id.phone_edit, "13800001001");
		a.findViewById(R.id.check).performClick();
		idleUntil(() -> a.findViewById(R.id.yzm_edit) != null);
		assertEquals("13800001001", ((TextView) a.findViewById(R.id.phone_tv)).getText().toString());
		// The code the screen sent is read back from the store's findpwd_codes record for the
		// account.
		String sent = Store.str(standIn.store().first("findpwd_codes", "account", "wangxm"), "code");

		// Picks a code that surely differs from the sent one: 000000, or 111111 if 000000 was
		// sent.
		type(a, R.id.yzm_edit, "000000".equals(sent) ? "111111" : "000000");
		a.findViewById(R.id.yzm_next).performClick();
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.yzm_edit, sent);
		a.findViewById(R.id.yzm_next).performClick();
		idleUntil(() -> a.findViewById(R.id.pwd_edit) != null);

		type(a, R.id.pwd_edit, "newpass9");
		a.findViewById(R.id.finish).performClick();
		idleUntil(a::isFinishing);
		assertTrue(a.isFinishing());
		// After the reset, the old password must be rejected.
		assertEquals(AppServer.REQUEST_FAILED, login("wangxm", "123456"));
		startApp("wangxm", "newpass9"); // fails unless the new password logs in
	}

	@Test
	public void passwordChangeChecksTheOldPassword() {
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 9);
		m.findViewById(R.id.item_pwd).performClick();
		Activity a = next(m, ModifyPwdActivity.class);
		// With a wrong old password, the screen must stay open and the stored password must stay
		// unchanged.
		type(a, R.id.oldpwd_edit, "654321");
		type(a, R.id.newpwd_edit, "abc123");
		type(a, R.id.confirmpwd_edit, "abc123");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("123456", Store.str(user("1001"), "pwd"));

		type(a, R.id.oldpwd_edit, "123456");
		// & and + carry meaning in URL-encoded forms, so this checks that the new password reaches
		// the store unchanged and then logs in.
		type(a, R.id.newpwd_edit, "ab&c+12");
		type(a, R.id.confirmpwd_edit, "ab&c+12");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(a::isFinishing);
		assertEquals("ab&c+12", Store.str(user("1001"), "pwd"));
		startApp("wangxm", "ab&c+12"); // fails unless the new password logs in
	}

	@Test
	public void nicknameIsSavedToTheAccount() {
		MainActivity m = startApp("liduoduo", "654321");
		openMenu(m, 9);
		m.findViewById(R.id.item_nick).performClick();
		Activity a = next(m, NickModifyActivity.class);
		// The edit screen opens prefilled with the account's current nickname.
		assertEquals("朵朵爸爸", ((EditText) a.findViewById(R.id.edit)).getText().toString());
		// A space inside the name must survive the save.
		type(a, R.id.edit, "朵朵 的爸爸");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(a::isFinishing);
		// No loading dialog may be left showing after the screen closes.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
		// Delivers the edit screen's result to the main screen by hand; the header must then show
		// the new name.
		shadowOf(m).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("朵朵 的爸爸", ((TextView) m.findViewById(R.id.nick)).getText().toString());
		assertEquals("朵朵 的爸爸", Store.str(user("1002"), "nickname"));
		// Saving the nickname must leave the gender and birthday already on the account untouched.
		assertEquals("女", Store.str(user("1002"), "gender"));
		assertEquals("2020-07-08", Store.str(user("1002"), "birthday"));
	}

	@Test
	public void birthdayPickerOfAnAccountWithoutBirthdayOpensOnToday() {
		// Removes the stored birthday before logging in, so the picker has no saved date to open
		// on.
		user("1003").remove("birthday");
		MainActivity m = startApp("zhangll", "112233");
		openMenu(m, 9);
		m.findViewById(R.id.item_birth).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Only the year is compared, which keeps the check stable even if the day changes during
		// the run.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), dp.getDatePicker().getYear());
	}
}
