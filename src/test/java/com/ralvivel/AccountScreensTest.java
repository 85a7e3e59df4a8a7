package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Password recovery, password change and nickname change, each through its screen. */
public class AccountScreensTest extends StandInTest {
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

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GetpwdActivity.class).putExtra("username", "wangxm");
		Activity a = Robolectric.buildActivity(GetpwdActivity.class, in).setup().get();
		idleUntil(() -> a.findViewById(R.id.account_edit) != null);
		type(a, R.id.account_edit, "wangxm");
		type(a, R.id.phone_edit, "13800001002"); // another parent's number
		a.findViewById(R.id.check).performClick();
		idleUntil(() -> "手机号码与账号不符".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.account_edit) != null);

		type(a, R.id.phone_edit, "13800001001");
		a.findViewById(R.id.check).performClick();
		idleUntil(() -> a.findViewById(R.id.yzm_edit) != null);
		assertEquals("13800001001", ((TextView) a.findViewById(R.id.phone_tv)).getText().toString());
		String sent = Store.str(standIn.store().first("findpwd_codes", "account", "wangxm"), "code");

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
		assertEquals(AppServer.REQUEST_FAILED, login("wangxm", "123456"));
		assertEquals(AppServer.REQUEST_SUCCESS, login("wangxm", "newpass9"));
	}

	@Test
	public void passwordResetNeedsAVerifiedCode() {
		code = Integer.MIN_VALUE;
		AppServer.getInstance().modPassword("1001", "hacked", new OnAppRequestListener() {
			@Override
			public void onAppRequest(int c, String m, Object o) {
				code = c;
			}
		});
		idleUntil(() -> code != Integer.MIN_VALUE);
		assertEquals(AppServer.REQUEST_FAILED, code);
		assertEquals("123456", Store.str(user("1001"), "pwd"));
	}

	@Test
	public void passwordChangeChecksTheOldPassword() {
		assertEquals(AppServer.REQUEST_SUCCESS, login("wangxm", "123456"));
		Activity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(a, R.id.oldpwd_edit, "654321");
		type(a, R.id.newpwd_edit, "abc123");
		type(a, R.id.confirmpwd_edit, "abc123");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("123456", Store.str(user("1001"), "pwd"));

		type(a, R.id.oldpwd_edit, "123456");
		type(a, R.id.newpwd_edit, "abc123");
		type(a, R.id.confirmpwd_edit, "abc123");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(a::isFinishing);
		assertEquals("abc123", Store.str(user("1001"), "pwd"));
	}

	@Test
	public void nicknameIsSavedToTheAccount() {
		assertEquals(AppServer.REQUEST_SUCCESS, login("liduoduo", "654321"));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), NickModifyActivity.class).putExtra("nick", "朵朵爸爸");
		Activity a = Robolectric.buildActivity(NickModifyActivity.class, in).setup().get();
		assertEquals("朵朵爸爸", ((EditText) a.findViewById(R.id.edit)).getText().toString());
		type(a, R.id.edit, "朵朵 的爸爸");
		a.findViewById(R.id.right_btn).performClick();
		idleUntil(a::isFinishing);
		assertEquals("朵朵 的爸爸", Store.str(user("1002"), "nickname"));
		assertEquals("朵朵 的爸爸", AppServer.getInstance().getAccountInfo().getNickname());
		assertEquals("女", Store.str(user("1002"), "gender"));
		assertEquals("2020-07-08", Store.str(user("1002"), "birthday"));
	}
}
