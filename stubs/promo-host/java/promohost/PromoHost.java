// Stand-in for the promo host (promo-host.example), which can't be had here: a file server on
// 127.0.0.1 that answers GET by request path from the folder given to it (stubs/promo-host, whose
// files/ holds pokemons.html and pokemons.png), and 404 for a missing file. It takes requests in
// proxy form too, so the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=port() send the
// app's fixed promo URLs to it unchanged.
package promohost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoHost {
	private final HttpServer server;

	public PromoHost(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
