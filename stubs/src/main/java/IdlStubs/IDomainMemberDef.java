package IdlStubs;

/**
 * Stand-in for the server maker's IDomainMemberDef.
 */
public class IDomainMemberDef {
	public String name;

	public IDomainMemberDef(String name) {
		this.name = name;
	}
}
