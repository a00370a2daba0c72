/*
 * Changes the state of one named entity on a server reached through CORBA, driven entirely from
 * the command line. main reads dash options from every argument but the last, turns the last
 * argument into a state index through StatusConst, starts the ORB, binds to the engine, checks the
 * login, and then hands off to one process method chosen by the entity type. The static fields
 * hold the state they share: initORB must run before connectToServer, and connectToServer sets the
 * engine that each process method uses. Setup failures end the program with status 1, while a
 * failed lookup or state change only prints a message.
 */
package com.valredor.utilities.cwstart;

import IdlStubs.ICollaboration;
import IdlStubs.IConnector;
import IdlStubs.IConnectorAgent;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IReposRelationshipDefinition;
import IdlStubs.RelationshipDefinitionId;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Helper class that provides command line to change the status of entities inside the control
 * server.
 */
public class CwStart {
	/**
	 * Stays null until connectToServer binds it, so no process method may run before that call.
	 */
	private static IEngine s_oEngine;
	private static Properties s_Props;
	/**
	 * Any value above zero makes the tool print progress lines and the text of caught exceptions.
	 */
	private static int s_iTrace;
	private static ORB s_Orb;

	/**
	 * Stays null when no -s option is given, and is passed to the bind call unchanged.
	 */
	private static String s_sServer;
	private static String s_sUser = "admin";
	/**
	 * Default is the four-letter text "null", not a Java null reference.
	 */
	private static String s_sPassword = "null";
	
	private static void connectToServer(String sServer) {
		try {
			if ( s_iTrace > 0 ) {
				System.out.println("Trying to connect to server \"" + sServer + "\"");
			}
			// Resolves the engine by name through s_Orb, so initORB must already have set the ORB.
			s_oEngine = IEngineHelper.bind(s_Orb, sServer);
		}
		catch ( Exception e )  {
			System.out.println("Could not locate ICS with name: " + sServer + ".");
			System.exit(1);
		}
		try {
			// Check if login information is correct ...
			s_oEngine.IgetRepositorySession(s_sUser, s_sPassword);
		}
		catch ( Exception e ) {
			// Any exception from the session call ends up here, not only a rejected login, and the
			// program exits with status 1.
			System.out.println("Wronng username/password");
			System.exit(1);
		}
	}
	
