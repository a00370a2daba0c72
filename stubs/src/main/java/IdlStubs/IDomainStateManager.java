package IdlStubs;

/**
 * Stand-in for the domain state manager of the stand-in ICS.
 */
public class IDomainStateManager {
	private final IEngine engine;

	IDomainStateManager(IEngine engine) {
		this.engine = engine;
	}

	/**
	 * Type 2 gives the connectors; the stand-in holds no members of other types.
	 */
	public IDomainMemberDef[] IgetMembers(int type) {
		if ( type != 2 ) {
			return new IDomainMemberDef[0];
		}
		return engine.names("connector.").stream().map(IDomainMemberDef::new).toArray(IDomainMemberDef[]::new);
	}
}
