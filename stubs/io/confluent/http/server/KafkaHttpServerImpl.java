// Stand-in for the broker's HTTP server: a real listener, built on the JDK's HTTP server, that
// answers 404 to every request.
package io.confluent.http.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

public class KafkaHttpServerImpl {
    private final URI listener;
    private final CountDownLatch started = new CountDownLatch(1);
    private HttpServer server;

    public KafkaHttpServerImpl(String listenerUrl) {
        this.listener = URI.create(listenerUrl);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(listener.getHost(), listener.getPort()), 0);
        server.start();
        started.countDown();
    }

    public void awaitStarted() throws InterruptedException {
        started.await();
    }

    /**
     * The port really bound, which is the system's pick when port 0 was asked for.
     */
    public int getPrimaryPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
