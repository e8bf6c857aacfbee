package unnamed;

/**
 * The sign-in screen: runs the connection steps, each watched by a timeout.
 */
public class InitialScreen extends Screen {
	public static int getState() {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static void stopTimeoutTimer(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static ServerConnection getConnection(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static InitialScreen getAuthStep(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static InitialScreen getBindStep(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static InitialScreen getSessionStep(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static InitialScreen getRosterStep(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	static InitialScreen getPresenceStep(InitialScreen screen) {
		throw new RuntimeException("job 3: Sign in not finished");
	}

	public void restart() {
		throw new RuntimeException("job 4: Stay connected not finished");
	}

	public void advance(short state, boolean ok) {
		throw new RuntimeException("job 3: Sign in not finished");
	}
}
