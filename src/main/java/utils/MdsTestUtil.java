package utils;

import io.confluent.http.server.KafkaHttpServerImpl;
import io.confluent.security.test.utils.RbacClusters;
import io.confluent.testing.ldap.DefaultPortMutex;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdsTestUtil {

    public static String DEFAULT_HTTP_HOST = "http://0.0.0.0";
    public static String DEFAULT_HTTP_ADVERTISED_HOST = "http://localhost";
    /**
     * Starts at 9009, so the first call returns 9010. Calls are thread-safe, but nothing checks
     * that the port is free.
     */
    private static final AtomicInteger uniqueishMdsPortInt = new AtomicInteger(9009);

    public static int getUniqueishMdsPort() {
        return uniqueishMdsPortInt.incrementAndGet();
    }

    // Port 0 lets the system pick a free port.
    public static int findUnusedPort() {
        return 0;
    }

    /**
     * A single shared mutex serves every acquirePort call. A port should be handed back through
     * releasePort when it is done.
     */
    private static final DefaultPortMutex DEFAULT_PORT_MUTEX = new DefaultPortMutex(8090);

    public static String acquirePort(int requestedPort) {
        return Integer.toString(DEFAULT_PORT_MUTEX.assignPort(requestedPort));
    }

    public static void releasePort(int releasedPort) {
        DEFAULT_PORT_MUTEX.releasePort(releasedPort);
    }

    private static final Logger mdsPortLogger = LoggerFactory.getLogger("MDS_PORT_LOGGER");

    /**
     * Blocks until the HTTP server reports that it has started. The port returned can differ from
     * the one requested.
     */
    public static int lookupActualMdsPort(RbacClusters rbacClusters) throws InterruptedException {

        KafkaHttpServerImpl httpServer = getHttpServer(rbacClusters);
        // This occurs in a different thread.  It could actually show up after rbacClusters is up
        // But due to threading weirdness it doesn't show up immediately, nor will it show up every time.
        httpServer.awaitStarted();
        int actualMdsPort = httpServer.getPrimaryPort();
        mdsPortLogger.info("Actual MDS Port is " + actualMdsPort);
        return actualMdsPort;
    }

    /**
     * Only the first broker of the metadata cluster is used.
     */
    public static KafkaHttpServerImpl getHttpServer(RbacClusters rbacClusters) {
        return rbacClusters.metadataCluster.brokers().get(0).httpServer().get();
    }

    public static void awaitHttpServer(RbacClusters rbacClusters) throws InterruptedException {
        getHttpServer(rbacClusters).awaitStarted();
    }
}
