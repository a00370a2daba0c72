package IdlStubs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * Stand-in for the ICS, which is a server and not rebuilt here. Each call does its work on the
 * state file that IEngineHelper.bind found, read again at every call, with the entries:
 * user and password; collaboration.NAME, connector.NAME, agent.NAME (the connector's agent) and
 * relationship.NAME.VERSION, each set to its state; monitor.* (see IMonitorManager); and
 * shutdown, set by the shutdown calls.
 */
public class IEngine {
	final File file;

	IEngine(File file) {
		this.file = file;
	}

	Properties load() {
		Properties props = new Properties();
		try ( Reader in = new FileReader(file) ) {
			props.load(in);
		}
		catch ( IOException e ) {
			throw new COMM_FAILURE(e.toString());
		}
		return props;
	}

	synchronized void store(String key, String value) {
		Properties props = load();
		props.setProperty(key, value);
		try ( Writer out = new FileWriter(file) ) {
			props.store(out, "Stand-in ICS state");
		}
		catch ( IOException e ) {
			throw new COMM_FAILURE(e.toString());
		}
	}

	/**
	 * Returns the key if the state file holds it; an entity that is not there throws.
	 */
	String find(String key) {
		if ( load().getProperty(key) == null ) {
			throw new OBJECT_NOT_EXIST(key);
		}
		return key;
	}

	/**
	 * The names of the entries that start with the prefix, without it, in sorted order.
	 */
	List<String> names(String prefix) {
		List<String> names = new ArrayList<>();
		for ( String key : new TreeSet<>(load().stringPropertyNames()) ) {
			if ( key.startsWith(prefix) ) {
				names.add(key.substring(prefix.length()));
			}
		}
		return names;
	}

	public IReposSession IgetRepositorySession(String user, String password) {
		Properties props = load();
		if ( !user.equals(props.getProperty("user")) || !password.equals(props.getProperty("password")) ) {
			throw new NO_PERMISSION("Wrong user or password");
		}
		return new IReposSession(this);
	}

	public IStringEnumeration IgetCollaborations() {
		return new IStringEnumeration(names("collaboration.").iterator());
	}

	public IDomainStateManager IgetDomainStateManager() {
		return new IDomainStateManager(this);
	}

	public IMonitorManager IgetMonitorManager() {
		return new IMonitorManager(this);
	}

	public ICollaboration IgetCollaboration(String name) {
		return new ICollaboration(this, find("collaboration." + name));
	}

	public IConnector IgetConnector(String name) {
		return new IConnector(this, find("connector." + name));
	}

	public void IshutdownImmediate() {
		store("shutdown", "immediate");
	}

	public void IshutdownGraceful() {
		store("shutdown", "graceful");
	}
}
