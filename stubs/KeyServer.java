// Stand-in for the licence key server, which can't be had here. It always refuses: every
// request is answered 200 with <termination>true</termination>, so Bamboo stays in demo mode.
// Start: java stubs/KeyServer.java 9091   (then run Bamboo with -Dbamboo.keyurl=http://localhost:9091/?serno=)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class KeyServer
{
    public static void main(String[] args) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            System.out.println("Refusing " + exchange.getRequestURI());
            byte[] body = "<termination>true</termination>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
