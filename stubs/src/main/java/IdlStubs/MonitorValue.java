package IdlStubs;

/**
 * Stand-in for the server maker's MonitorValue.
 */
public class MonitorValue {
	public String name;
	public String value;
	public MonitorValue[] MonitorElements;

	public MonitorValue(String name, String value, MonitorValue[] MonitorElements) {
		this.name = name;
		this.value = value;
		this.MonitorElements = MonitorElements;
	}
}
