/*
 * Checks Monitor from end to end against a sample state file copied into a temporary folder.
 * startMonitor runs once for the class: it points ics.dir at that folder, fixes the default time
 * zone, and sets the static server and password fields before it builds the Monitor, logs in and
 * calls monitorAll with a one-second interval. Every log test then reads the same growing files
 * through lines, which waits until a file has enough rows. Argument and login errors are checked
 * in a separate JVM through run, which leaves the exit code in exitCode for the assertion that
 * follows.
 */
package com.valredor.utilities.CwMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Monitor against a stand-in ICS named ICS: its start-up errors in a child JVM, its polling
 * writers in this JVM as monitorAll starts them, every second.
 */
public class MonitorTest {
	/**
	 * Class-wide, so the state file and the log folder outlive every test method while the polling
	 * started once in startMonitor keeps writing into them.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File state;
	private static File logs;
	/**
	 * Set by run from the child process's exit status; each test asserts it right after the run it
	 * belongs to.
	 */
	private int exitCode;

	@BeforeClass
	public static void startMonitor() throws Exception {
		state = tmp.newFile("ICS.properties");
		// The sample state that the README starts Monitor on.
		Files.copy(Paths.get("../stubs/ICS.properties"), state.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The ICS named ICS is looked up as ICS.properties in this folder, so this has to be set
		// before login.
		System.setProperty("ics.dir", tmp.getRoot().getPath());
		// A local hour past noon, so that a 12-hour clock would show in the timestamps.
		int offset = (14 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
		// Example: at 09 UTC the offset is (14 - 9 + 24) % 24 = 5, giving GMT+5; at 20 UTC it is
		// 18, which is above 12, so it becomes -6 and gives GMT-6; either way the local hour is
		// 14.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		logs = tmp.newFolder("logs");
		// Set directly before the Monitor is built, in place of the -s and -p options that run
		// passes to a child JVM.
		Monitor.s_sServer = "ICS";
		Monitor.s_sPassword = "secret";
		Monitor monitor = new Monitor(new String[0]);
		monitor.login();
		// The test relies on this call returning while the writers go on polling every 1000 ms
		// into logs; lines waits for the files they write.
		monitor.monitorAll("ICS", logs.getPath(), 1000);
	}

	/**
	 * The lines of a log file, once it has at least count of them.
	 */
	private static List<String> lines(String name, int count) throws Exception {
		File file = new File(logs, name);
		// Up to 100 tries 100 ms apart, about ten seconds; the file is read again on return, so
		// the list may hold more than count lines.
		for ( int i = 0; i < 100; i++ ) {
			if ( file.isFile() && Files.readAllLines(file.toPath()).size() >= count ) {
				return Files.readAllLines(file.toPath());
			}
			Thread.sleep(100);
		}
		throw new AssertionError(name + " has no " + count + " lines");
	}

	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			"-Dics.dir=" + tmp.getRoot(), Monitor.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the output, so messages on either stream are compared, and
		// all of it is read before waitFor so the child cannot stall on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		exitCode = process.waitFor();
		return output;
	}

	@Test
	public void usageWithoutArgumentsOrWithAPlainWord() throws Exception {
		assertTrue(run().startsWith("Monitor -s<ICS>"));
		assertEquals(1, exitCode);
		// A word without a leading dash, here ICS after -sICS, gets the usage text just as no
		// arguments do.
		assertTrue(run("-sICS", "ICS").startsWith("Monitor -s<ICS>"));
		assertEquals(1, exitCode);
	}

	@Test
	public void unknownIcsOrWrongLoginEndsWithExitCodeOne() throws Exception {
		// The folder has no Other.properties, so Other is not found; -pwrong does not match the
		// password in the state file.
		assertEquals("ICS with name Other not found.\n", run("-sOther", "-d" + logs, "-i1", "-psecret"));
		assertEquals(1, exitCode);
		assertEquals("Wrong username/password.\n", run("-sICS", "-d" + logs, "-i1", "-pwrong"));
		assertEquals(1, exitCode);
	}

	@Test
	public void collaborationLogHasAColumnPerMonitorName() throws Exception {
		List<String> lines = lines("OrderSync.log", 2);
		// Each name is followed by a tab, so the header ends in one.
		assertEquals("Timestamp\tCollabRunningMode\tCollabNumOfAccessEvents\tCollabNumOfFailedAccessEvents\t"
			+ "CollabNumOfEventsFailed\tCollabNumOfConcurrentEvents\tCollabNumOfEventsProc\tCollabNumOfEventsQueued\t"
			+ "CollabMaxNumOfConcurrentEvents\t", lines.get(0));
		// The -1 limit keeps trailing empty fields, which split would otherwise drop and leave too
		// few for subList; subList(1, 10) skips the timestamp and takes the eight values in header
		// order plus one more field, and both the last value and that extra field must be empty.
		assertEquals(Arrays.asList("running", "12", "1", "0", "2", "40", "3", "", ""),
			Arrays.asList(lines.get(1).split("\t", -1)).subList(1, 10));
	}

	@Test
	public void connectorLogSumsSubscriptionsAndConsumesUnderTheirNames() throws Exception {
		List<String> lines = lines("SAPConnector.log", 2);
		assertEquals("Timestamp\tConnEventsRetrieved\tConnRequestsProc\t", lines.get(0));
		// The row is the failure message, so a wrong ending shows the whole row.
		assertTrue(lines.get(1), lines.get(1).endsWith("\t8\t7"));
		assertTrue(lines("FileConnector.log", 2).get(1).endsWith("\t0\t0"));
	}

	@Test
	public void databasePoolLogs() throws Exception {
		// This log opens with a title line naming the pool before its header; CrossRefPool.log
		// below has none.
		List<String> lines = lines("DBSession-0.log", 3);
		assertEquals("Monitor DBSession: dynamicPool1", lines.get(0));
		assertEquals("Time\tCreated\tIn Use\tHighwater", lines.get(1));
		assertTrue(lines.get(2).endsWith("\t3\t1\t4"));
		lines = lines("CrossRefPool.log", 2);
		assertEquals("Time\tCreated\tIn Use\tHighwater", lines.get(0));
		assertTrue(lines.get(1).endsWith("\t2\t-1\t-1"));
	}

	@Test
	public void serverLog() throws Exception {
		List<String> lines = lines("ServerMonitor.log", 2);
		assertEquals("Timestamp\tServerNumOfConnectionsCreated\tServerNumOfConnectionsInUse\tServerMaxNumOfConnections\t"
			+ "ServerHighWaterMark\tServerNumOfEventsProcessed\tServerNumOfEventsFailed\t", lines.get(0));
		assertTrue(lines.get(1).endsWith("\t4\t2\t10\t6\t120\t0"));
	}

	@Test
	public void eachPollAddsARowWithTheNewValuesAndA24HourTimestamp() throws Exception {
		try ( Writer out = new FileWriter(state, true) ) {
			// Properties.load keeps the last of two equal keys, so this appended line overrides
			// any earlier CollabNumOfEventsProc entry for every later poll.
			out.write("monitor.OrderSync.CollabNumOfEventsProc=41\n");
		}
		List<String> lines = lines("OrderSync.log", 2);
		// Re-reads the log until its newest row holds 41 between tabs, as the sixth of eight
		// values does; the assertion ends this after 50 rounds.
		for ( int i = 0; !lines.get(lines.size() - 1).contains("\t41\t"); i++, lines = lines("OrderSync.log", 2) ) {
			assertTrue("no row shows the new value", i < 50);
			Thread.sleep(100);
		}
		// Three lines, a header and two rows, so at least two polls have run.
		lines = lines("ServerMonitor.log", 3);
		String timestamp = lines.get(lines.size() - 1).split("\t")[0];
		// The zone set in startMonitor puts the local hour at 14: a 12-hour clock would write 02,
		// which HH reads as two in the morning, about twelve hours back, so age would far exceed
		// 60000 ms.
		long age = System.currentTimeMillis() - new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(timestamp).getTime();
		assertTrue(timestamp, age >= 0 && age < 60000);
	}
}
