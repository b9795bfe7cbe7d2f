/*
 * Stand-in for the app's backend (not to be had): a small HTTP server that answers the paths the
 * app calls from an in-memory store seeded by stubs/server/data. The app reaches it through the
 * JVM's http.proxyHost/http.proxyPort, so every placeholder host name of the app ends up here and
 * requests are routed by path alone.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer {

	public static final File DEFAULT_DATA = new File("stubs/server/data");

	private final HttpServer server;
	private final Router router = new Router();
	private final Store store;
	private final AtomicInteger inFlight = new AtomicInteger();
	private final AtomicLong lastAnswered = new AtomicLong(System.nanoTime());

	private StubServer(int port, File dataDir) throws IOException {
		store = Store.load(dataDir);
		Routes.registerAll(router, store);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** Starts a server on the port (0: any free one) with a fresh store seeded from dataDir. */
	public static StubServer start(int port, File dataDir) throws IOException {
		return new StubServer(port, dataDir);
	}

	/** Starts a server on a free port and points this JVM's HTTP proxy at it. */
	public static StubServer startAsProxy() throws IOException {
		StubServer server = start(0, DEFAULT_DATA);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	/** How long no request has been open, in ms (0 while one is): lets a client wait until it is quiet. */
	public long quietMillis() {
		return inFlight.get() > 0 ? 0 : (System.nanoTime() - lastAnswered.get()) / 1000000;
	}

	private void serve(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		try {
			answer(exchange);
		} finally {
			lastAnswered.set(System.nanoTime());
			inFlight.decrementAndGet();
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
					readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
			synchronized (store) {
				response = router.dispatch(request);
			}
			log(request.method + " " + exchange.getRequestURI() + " -> " + response.status);
		} catch (RuntimeException e) {
			e.printStackTrace();
			response = Response.error(500, e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	static void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, DEFAULT_DATA);
		log("listening on 127.0.0.1:" + server.getPort() + "; point http.proxyHost/http.proxyPort at it");
	}
}
