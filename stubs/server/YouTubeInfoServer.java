/*
 * Stand-in for YouTube's video info endpoint (setting youtube_video_info_url):
 * GET /get_video_info?video_id=<id> answers the form status=ok&player_response=<JSON> whose
 * streamingData.formats[0].url is <mediaBase><id>.mp4 (e.g. a file of the content server).
 * Run: java stubs/server/YouTubeInfoServer.java <port> <mediaBase>   (sample: 8093 http://localhost:8080/)
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

public class YouTubeInfoServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("YouTubeInfoServer: http://localhost:" + args[0] + "/get_video_info");
    }

    /** Port 0 takes a free port: server.getAddress().getPort(). */
    public static HttpServer start(int port, String mediaBase) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/get_video_info", exchange -> {
            String id = exchange.getRequestURI().getQuery().replaceAll(".*video_id=([^&]*).*", "$1");
            String json = "{\"streamingData\":{\"formats\":[{\"url\":\"" + mediaBase + id + ".mp4\"}]}}";
            byte[] body = ("status=ok&player_response=" + URLEncoder.encode(json, "UTF-8")).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
