// Part of the stand-in for the app's servers (which can't be had): health section (serverA.md 4.9).
package standin;

public final class HealthApi {
	private HealthApi() {
	}

	public static void register(StandIn s) {
	}
}
