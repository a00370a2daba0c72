package IdlStubs;

/**
 * Stand-in for the server maker's RequiredMonitorNames.
 */
public class RequiredMonitorNames {
	public String name;

	public RequiredMonitorNames(String name) {
		this.name = name;
	}
}
