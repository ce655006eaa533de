/*
 * Stand-in for the Google Bookmarks download, a server these machines can't reach: a small HTTP server
 * on the loopback address that serves the bookmarks XML it is given to a request whose SID and HSID
 * cookies are the signed-in ones, and refuses any other with 403. Point the app at url() through the
 * setting com.melriria.bookmarktool.bookmarksUrl.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class BookmarksServer implements Closeable {
    private final HttpServer server;

    public BookmarksServer(String xml, String sid, String hsid) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bookmarks/", exchange -> {
            String cookies = "; " + exchange.getRequestHeaders().getFirst("Cookie") + ";";
            boolean signedIn = cookies.contains("; SID=" + sid + ";") && cookies.contains("; HSID=" + hsid + ";");
            byte[] body = (signedIn ? xml : "Sign in first").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", signedIn ? "text/xml; charset=UTF-8" : "text/plain");
            exchange.sendResponseHeaders(signedIn ? 200 : 403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bookmarks/?output=xml&num=10000";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
