// Stand-in for the news sites, not part of the app (see the class comment and the README).
package newssites;

import com.BelnoVia.belnovia.Others.Functions.ReadArticle;
import com.BelnoVia.belnovia.Others.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Stand-in for the news sites, which cannot be reached here (not part of the app). A small HTTP
 * server on 127.0.0.1:18391 serves the files under stubs/sites as they are: for each source it
 * stands in for, its feed (feed.xml) and article pages under a folder named by the source's
 * identifier (column 2 of ReadArticle.SOURCES), and the images. start() also points the feed-URL
 * column of those sources at it; the other sources keep their URLs and fail to connect, as offline.
 */
public final class NewsSites {

    public static final String BASE = "http://127.0.0.1:18391/";
    /** The sources served, by their name in ReadArticle.SOURCES. */
    public static final String[] SOURCES = {"The Verge", "Ars Technica", "Science News", "Journal du Geek"};

    private static HttpServer server;

    private NewsSites() {
    }

    public static synchronized void start() throws IOException {
        for (String name : SOURCES) {
            int index = Utility.getIndexFromNomSource(name);
            ReadArticle.SOURCES[index * ReadArticle.nbColonnes + Utility.colUrlRss] =
                    BASE + ReadArticle.SOURCES[index * ReadArticle.nbColonnes + Utility.colIdentifier] + "/feed.xml";
        }
        if (server != null) return;
        Path root = Paths.get("stubs", "sites").toAbsolutePath();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18391), 0);
        } catch (BindException alreadyServed) {
            return; // started by an earlier class loader of this same run
        }
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            String name = file.toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".xml") ? "application/xml; charset=utf-8" : "image/png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "news-sites");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }
}
