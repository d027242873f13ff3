// Stands in for the ETM TestConductor adapter: logs in to the ETM server with the given user and
// password (GET of the project area's test scripts), says it is connected and stays up until it is
// terminated. It runs no tests.
package com.ibm.rqm.adapter.testconductor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class QMTestConductorAdapter {

	public static void main(String[] args) throws InterruptedException {
		// -repository -user -password -adapter -projectArea -sleepTime -adapterName -configFile -rhapsodypath
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
		String repository = options.get("-repository");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(repository
					+ "/service/com.ibm.rqm.integration.service.IIntegrationService/resources/"
					+ URLEncoder.encode(options.get("-projectArea"), "UTF-8").replace("+", "%20") + "/testscript").openConnection();
			String login = options.get("-user") + ":" + options.get("-password");
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("Login to " + repository + " failed: " + con.getResponseCode() + " " + con.getResponseMessage());
				System.exit(1);
			}
		} catch (IOException e) {
			System.out.println("Cannot reach " + repository + ": " + e);
			System.exit(1);
		}
		System.out.println("The adapter is now connected: " + options.get("-adapterName") + " (" + options.get("-adapter") + ")");
		while (true) {
			Thread.sleep(60000);
		}
	}
}
