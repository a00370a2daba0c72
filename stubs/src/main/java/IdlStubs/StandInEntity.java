package IdlStubs;

/**
 * Stand-in only, not of the server maker's package: one entity of the stand-in ICS, the entry
 * of the state file under key, whose value is the entity's state.
 */
class StandInEntity {
	final IEngine engine;
	final String key;

	StandInEntity(IEngine engine, String key) {
		this.engine = engine;
		this.key = key;
	}

	void set(String state) {
		engine.store(key, state);
	}
}
