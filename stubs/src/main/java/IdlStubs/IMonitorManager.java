package IdlStubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the monitor manager of the stand-in ICS. It answers from the state file, read
 * again at each poll: monitor.ENTITY.NAME=value gives a value, and
 * monitor.ENTITY.NAME.ELEMENT.MONITOR=value gives NAME the element ELEMENT, sorted by name, with
 * MONITOR among its own values.
 */
public class IMonitorManager {
	private final IEngine engine;

	IMonitorManager(IEngine engine) {
		this.engine = engine;
	}

	/**
	 * One value per asked name, in the order asked; a value not in the file is null. The type is
	 * not needed, as entity names tell the entities apart.
	 */
	public MonitorValue[] IpollMonitors(String entity, String type, RequiredMonitorNames[] names) {
		Properties props = engine.load();
		MonitorValue[] values = new MonitorValue[names.length];
		for ( int i = 0; i < names.length; i++ ) {
			String prefix = "monitor." + entity + "." + names[i].name;
			Map<String, List<MonitorValue>> elements = new TreeMap<>();
			for ( String key : props.stringPropertyNames() ) {
				int dot = key.lastIndexOf('.');
				if ( key.startsWith(prefix + ".") && dot > prefix.length() ) {
					elements.computeIfAbsent(key.substring(prefix.length() + 1, dot), k -> new ArrayList<>())
						.add(new MonitorValue(key.substring(dot + 1), props.getProperty(key), new MonitorValue[0]));
				}
			}
			values[i] = new MonitorValue(names[i].name, props.getProperty(prefix), elements.entrySet().stream()
				.map(e -> new MonitorValue(e.getKey(), null, e.getValue().toArray(new MonitorValue[0])))
				.toArray(MonitorValue[]::new));
		}
		return values;
	}
}
