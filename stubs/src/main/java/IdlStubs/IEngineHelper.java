package IdlStubs;

import java.io.File;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;

/**
 * Stand-in for the server maker's IEngineHelper. The ICS named NAME is the state file
 * NAME.properties in the folder that the system property ics.dir names (the current folder by
 * default); the ORB is not needed to reach it.
 */
public class IEngineHelper {
	public static IEngine bind(ORB orb, String name) {
		IEngine engine = new IEngine(new File(System.getProperty("ics.dir", "."), name + ".properties"));
		if ( !engine.file.isFile() || engine.load().getProperty("shutdown") != null ) {
			throw new NO_IMPLEMENT("No ICS with name " + name);
		}
		return engine;
	}
}
