/*
 * Checks CwStart's command line in one child JVM per call. writeState copies the sample state file
 * into a new temporary folder before each test. run starts CwStart with ics.dir pointing at that
 * folder and keeps its exit code. change adds the server, admin login and entity options, and
 * state reads one entry back from the file to see what a command wrote. Each test starts from the
 * sample state, and within a test each change sees the ones made before it.
 */
package com.valredor.utilities.cwstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs CwStart.main in a child JVM, as its users start it, against a stand-in ICS named ICS.
 */
public class CwStartTest {
	/**
	 * An instance rule gives each test its own folder, so states written by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by run; read by the assertion right after the call it belongs to.
	 */
	private int exitCode;

	@Before
	public void writeState() throws Exception {
		// The sample state that the README starts CwStart on.
		Files.copy(Paths.get("../stubs/ICS.properties"), new File(tmp.getRoot(), "ICS.properties").toPath(),
			StandardCopyOption.REPLACE_EXISTING);
	}

	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			"-Dics.dir=" + tmp.getRoot(), CwStart.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the output and read in full before waitFor, so messages on
		// either stream reach the assertions.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		exitCode = process.waitFor();
		return output;
	}

	/** Runs CwStart as admin on the ICS named ICS. */
	private String change(String entity, String... rest) throws Exception {
		// The first two letters of entity pick its type, as the expected messages show: cn
		// connector, ca connector agent, co collaboration, re relationship, ma map, ic the ICS
		// itself; the rest is the name.
		List<String> args = new ArrayList<>(Arrays.asList("-sICS", "-uadmin", "-psecret", "-e" + entity));
		args.addAll(Arrays.asList(rest));
		return run(args.toArray(new String[0]));
	}

	/**
	 * Loads the file afresh on each call, so it sees what the last child JVM wrote; a missing key
	 * gives null.
	 */
	private String state(String key) throws Exception {
		Properties props = new Properties();
		try ( Reader in = new FileReader(new File(tmp.getRoot(), "ICS.properties")) ) {
			props.load(in);
		}
		return props.getProperty(key);
	}

	@Test
	public void usageWithoutArgumentsOrWithAPlainWordBeforeTheStateOrWithoutEntity() throws Exception {
		assertTrue(run().startsWith("Usage:"));
		assertEquals(1, exitCode);
		// ecnSAPConnector lacks the leading dash, so it is a plain word and gets usage, as does
		// the next call, which has no -e option.
		assertTrue(run("-sICS", "ecnSAPConnector", "stop").startsWith("Usage:"));
		assertEquals(1, exitCode);
		assertTrue(run("-sICS", "-uadmin", "-psecret", "stop").startsWith("Usage:"));
		assertEquals(1, exitCode);
	}

	@Test
	public void stateWordIsMatchedCaseBlind() throws Exception {
		// PAUSE in capitals still sets paused, while a word outside the known set is echoed back
		// as a wrong status.
		change("cnSAPConnector", "PAUSE");
		assertEquals("paused", state("connector.SAPConnector"));
		assertEquals("Wrong status: sleep\n", change("cnSAPConnector", "sleep"));
	}

	@Test
	public void unknownIcsOrWrongLoginEndsWithExitCodeOne() throws Exception {
		assertEquals("Could not locate ICS with name: Other.\n", run("-sOther", "-ecnSAPConnector", "stop"));
		assertEquals(1, exitCode);
		assertEquals("Wronng username/password\n", run("-sICS", "-uadmin", "-pwrong", "-ecnSAPConnector", "stop"));
		assertEquals(1, exitCode);
	}

	@Test
	public void connectorStates() throws Exception {
		String[][] cases = { { "stop", "stopped" }, { "start", "running" }, { "pause", "paused" },
			{ "activate", "active" }, { "deactivate", "inactive" } };
		for ( String[] c : cases ) {
			// A successful change prints nothing; the command word is the failure message if the
			// state check fails.
			assertEquals("", change("cnSAPConnector", c[0]));
			assertEquals(c[0], c[1], state("connector.SAPConnector"));
		}
		assertEquals("State resume not supported for connector.\n", change("cnSAPConnector", "resume"));
		// startsWith, since more text may follow the not-found line.
		assertTrue(change("cnOther", "stop").startsWith("Connector with name Other not found.\n"));
	}

	@Test
	public void connectorAgentStates() throws Exception {
		String[][] cases = { { "pause", "paused" }, { "resume", "running" }, { "activate", "active" },
			{ "deactivate", "inactive" }, { "shutdown", "terminated" } };
		for ( String[] c : cases ) {
			assertEquals("", change("caSAPConnector", c[0]));
			assertEquals(c[0], c[1], state("agent.SAPConnector"));
		}
		// start is refused for the agent, though its connector accepts it above.
		assertEquals("State start not supported for connector agent.\n", change("caSAPConnector", "start"));
	}

	@Test
	public void collaborationStates() throws Exception {
		String[][] cases = { { "stop", "stopped" }, { "start", "running" }, { "pause", "paused" },
			{ "shutdown", "shutdown" } };
		for ( String[] c : cases ) {
			assertEquals("", change("coOrderSync", c[0]));
			assertEquals(c[0], c[1], state("collaboration.OrderSync"));
		}
		assertEquals("State resume not supported for collaboration.\n", change("coOrderSync", "resume"));
	}

	@Test
	public void relationshipStatesNeedTheVersion() throws Exception {
		// -v1.0 is joined to the name to form the entry relationship.Customer.1.0; without -v the
		// version error comes first, and an unknown version is reported as the relationship not
		// being found.
		change("reCustomer", "-v1.0", "stop");
		assertEquals("stopped", state("relationship.Customer.1.0"));
		change("reCustomer", "-v1.0", "start");
		assertEquals("running", state("relationship.Customer.1.0"));
		assertEquals("Version information required for relationships\n", change("reCustomer", "stop"));
		assertEquals("Relationship with name Customer not found.\n", change("reCustomer", "-v2.0", "stop"));
	}

	@Test
	public void mapsNeedTheVersionAndAreNotSupported() throws Exception {
		// The version is checked first, so without -v the version message appears even though maps
		// cannot change status at all.
		assertEquals("Version information required for maps\n", change("maOrderMap", "start"));
		assertEquals("Status change for maps currently not supported.\n", change("maOrderMap", "-v1.0", "start"));
	}

	@Test
	public void icsShutsDown() throws Exception {
		assertEquals("State stop not supported for ICS.\n", change("ic", "stop"));
		// A graceful shutdown writes a shutdown entry; while it is present the ICS can no longer
		// be located, so the next command fails with exit code 1.
		assertEquals("", change("ic", "shutdown_graceful"));
		assertEquals("Could not locate ICS with name: ICS.\n", change("coOrderSync", "stop"));
		assertEquals(1, exitCode);
		// Copies the sample state back, dropping the shutdown entry, so the immediate shutdown can
		// reach the ICS.
		writeState();
		change("ic", "shutdown_immediate");
		assertEquals("immediate", state("shutdown"));
	}

	@Test
	public void otherEntityTypeIsNotSupported() throws Exception {
		assertEquals("Entity type xx not supported.\n", change("xxThing", "start"));
	}
}
