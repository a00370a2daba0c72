package IdlStubs;

/**
 * Stand-in for the server maker's RelationshipDefinitionId.
 */
public class RelationshipDefinitionId {
	public String name;
	public String version;

	public RelationshipDefinitionId(String name, String version) {
		this.name = name;
		this.version = version;
	}
}
