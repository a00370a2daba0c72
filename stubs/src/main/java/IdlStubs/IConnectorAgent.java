package IdlStubs;

/**
 * Stand-in for a connector's agent: each call writes the new state to the state file.
 */
public class IConnectorAgent extends StandInEntity {
	IConnectorAgent(IEngine engine, String key) {
		super(engine, key);
	}

	public void Isuspend() {
		set("paused");
	}

	public void Iresume() {
		set("running");
	}

	public void Iactivate() {
		set("active");
	}

	public void Ideactivate() {
		set("inactive");
	}

	public void Iterminate() {
		set("terminated");
	}
}
