/*
 * Posts one ETM test script for each model element selected in the active application to the
 * integration service of the given server and project area. create builds a single Basic
 * authorization header, then opens a new POST connection for each element, with an XML body built
 * by testScript and escape. The outcome of each element is written to the output window, and a
 * failure on one element does not stop the loop.
 */
package de.valritro.rhapsody.tools.tc_rqm_plugin;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPCollection;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.RhapsodyAppServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class RQM_TestScript {

	private static final String SERVICE = "/service/com.ibm.rqm.integration.service.IIntegrationService/resources/";

	/**
	 * Creates one ETM test script in the project area for each model element selected in the
	 * active application, and writes each outcome to the output window.
	 */
	public void create(String user, String pwd, String server, String projectArea) {
		IRPApplication app = RhapsodyAppServer.getActiveRhapsodyApplication();
		IRPCollection selected = app.getListOfSelectedElements();
		// With an empty selection the method returns before any connection is made.
		if (selected.getCount() == 0) {
			app.writeToOutputWindow("Log", "No model element selected, no ETM test script created. \n");
			return;
		}
		// User and password are joined with a colon and Base64-encoded once, and the result is
		// reused for every request.
		String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pwd).getBytes(StandardCharsets.UTF_8));

		// The collection's items are 1-based, so the index runs from 1 up to and including
		// getCount.
		for (int i = 1; i <= selected.getCount(); i++) {
			IRPModelElement element = (IRPModelElement) selected.getItem(i);
			// A plus sign in the project area is encoded as %2B before the replace, so the replace
			// turns only the spaces into %20.
			try {
				// The project area is one path segment: percent-encoded, a space as %20
				URL url = new URL(server + SERVICE + URLEncoder.encode(projectArea, "UTF-8").replace("+", "%20") + "/testscript");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setRequestProperty("Authorization", auth);
				con.setRequestProperty("Content-Type", "application/xml");
				// Output must be enabled before getOutputStream, or the POST body cannot be
				// written.
				con.setDoOutput(true);
				// Closing the stream finishes the body before getResponseCode waits for the
				// answer.
				try (OutputStream out = con.getOutputStream()) {
					out.write(testScript(element).getBytes(StandardCharsets.UTF_8));
				}
				// Only 201 Created counts as success, and its Location header is logged. Any other
				// status, for example 401 for a wrong password, is logged with its code and
				// message.
				if (con.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
					app.writeToOutputWindow("Log", "Created ETM test script for " + element.getName() + ": " + con.getHeaderField("Location") + " \n");
				} else {
					app.writeToOutputWindow("Log", "ETM test script for " + element.getName() + " not created: HTTP " + con.getResponseCode() + " " + con.getResponseMessage() + " \n");
				}
				con.disconnect();
			} catch (IOException e) {
				// An IOException, such as an unreachable server, is logged for this element only,
				// and the loop goes on with the next element.
				app.writeToOutputWindow("Log", "ETM test script for " + element.getName() + " not created: " + e + " \n");
			}
		}
	}

	// Title is the element's name, description its full path name
	private static String testScript(IRPModelElement element) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<qm:testscript xmlns:qm=\"http://jazz.net/xmlns/alm/qm/v0.1/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
				+ "\t<dc:title>" + escape(element.getName()) + "</dc:title>\n"
				+ "\t<dc:description>" + escape(element.getFullPathName()) + "</dc:description>\n"
				+ "</qm:testscript>\n";
	}

	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped again. For
	 * example, "a<b & c" becomes "a&lt;b &amp; c".
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
