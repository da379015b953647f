// Stand-in for the customer backend (http://qa.app-host.example/customer/), which can't be had here.
// A plain JDK HTTP server on 127.0.0.1; while it runs, http.proxyHost/http.proxyPort point the app's fixed url at it.
package com.tortenor.cds.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Scanner;

public class CustomerBackend {
    private final HttpServer server;

    private CustomerBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // POST register with the form field android_id: answers the path of that device's page, "" for no id.
        server.createContext("/customer/register", exchange -> {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String id = "";
            for (String field : (body.hasNext() ? body.next() : "").split("&")) {
                if (field.startsWith("android_id=")) {
                    id = URLDecoder.decode(field.substring("android_id=".length()), "UTF-8");
                }
            }
            byte[] answer = (id.isEmpty() ? "" : "display/" + URLEncoder.encode(id, "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public static CustomerBackend start() throws IOException {
        CustomerBackend backend = new CustomerBackend();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
