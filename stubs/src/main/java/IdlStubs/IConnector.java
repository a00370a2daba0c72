package IdlStubs;

/**
 * Stand-in for a connector of the ICS: each call writes the new state to the state file.
 */
public class IConnector extends StandInEntity {
	IConnector(IEngine engine, String key) {
		super(engine, key);
	}

	public void IStart() {
		set("running");
	}

	public void IStop() {
		set("stopped");
	}

	public void IPause() {
		set("paused");
	}

	public void Iactivate() {
		set("active");
	}

	public void Ideactivate() {
		set("inactive");
	}

	/**
	 * Every connector has its agent, whose state is the entry agent.NAME.
	 */
	public IConnectorAgent IgetConnectorAgent() {
		return new IConnectorAgent(engine, "agent" + key.substring("connector".length()));
	}
}
