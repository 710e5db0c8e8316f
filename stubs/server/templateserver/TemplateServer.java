// Stand-in for the app's template server, JDK only. GET /api/templates answers the categories as
// the app's models.Template reads them: each sub-folder of the folder it serves is a category,
// each image in it a template, titled by its file name. GET /files/<category>/<file> serves the
// images, which are both a template's picture and its file.
// Run: java stubs/server/templateserver/TemplateServer.java [folder] [port]
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class TemplateServer {

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/templates");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(folder, port);
        System.out.println("Serving " + folder + " at http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts serving the folder on this machine's port; port 0 takes a free one.
     */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/templates", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
                send(exchange, 200, listing(folder, base).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
                boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    static String listing(File folder, String base) {
        StringBuilder json = new StringBuilder("{\"data\":{\"templates\":[");
        File[] categories = folder.listFiles();
        Arrays.sort(categories);
        String comma = "";
        for (File category : categories) {
            if (!category.isDirectory()) {
                continue;
            }
            json.append(comma).append("{\"category_title\":").append(quote(category.getName())).append(",\"items\":[");
            comma = ",";
            File[] images = category.listFiles();
            Arrays.sort(images);
            String itemComma = "";
            for (File image : images) {
                String name = image.getName();
                if (!name.toLowerCase().matches(".*\\.(png|jpe?g|webp)")) {
                    continue;
                }
                String link = quote(base + encode(category.getName()) + "/" + encode(name));
                json.append(itemComma).append("{\"title\":").append(quote(name.substring(0, name.lastIndexOf('.'))))
                        .append(",\"original_image\":").append(link).append(",\"template_file\":").append(link).append('}');
                itemComma = ",";
            }
            json.append("]}");
        }
        return json.append("]}}").toString();
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
