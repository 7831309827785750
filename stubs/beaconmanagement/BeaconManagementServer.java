// Stand-in for the beacon-management server, which can't be had here: it takes
// POST monitoring/beacon-frames on this machine, prints each body and keeps it.
// Start: java stubs/beaconmanagement/BeaconManagementServer.java [port, 8091 by default]
package beaconmanagement;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManagementServer {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BeaconManagementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/monitoring/beacon-frames", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("beacon-frames: " + body);
                bodies.add(body);
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BeaconManagementServer server = new BeaconManagementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("beacon-management server stand-in at " + server.baseUrl());
    }
}
