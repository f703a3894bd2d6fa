// Stand-in for the statistics server: an HTTPS listener on 127.0.0.1:443 (the test JVM's key
// store) that keeps each request's path and query.
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Answers each request 200 with no body, then records it; a path /a without query is stored as
 * "/a?null".
 */
public class StatsServer {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpsServer server;

	public StatsServer() throws IOException, GeneralSecurityException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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
