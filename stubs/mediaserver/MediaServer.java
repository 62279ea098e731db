package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's media server, whose code is not in this repository. It listens on this
 * machine only: POST /post_media takes an upload's description (Functions.PostMedia), POST
 * /upload?name=F stores the body as file F in its folder and answers with the file's address, and
 * GET /tg/F serves the stored file back. Config2.media_server (system property
 * bizone2.media_server) points the app at it.
 */
public class MediaServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> descriptions = Collections.synchronizedList(new ArrayList<String>());

    public MediaServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/post_media", exchange -> {
            descriptions.add(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/upload", exchange -> {
            String name = new File(URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^name=", ""), "UTF-8")).getName();
            Files.write(new File(folder, name).toPath(), read(exchange.getRequestBody()));
            answer(exchange, 200, (address() + "/tg/" + name).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/tg/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    /** The server's address, e.g. http://127.0.0.1:40123 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The upload descriptions received, in order. */
    public List<String> descriptions() {
        return descriptions;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
