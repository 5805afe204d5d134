// Stand-in for the licence server (the REST endpoint that rest/LicenseRestService_ posts a
// CheckLicenseRequest to: POST <rootUrl>/api/check/license/v6/<version code>). The real server
// cannot be had. This one runs on 127.0.0.1 with JDK classes only and refuses every check, whatever
// the key: it answers {"status":"NOT_FOUND"}, the status LicenseService treats as "no licence".
// It never answers OK.
package kz.bravevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage: {@code String url = stub.start(0);} then point the app's LicenseRestService at it with
 * {@code setRootUrl(url)}; {@code stub.stop()} at the end.
 */
public class LicenseServerStub {

    /**
     * Path prefix of the licence check (CommonConstants.CHECK_LICENSE without its version).
     */
    public static final String CHECK_LICENSE_PATH = "/api/check/license/";

    /**
     * The only answer to a licence check.
     */
    public static final String REFUSAL = "{\"status\":\"NOT_FOUND\"}";

    private HttpServer server;

    private final List<String> requests = new ArrayList<>();

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free one. Returns the root URL to give to
     * LicenseRestService.setRootUrl, e.g. "http://127.0.0.1:40123".
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return getUrl();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Bodies (JSON CheckLicenseRequest) of the licence checks received so far, oldest first.
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = read(exchange.getRequestBody());
            if ("POST".equals(exchange.getRequestMethod())
                    && exchange.getRequestURI().getPath().startsWith(CHECK_LICENSE_PATH)) {
                synchronized (this) {
                    requests.add(body);
                }
                byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the stand-in by hand until the process is stopped. Optional argument: the port (default
     * 0, a free one).
     */
    public static void main(String[] args) throws IOException {
        LicenseServerStub stub = new LicenseServerStub();
        String url = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Licence server stand-in (always refuses) at " + url);
    }
}
