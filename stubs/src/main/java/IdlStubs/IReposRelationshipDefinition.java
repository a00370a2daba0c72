package IdlStubs;

/**
 * Stand-in for a relationship definition of the ICS repository: each call writes the new state
 * to the state file.
 */
public class IReposRelationshipDefinition extends StandInEntity {
	IReposRelationshipDefinition(IEngine engine, String key) {
		super(engine, key);
	}

	public void Istart() {
		set("running");
	}

	public void Istop() {
		set("stopped");
	}
}
