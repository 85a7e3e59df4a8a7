// Part of the stand-in for the app's servers (which can't be had): diary screens (serverA.md 4.3, 4.4).
package standin;

public final class DiaryApi {
	private DiaryApi() {
	}

	public static void register(StandIn s) {
	}
}
