// Part of the stand-in for the app's servers (which can't be had): program B on port 9003 (versionB.md section 4).
package standin;

public final class ProgramBApi {
	private ProgramBApi() {
	}

	public static void register(StandIn s) {
	}
}
