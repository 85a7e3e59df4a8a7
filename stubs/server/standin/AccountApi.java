// Part of the stand-in for the app's servers (which can't be had): program A's login endpoint.
package standin;

import com.google.gson.JsonObject;

public final class AccountApi {
	private AccountApi() {
	}

	public static void register(StandIn s) {
		s.register("login", AccountApi::login);
	}

	/** app=login&account=A&pwd=P&key=md5("login"+A+P): a fresh token, result AccountInfo. */
	static void login(Req r) {
		if (!r.checkKey("login", "account", "pwd")) return;
		Store st = r.store();
		JsonObject u = st.userByAccount(r.param("account", ""));
		if (u == null || !Store.str(u, "pwd").equals(r.param("pwd", ""))) {
			r.fail("用户名或密码错误");
			return;
		}
		if (!"家长".equals(Store.str(u, "utype"))) {
			r.fail("请使用家长账号登录");
			return;
		}
		st.issueToken(u);
		r.ok(st.accountInfo(u), "登录成功");
	}
}
