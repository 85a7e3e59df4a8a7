/*
 * Checks AppServer.login end to end against the StandIn backend. Each test calls login, which
 * stores the listener's code, message and result in fields. It then pumps the main looper until
 * code leaves its Integer.MIN_VALUE start value. The cases are success (the account fields and the
 * saved preferences), a wrong password, and a stopped backend.
 */
package com.ralvivel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvivel.StandInTest;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.utils.SharedPreferencesHelper;

import org.junit.Test;

import standin.StandIn;

/** Login through AppServer and the real JsonServer to the stand-in. */
public class AppServerLoginTest extends StandInTest {
	/**
	 * Integer.MIN_VALUE marks that the listener has not been called yet; a listener that answered
	 * with that exact code would look like no answer.
	 */
	private int code = Integer.MIN_VALUE;
	private String message;
	private Object result;

	private void login(String account, String pwd) {
		Context ctx = RuntimeEnvironment.getApplication();
		AppServer.getInstance().login(ctx, account, pwd, new OnAppRequestListener() {
			@Override
			public void onAppRequest(int c, String m, Object o) {
				code = c;
				message = m;
				result = o;
			}
		});
		idleUntil(() -> code != Integer.MIN_VALUE);
	}

	@Test
	public void rightPasswordGivesTheAccountAndSavesIt() {
		login("wangxm", "123456");
		assertEquals(AppServer.REQUEST_SUCCESS, code);
		AccountInfo ai = (AccountInfo) result;
		assertEquals("1001", ai.getUserid());
		assertEquals("王小明", ai.getUsername());
		// Only a non-empty token is checked, because its value is made by the backend.
		assertTrue(ai.getToken().length() > 0);
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("1001", prefs.getString("login_uid", null));
		assertEquals("123456", prefs.getString("login_pwd", null));
		assertEquals("201", prefs.getString("login_cid_pref", null));
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() {
		login("wangxm", "wrong");
		assertEquals(AppServer.REQUEST_FAILED, code);
		assertEquals("用户名或密码错误", message);
	}

	@Test
	public void noAnswerGivesTheNetworkMessage() {
		// The backend is stopped so the request gets no answer. It is started again in finally, so
		// a timed-out wait still leaves a running backend for the later tests.
		standIn.stop();
		try {
			login("wangxm", "123456");
		} finally {
			standIn = StandIn.start();
		}
		assertEquals(AppServer.REQUEST_NO_NETWORK, code);
		assertEquals("当前网络不可用，请检查你的网络设置。", message);
	}
}
