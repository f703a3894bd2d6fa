// Stand-in for the statistics server: an HTTP listener on 127.0.0.1:80 that keeps each request's
// path and query.
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
				requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