	private static void initORB(String[] args) {
		try {
			s_Props = new Properties();
			s_Props.put("ORBbackCompat", "true");
			s_Props.put("ORBsendBind", "true");
			// The whole argument array, including this tool's own options, is passed to ORB.init
			// together with the two properties set above.
			s_Orb = ORB.init(args, s_Props);
		}
		catch ( Exception e ) {
			if ( s_iTrace > 0 ) {
				System.out.println(e.toString());
			}
			System.out.println("Could not initialize the ORB");
			System.exit(1);
		}
	}

	
	/**
	 * Main entry point to the program ...
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			String sEntity = "";
			String sState = "";
			String sVersion = "";
			int iState = -1;

			s_iTrace = 0;
			if ( args.length < 1 ) {
				usage();
				System.exit(1);
			}
			// Stops one short of the end because the last argument is always taken as the new
			// state. The character after the dash picks the field and the rest is its value, so
			// "-sMyServer" sets s_sServer to "MyServer". Unknown letters are skipped without a
			// message. A bare "-" or an empty argument throws in charAt and reaches the outer
			// catch.
			for ( int i=0;i<(args.length-1);i++ ) {
				if ( args[i].charAt(0) == '-' ) {
					switch (args[i].charAt(1)) {
					case 's':
						s_sServer = args[i].substring(2);
						break;
					case 'u':
						s_sUser = args[i].substring(2);
						break;
					case 'e':
						sEntity = args[i].substring(2);
						break;
					case 'p':
						s_sPassword = args[i].substring(2);
						break;
					case 'v':
						sVersion = args[i].substring(2);
						break;
					case 't':
						try {
							// A non-numeric trace value prints a notice, keeps the earlier level
							// of 0 and lets parsing go on.
							s_iTrace = Integer.parseInt(args[i].substring(2));
						}
						catch ( NumberFormatException nfe ) {
							System.out.println("Trace levels must be integers");
						}
						break;
					}
				}
				else {
					usage();
					System.exit(1);
				}
			}
			// Matched without regard to case, so "Stop" becomes 1. Because only values from 0 to 8
			// get past the check below, every later STATE_STRINGS lookup stays in range.
			sState = args[args.length-1];
			
			iState = StatusConst.convertString(sState);
			if ( iState < 0 ) {
				System.out.println("Wrong status: " + sState);
				System.exit(1);
			}

			// Let's connect to the server
			initORB(args);
			// Runs only after the state has been checked, so a bad state word never opens a
			// connection.
			connectToServer(s_sServer);
			// Now determine which entity is to changed and take care of it ...
			String sEntityType = sEntity.substring(0,2);
			// The -e value is split after its second character, so "coOrders" gives type "co" and
			// name "Orders". The type is compared without regard to case.
			String sEntityName = sEntity.substring(2);
			if ( sEntityType.equalsIgnoreCase("cn") ) {
				processConnector(sEntityName, iState);
			}
			else if ( sEntityType.equalsIgnoreCase("ca") ) {
				processConnectorAgent(sEntityName, iState);
			}
			else if ( sEntityType.equalsIgnoreCase("co") ) {
				processCollaboration(sEntityName, iState);
			}
			else if ( sEntityType.equalsIgnoreCase("re") ) {
				// Relationships and maps also need a version, and an empty -v stops the program
				// before any lookup.
				if ( sVersion.length() == 0 ) {
					System.out.println("Version information required for relationships");
					System.exit(1);
				}
				processRelationship(sEntityName, sVersion, iState);
			}
			else if ( sEntityType.equalsIgnoreCase("ma") ) {
				if ( sVersion.length() == 0 ) {
					System.out.println("Version information required for maps");
					System.exit(1);
				}
				processMap(sEntityName, sVersion, iState);
			}
			else if ( sEntityType.equalsIgnoreCase("ic") ) {
				// The server itself is the target, so the entity name is not used.
				processServer(iState);
			}
			else {
				// An unknown type prints this line but main still returns normally, with no exit
				// status of 1.
				System.out.println("Entity type " + sEntityType + " not supported.");
			}
		}
		catch ( Exception e ) {
			// A malformed argument, such as a missing -e, ends the program with the usage text.
			if ( s_iTrace > 0 ) {
				System.out.println(e.toString());
			}
			usage();
			System.exit(1);
		}
	}

	/**
	 * Process collaborations ...
	 * 
	 * @param sEntityName
	 * @param iState
	 */
	private static void processCollaboration(String sEntityName, int iState) {
		// Fetches the collaboration by name and then maps the state onto one call: start
		// activates, stop deactivates, pause suspends with false, and shutdown aborts. If the
		// lookup fails, the method returns without trying any state change.
		ICollaboration oCol = null;
		
		if ( s_iTrace > 0 ) {
			System.out.println("Set Collaboration " + sEntityName + " to new state " + StatusConst.STATE_STRINGS[iState]);
		}
		
		try {
			oCol = s_oEngine.IgetCollaboration(sEntityName);
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Collaboration with name " + sEntityName + " not found.");
			return;
		}
		try {
			switch( iState )  {
			case StatusConst.START:
				oCol.Iactivate();
				break;
			case StatusConst.STOP:
				oCol.Ideactivate();
				break;
			case StatusConst.PAUSE:
				oCol.Isuspend(false);
				break;
			case StatusConst.SHUTDOWN:
				oCol.Iabort();
				break;
			default:
				System.out.println("State " + StatusConst.STATE_STRINGS[iState] + " not supported for collaboration.");
			}
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Collaboration with name " + sEntityName + " can not transit to new state " + StatusConst.STATE_STRINGS[iState] + ".");
		}
	}
	
	/**
	 * Process connector ...
	 * 
	 * @param sEntityName
	 * @param iState
	 */
	private static void processConnector(String sEntityName, int iState) {
		// Supports start, stop, pause, activate and deactivate, each as a direct call on the
		// connector fetched by name. Any other state prints a notice without touching the server.
		IConnector oCon = null;
		
		if ( s_iTrace > 0 ) {
			System.out.println("Set Connector " + sEntityName + " to new state " + StatusConst.STATE_STRINGS[iState]);
		}
		
		try {
			oCon = s_oEngine.IgetConnector(sEntityName);
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Connector with name " + sEntityName + " not found.");
			return;
		}
		try {
			switch( iState )  {
			case StatusConst.START:
				oCon.IStart();
				break;
			case StatusConst.STOP:
				oCon.IStop();
				break;
			case StatusConst.PAUSE:
				oCon.IPause();
				break;
			case StatusConst.ACTIVATE:
				oCon.Iactivate();
				break;
			case StatusConst.DEACTIVATE:
				oCon.Ideactivate();
				break;
			default:
				System.out.println("State " + StatusConst.STATE_STRINGS[iState] + " not supported for connector.");
			}
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Connector with name " + sEntityName + " can not transit to new state " + StatusConst.STATE_STRINGS[iState] + ".");
		}		
	}
	
