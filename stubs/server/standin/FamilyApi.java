// Part of the stand-in for the app's servers (which can't be had): contact book (serverA.md 4.6).
package standin;

public final class FamilyApi {
	private FamilyApi() {
	}

	public static void register(StandIn s) {
	}
}
