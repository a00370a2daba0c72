package IdlStubs;

/**
 * Stand-in for a repository session of the stand-in ICS.
 */
public class IReposSession {
	private final IEngine engine;

	IReposSession(IEngine engine) {
		this.engine = engine;
	}

	public IReposRelationshipDefinition IgetRelationshipDefinition(RelationshipDefinitionId id) {
		return new IReposRelationshipDefinition(engine, engine.find("relationship." + id.name + "." + id.version));
	}
}
