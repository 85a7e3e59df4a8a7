// Part of the stand-in for the app's servers (which can't be had): albums, cards, kindergarten pages, reading, videos (serverA.md 4.7, 4.8, 4.10).
package standin;

public final class SchoolApi {
	private SchoolApi() {
	}

	public static void register(StandIn s) {
	}
}
