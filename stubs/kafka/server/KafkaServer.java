// Stand-in for the host broker with its built-in metadata server (the served Kafka broker has no
// HTTP server). It runs no Kafka protocol and authenticates nobody: it only starts the metadata
// server's HTTP listener.
package kafka.server;

import io.confluent.http.server.KafkaHttpServerImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;

public class KafkaServer {
    private final Map<String, String> config;
    private KafkaHttpServerImpl httpServer;

    public KafkaServer(Map<String, String> config) {
        this.config = config;
    }

    /**
     * Starts the HTTP server on the first URL of confluent.metadata.server.listeners, if set.
     */
    public void startup() {
        String listeners = config.get("confluent.metadata.server.listeners");
        if (listeners == null) {
            return;
        }
        httpServer = new KafkaHttpServerImpl(listeners.split(",")[0].trim());
        try {
            httpServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to start the metadata server on " + listeners, e);
        }
    }

    public Optional<KafkaHttpServerImpl> httpServer() {
        return Optional.ofNullable(httpServer);
    }

    public void shutdown() {
        if (httpServer != null) {
            httpServer.stop();
        }
    }
}
