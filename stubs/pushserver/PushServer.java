package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the push service's send endpoint, which can't be reached from here. It listens on
 * this machine only, keeps the JSON body of each POST it is sent and answers 200; it delivers
 * nothing to devices. Config2.push_server (system property bizone2.push_server) points the app at
 * it.
 */
public class PushServer {

    private final HttpServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            messages.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The send endpoint's address, e.g. http://127.0.0.1:40123/fcm/send */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    /** The JSON bodies received, in order. */
    public List<String> messages() {
        return messages;
    }

    public void stop() {
        server.stop(0);
    }
}
