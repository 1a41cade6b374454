package subscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the carrier's subscription server, on this machine only (loopback). It answers
 * SubscriptionCanvas's GET <ServerUrl>?sellId=..&subNo=.. with a one-character body: "0" (not
 * subscribed) by default. Only a test's own call to setPaid(true) makes it answer "1".
 * Start: java -cp target/classes subscription.SubscriptionServer [port] (default 8765).
 */
public final class SubscriptionServer implements HttpHandler {

    private final HttpServer server;
    private volatile boolean paid;
    private volatile int requests;
    private volatile String lastQuery;

    public SubscriptionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getRequests() {
        return requests;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        lastQuery = exchange.getRequestURI().getQuery();
        byte[] body = (paid ? "1" : "0").getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new SubscriptionServer(port).start();
        System.out.println("subscription stand-in on 127.0.0.1:" + port + ", answering unpaid");
    }
}
