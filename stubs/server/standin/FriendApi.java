// Part of the stand-in for the app's servers (which can't be had): friends and chat (serverA.md 4.5).
package standin;

public final class FriendApi {
	private FriendApi() {
	}

	public static void register(StandIn s) {
	}
}
