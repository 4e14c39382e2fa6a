/*
 * Stand-in for the publisher's and the media server: a static-file HTTP server over a data folder
 * (stubs/data by default), on 127.0.0.1 port 80 by default. A URL naming a folder serves that
 * folder's index.json; a missing file is a 404.
 * Run alone: java stubs/server/PublisherServer.java [folder] [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class PublisherServer {

	public static void main(String[] args) throws IOException {
		String folder = args.length > 0 ? args[0] : "stubs/data";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(folder, port);
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + port + "/");
	}

	/** Starts serving folder on 127.0.0.1:port and returns the running server. */
	public static HttpServer start(String folder, int port) throws IOException {
		Path root = Paths.get(folder).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> serve(root, exchange));
		server.start();
		return server;
	}

	private static void serve(Path root, HttpExchange exchange) throws IOException {
		// "pages/../jpg/" is resolved here, the way a browser would before asking.
		Path file = root.resolve("." + exchange.getRequestURI().normalize().getPath()).normalize();
		if (Files.isDirectory(file))
			file = file.resolve("index.json");
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
