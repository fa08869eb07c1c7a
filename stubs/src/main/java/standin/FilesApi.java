/*
 * Stand-in for the outside files API that the plug-in's update check asks (not the real service): an HTTP server on
 * this machine that answers any request with one line, a JSON array of {"name": "<file name>"} for each file in a
 * folder, oldest first.  java -cp <stubs jar> standin.FilesApi <port> <folder>
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FilesApi {

    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            JSONArray list = new JSONArray();
            for (File file : files) {
                JSONObject entry = new JSONObject();
                entry.put("name", file.getName());
                list.add(entry);
            }
            byte[] body = (list.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
