package example;

import io.confluent.security.test.utils.RbacClusters;

import java.util.Arrays;

import utils.KafkaConfigTool;
import utils.MdsTestUtil;

/**
 * Starts a cluster whose MDS authenticates "kafka" and the users named in the arguments against a
 * login file, prints the port the MDS really bound, and shuts the cluster down.
 */
public class Example {
    public static void main(String[] args) throws InterruptedException {
        RbacClusters.Config config = KafkaConfigTool.justHash(MdsTestUtil.findUnusedPort(), "kafka", Arrays.asList(args));
        RbacClusters clusters = new RbacClusters(config);
        try {
            System.out.println("MDS port: " + MdsTestUtil.lookupActualMdsPort(clusters));
        } finally {
            clusters.shutdown();
        }
    }
}
