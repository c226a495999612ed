/*
 * Stand-in for the online map-styles service that the tiled map bundles ask for an account's style
 * list (GET <base>/<account>?access_token=<token>, where <base> is the system property
 * "tiledmap.stylesBaseUrl"). It serves that request on this machine from a JSON file of styles:
 * {"<account>": [{"id": "...", "name": "..."}, ...], ...}. An unknown account gets 404 and a
 * request without a token 401.
 *
 * Run: java -cp <stubs jar>:<gson jar> mapstyles.MapStylesService styles.json [port]
 * It prints the base address to set as -Dtiledmap.stylesBaseUrl=...
 */
package mapstyles;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public final class MapStylesService {

	/** The path the styles are served under; the base address is the server's address plus it. */
	public static final String PATH = "/styles/v1/";

	private MapStylesService() {
	}

	/**
	 * Serves the styles of the file on localhost at the port (0 for a free one) until stopped.
	 */
	public static HttpServer start(String stylesFile, int port) throws IOException {
		JsonObject styles;
		try (Reader in = Files.newBufferedReader(Paths.get(stylesFile), StandardCharsets.UTF_8)) {
			styles = JsonParser.parseReader(in).getAsJsonObject();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			String query = exchange.getRequestURI().getQuery();
			JsonElement list = styles.get(exchange.getRequestURI().getPath().substring(PATH.length()));
			int status = query == null || !query.contains("access_token=") ? 401 : list == null ? 404 : 200;
			byte[] body = (status == 200 ? list.toString() : "{\"message\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The base address to set as "tiledmap.stylesBaseUrl" for a started server. */
	public static String baseUrl(HttpServer server) {
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(baseUrl(server));
	}
}
