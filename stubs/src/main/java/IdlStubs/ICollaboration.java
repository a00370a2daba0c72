package IdlStubs;

/**
 * Stand-in for a collaboration of the ICS: each call writes the new state to the state file.
 */
public class ICollaboration extends StandInEntity {
	ICollaboration(IEngine engine, String key) {
		super(engine, key);
	}

	public void Iactivate() {
		set("running");
	}

	public void Ideactivate() {
		set("stopped");
	}

	public void Isuspend(boolean immediate) {
		set("paused");
	}

	public void Iabort() {
		set("shutdown");
	}
}
