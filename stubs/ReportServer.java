/*
 * Stand-in for the bug report server, which can't be had here: listens on 127.0.0.1 at the given
 * port, stores each report it is sent as a file in the given folder, answers 200 and prints a line
 * for each. Run: java stubs/ReportServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServer {
    public static void main(String[] args) throws Exception {
        final File folder = new File(args[1]);
        folder.mkdirs();
        final AtomicInteger count = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            final byte[] report = exchange.getRequestBody().readAllBytes();
            final File file = new File(folder, "report-" + count.incrementAndGet() + ".txt");
            Files.write(file.toPath(), report);
            System.out.println("stored " + file + " (" + report.length + " bytes, key "
                    + exchange.getRequestHeaders().getFirst("X-Trace-Key") + ")");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("report server listening on 127.0.0.1:" + args[0]);
    }
}
