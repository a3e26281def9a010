package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import io.confluent.security.test.utils.RbacClusters;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class MdsTestUtilTest {

    @Test
    public void uniqueishPortsCountUp() {
        int first = MdsTestUtil.getUniqueishMdsPort();
        assertEquals(first + 1, MdsTestUtil.getUniqueishMdsPort());
    }

    @Test
    public void defaultPortHasOneHolderAtATime() throws Exception {
        assertEquals("8090", MdsTestUtil.acquirePort(8090));
        CompletableFuture<String> second = CompletableFuture.supplyAsync(() -> MdsTestUtil.acquirePort(8090));
        Thread.sleep(200);
        assertFalse(second.isDone());
        MdsTestUtil.releasePort(8090);
        assertEquals("8090", second.get(5, TimeUnit.SECONDS));
        MdsTestUtil.releasePort(8090);
    }

    @Test
    public void lookupActualMdsPortFindsTheBoundPort() throws Exception {
        RbacClusters clusters = new RbacClusters(KafkaConfigTool.justHash(MdsTestUtil.findUnusedPort(), "kafka", List.of()));
        try {
            int port = MdsTestUtil.lookupActualMdsPort(clusters);
            assertNotEquals(0, port);
            new Socket("localhost", port).close();
        } finally {
            clusters.shutdown();
        }
    }
}
