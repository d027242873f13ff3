// Stands in for the ETM server: a small HTTP server on localhost with one user, the project areas it
// is started with, and the test scripts posted to them. Nothing else of the server is there.
// Start: java -cp stubs/target/stubs.jar etm.EtmServer <port> <user> <password> <projectArea>...
package etm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EtmServer implements HttpHandler {

	private static final String RESOURCES = "/qm/service/com.ibm.rqm.integration.service.IIntegrationService/resources/";
	private static final String SCRIPT_ID = "urn:com.ibm.rqm:testscript:";

	private final HttpServer server;
	private final String authorization;
	// Test script XML bodies by project area and script id
	private final Map<String, Map<String, String>> scripts = new HashMap<String, Map<String, String>>();

	public EtmServer(int port, String user, String password, String... projectAreas) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		for (String projectArea : projectAreas) {
			scripts.put(projectArea, new LinkedHashMap<String, String>());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(RESOURCES, this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		String[] projectAreas = new String[args.length - 3];
		System.arraycopy(args, 3, projectAreas, 0, projectAreas.length);
		EtmServer etm = new EtmServer(Integer.parseInt(args[0]), args[1], args[2], projectAreas);
		System.out.println("ETM stand-in at http://localhost:" + etm.getPort() + "/qm");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// The titles of the test scripts stored in a project area
	public synchronized List<String> titles(String projectArea) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (String xml : scripts.get(projectArea).values()) {
			titles.add(title(xml));
		}
		return titles;
	}

	private static String title(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title").item(0).getTextContent();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			// <projectArea>/testscript[/<script id>]
			String[] path = exchange.getRequestURI().getPath().substring(RESOURCES.length()).split("/", 3);
			Map<String, String> area = scripts.get(path[0]);
			String method = exchange.getRequestMethod();
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ETM\"");
				answer(exchange, 401, "");
			} else if (area == null || path.length < 2 || !path[1].equals("testscript")) {
				answer(exchange, 404, "");
			} else if (method.equals("POST") && path.length == 2) {
				String xml = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				String title = title(xml);
				String id = SCRIPT_ID + (area.size() + 1);
				area.put(id, xml);
				System.out.println("Test script '" + title + "' created in project area '" + path[0] + "'");
				exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
						+ exchange.getRequestURI().getRawPath() + "/" + id);
				answer(exchange, 201, "");
			} else if (method.equals("GET") && path.length == 2) {
				StringBuilder titles = new StringBuilder();
				for (String title : titles(path[0])) {
					titles.append(title).append("\n");
				}
				answer(exchange, 200, titles.toString());
			} else if (method.equals("GET") && area.containsKey(path[2])) {
				answer(exchange, 200, area.get(path[2]));
			} else {
				answer(exchange, 404, "");
			}
		} catch (Exception e) {
			answer(exchange, 400, e.toString());
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
