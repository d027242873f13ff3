/*
 * Exercises the plug-in's connection window against a local EtmServer that has user alice and
 * project area Test Area. setUp selects two elements through the rhapsody.selection property,
 * which RhapsodyAppServer reads, and redirects standard output, where that class writes the output
 * window. ok opens the window, fills its text fields in tree order and presses OK on the event
 * thread. Each test then checks the frame list, the titles stored by the server or the captured
 * output. tearDown restores standard output, stops the server and hides any window still showing.
 */
package de.valritro.rhapsody.tools.tc_rqm_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import etm.EtmServer;

public class TC_RQM_PluginTest {

	private EtmServer etm;
	/**
	 * The real standard output, kept so that tearDown can restore it.
	 */
	private PrintStream stdout = System.out;
	/**
	 * Receives all output-window text written during a test.
	 */
	private ByteArrayOutputStream output = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		etm = new EtmServer(0, "alice", "secret", "Test Area");
		System.setProperty("rhapsody.selection", "Tests::LoginContext::tc_login,Tests::LoginContext::tc_logout");
		// The output window of the stand-in application is standard output
		System.setOut(new PrintStream(output, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		etm.stop();
		if (window() != null) {
			window().setVisible(false);
		}
	}

	@Test
	public void mainShowsEtmConnectionWindow() {
		TC_RQM_Plugin.main(new String[0]);
		assertNotNull(window());
	}

	@Test
	public void okCreatesOneTestScriptPerSelectedElement() throws Exception {
		ok("http://localhost:" + etm.getPort() + "/qm", "Test Area", "alice", "secret");
		// After a successful OK the window is no longer visible, so window finds nothing.
		assertNull(window());
		assertEquals(Arrays.asList("tc_login", "tc_logout"), etm.titles("Test Area"));
		// The server numbers scripts per project area from 1, so the second element gets id 2. The
		// logged Location keeps the space as %20.
		assertTrue(output.toString().contains("/Test%20Area/testscript/urn:com.ibm.rqm:testscript:2"));
	}

	@Test
	public void okWithWrongPasswordReportsUnauthorizedAndCreatesNothing() throws Exception {
		ok("http://localhost:" + etm.getPort() + "/qm", "Test Area", "alice", "wrong");
		// The server rejects each request with 401, which create logs as "HTTP 401".
		assertTrue(output.toString().contains("HTTP 401"));
		assertTrue(etm.titles("Test Area").isEmpty());
	}

	@Test
	public void okWithPlaceholdersKeepsWindowOpenAndSendsNothing() throws Exception {
		ok("https://<etmserver>:<port>/qm", "<project_area>", "<username>", "<password>");
		assertNotNull(window());
		// Splitting on the phrase gives one more piece than it occurs, so 5 pieces mean four
		// "Please enter" messages.
		assertEquals(5, output.toString().split("Please enter").length);
		assertTrue(etm.titles("Test Area").isEmpty());
	}

	// Opens the window as the plug-in's main does, fills server, project area, user, password and presses OK
	private void ok(String... values) throws Exception {
		TC_RQM_Plugin.main(new String[0]);
		final List<Component> components = new ArrayList<Component>();
		collect(window(), components);
		SwingUtilities.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				int field = 0;
				for (Component component : components) {
					if (component instanceof JTextField) {
						((JTextField) component).setText(values[field++]);
					}
				}
				for (Component component : components) {
					if (component instanceof JButton && ((JButton) component).getText().equals("OK")) {
						((JButton) component).doClick();
					}
				}
			}
		});
	}

	private static void collect(Container container, List<Component> components) {
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				collect((Container) component, components);
			}
		}
	}

	/**
	 * Only visible frames count, so a window hidden by an earlier tearDown is skipped. Returns
	 * null when none is showing.
	 */
	private static Frame window() {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && frame.getTitle().equals("ETM Connection")) {
				return frame;
			}
		}
		return null;
	}
}