	/**
	 * Process connector agent ...
	 * 
	 * @param sEntityName
	 * @param iState
	 */
	private static void processConnectorAgent(String sEntityName, int iState) {
		IConnectorAgent oAgent = null;
		
		if ( s_iTrace > 0 ) {
			System.out.println("Set Connector Agent " + sEntityName + " to new state " + StatusConst.STATE_STRINGS[iState]);
		}
		
		try {
			// The agent is reached through the connector of the same name, so a failure at either
			// step is reported as the agent not being found.
			oAgent = s_oEngine.IgetConnector(sEntityName).IgetConnectorAgent();
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Connector Agent with name " + sEntityName + " not found.");
			return;
		}
		try {
			// Pause maps to suspend and shutdown maps to terminate. Start and stop are not
			// accepted for agents.
			switch ( iState ) {
			case StatusConst.PAUSE:
				oAgent.Isuspend();
				break;
			case StatusConst.RESUME:
				oAgent.Iresume();
				break;
			case StatusConst.ACTIVATE:
				oAgent.Iactivate();
				break;
			case StatusConst.DEACTIVATE:
				oAgent.Ideactivate();
				break;
			case StatusConst.SHUTDOWN:
				oAgent.Iterminate();
				break;
			default:
				System.out.println("State " + StatusConst.STATE_STRINGS[iState] + " not supported for connector agent.");
			}
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Connector agent with name " + sEntityName + " can not transit to new state " + StatusConst.STATE_STRINGS[iState] + ".");
		}
	}
	
	/**
	 * Process maps ...
	 * 
	 * @param sEntityName
	 * @param iState
	 */
	private static void processMap(String sEntityName, String sVersion, int iState) {
		System.out.println("Status change for maps currently not supported.");
	}
	
	/**
	 * Process relationships ...
	 * 
	 * @param sEntityName
	 * @param iState
	 */
	private static void processRelationship(String sEntityName, String sVersion, int iState) {
		IReposRelationshipDefinition oDef = null;
		
		if ( s_iTrace > 0 ) {
			System.out.println("Set Relationship " + sEntityName + " to new state " + StatusConst.STATE_STRINGS[iState]);
		}
		
		try {
			// Opens a fresh repository session with the stored credentials and looks up the
			// definition by its name and version pair. A failure in either call is reported as not
			// found.
			oDef = s_oEngine.IgetRepositorySession(s_sUser, s_sPassword).IgetRelationshipDefinition(new RelationshipDefinitionId(sEntityName, sVersion));
		}
		catch (Exception e) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Relationship with name " + sEntityName + " not found.");
			return;
		}
		try {
			// Only start and stop are acted on, and every other state prints a notice that
			// includes the version.
			switch ( iState ) {
			case StatusConst.START:
				oDef.Istart();
				break;
			case StatusConst.STOP:
				oDef.Istop();
				break;
			default:
				System.out.println("State " + StatusConst.STATE_STRINGS[iState] + " and version " + sVersion + " not supported for relationship.");
			}
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			System.out.println("Relationship with name " + sEntityName + " and version " + sVersion + " can not transit to new state " + StatusConst.STATE_STRINGS[iState] + ".");
		}
	}
	
	/**
	 * Process server ...
	 * 
	 * @param iState
	 */
	private static void processServer(int iState) {
		try {
			// Only the two shutdown variants are accepted here. Plain shutdown, index 6, falls to
			// the default branch.
			switch ( iState ) {
			case StatusConst.SHUTDOWN_IMMEDIATE:
				s_oEngine.IshutdownImmediate();
				break;
			case StatusConst.SHUTDOWN_GRACEFUL:
				s_oEngine.IshutdownGraceful();
				break;
			default:
				System.out.println("State " + StatusConst.STATE_STRINGS[iState] + " not supported for ICS.");
			}
		}
		catch ( Exception e ) {
			if ( s_iTrace >= 1 ) {
				System.out.println(e.toString());
			}
			// Called without an entity lookup, so a failure here always comes from the shutdown
			// call itself.
			System.out.println("ICS can not transit to new state " + StatusConst.STATE_STRINGS[iState] + ".");
		}
	}
	
	/**
	 * Helpful usage message ...
	 */
	private static void usage() {
		System.out.println("Usage:");
		// Option values follow the letter directly with no space, and the state word must be the
		// last argument.
		System.out.println("  CwStart -s<Server> [-u<User>] [-p<Password>] -e<Enity Type><Entity Name> [-v<Version>] <New State>");
		System.out.println();
		System.out.println("  Server      ... Name of the ICS");
		System.out.println("  User        ... Name of the user (defaulted to admin)");
		System.out.println("  Password    ... ICS Password (defaulted to null");
		System.out.println("  Entity Type ... Type of Entity to control");
		System.out.println("     cn ... Connector Controller  (start/stop/pause)");
		System.out.println("     ca ... Connector Agent       (pause/resume/shutdown)");
		System.out.println("     co ... Collaboration         (start/stop/pause/shutdown");
		System.out.println("     ma ... Map                   (currently not supported)");
		System.out.println("     re ... Relationship          (start/stop)");
		System.out.println("     ic ... ICS                   (shutdown_graceful/shutdown_immediate");
		System.out.println("  Version     ... Version number (only needed for relationships)");
		System.out.println("  New State   ... New state for the entity");
		System.out.println("");
	}
}
