// Part of the stand-in for the app's servers (which can't be had): home feed, account settings, password recovery, push registration (serverA.md 4.1, 4.2).
package standin;

public final class HomeApi {
	private HomeApi() {
	}

	public static void register(StandIn s) {
	}
}
