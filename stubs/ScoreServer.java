/*
 * Stand-in for the global score server, for running and testing the game on this machine. It is
 * not the real server: it keeps the submitted scores in memory only. The game reaches it through
 * the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), whatever host
 * its URLs name.
 *
 *   java stubs/ScoreServer.java [PORT]   (default 8099)
 *
 * /backend/submitscore.asp?name=..&email=..&country=..&score=..  stores one score.
 * /backend/globalhighscore1.asp?top=N  answers the best N, highest first, as
 * "rank.name,country-score~~" per entry, then "{" and the entry count.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** Submitted entries, each {name, country, score}, kept highest score first. */
    private static final Vector scores = new Vector();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/submitscore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String[] entry = new String[]{param(query, "name"), param(query, "country"), param(query, "score")};
                int score = Integer.parseInt(entry[2]);
                synchronized (scores) {
                    int i = 0;
                    while (i < scores.size() && Integer.parseInt(((String[]) scores.elementAt(i))[2]) >= score) {
                        i++;
                    }
                    scores.insertElementAt(entry, i);
                }
                reply(exchange, "OK");
            }
        });
        server.createContext("/backend/globalhighscore1.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String top = param(exchange.getRequestURI().getRawQuery(), "top");
                StringBuffer body = new StringBuffer();
                int count = 0;
                synchronized (scores) {
                    for (; count < scores.size() && (top == null || count < Integer.parseInt(top)); count++) {
                        String[] entry = (String[]) scores.elementAt(count);
                        body.append(count + 1).append('.').append(entry[0]).append(',').append(entry[1])
                                .append('-').append(entry[2]).append("~~");
                    }
                }
                reply(exchange, body.append('{').append(count).toString());
            }
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + port);
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        if (query == null) {
            return null;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].startsWith(name + "=")) {
                return URLDecoder.decode(pairs[i].substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
