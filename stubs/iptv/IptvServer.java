/*
 * Stand-in for the IPTV provider's server: serves the stream files of one folder, as
 * /<live|movie|series>/<username>/<password>/<stream id>.<extension>, to one account.
 * A wrong username or password is answered with 403, an unknown stream with 404.
 * By hand: java -cp target/test-classes iptv.IptvServer <port> <username> <password> <folder>
 */
package iptv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IptvServer {
    private final HttpServer server;
    private final String username;
    private final String password;
    private final File folder;
    /** The paths requested so far. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts serving on 127.0.0.1; port 0 takes a free port.
     */
    public IptvServer(int port, String username, String password, File folder) throws IOException {
        this.username = username;
        this.password = password;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's URL with its port, as a User gives it. */
    public String getURLAndPort() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.split("/");
        int status = 200;
        File file = null;
        if (parts.length != 5 || !parts[1].matches("live|movie|series")) {
            status = 404;
        } else if (!parts[2].equals(username) || !parts[3].equals(password)) {
            status = 403;
        } else {
            file = new File(folder, parts[4]);
            if (!file.isFile())
                status = 404;
        }
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        IptvServer server = new IptvServer(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Serving " + args[3] + " at " + server.getURLAndPort());
    }
}
