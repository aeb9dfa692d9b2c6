/*
 * Stand-in for the start-time URL of synchronised audio (setting audio_synchro_url_start_video):
 * GET http://localhost:<port>/ answers, as text, when the media started in ms since 1970
 * (by default when this server started).
 * Run: java stubs/server/StartTimeServer.java <port> [startMs]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StartTimeServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : System.currentTimeMillis());
        System.out.println("StartTimeServer: http://localhost:" + args[0] + "/");
    }

    /** Port 0 takes a free port: server.getAddress().getPort(). */
    public static HttpServer start(int port, long startMs) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = Long.toString(startMs).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
