package io.confluent.security.test.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kafka.server.EmbeddedKafkaCluster;

/**
 * The cluster harness for RBAC tests. Starting it starts the metadata cluster: one broker that
 * runs with the metadata broker overrides of its Config.
 */
public class RbacClusters {
    public final EmbeddedKafkaCluster metadataCluster;

    public RbacClusters(Config config) {
        metadataCluster = new EmbeddedKafkaCluster();
        metadataCluster.startBroker(config.metadataBrokerOverrides);
    }

    /**
     * Stops every broker of the metadata cluster.
     */
    public void shutdown() {
        metadataCluster.shutdown();
    }

    /**
     * What a cluster is to be started with. Everything it is given stays readable in its fields.
     */
    public static class Config {
        public String brokerUser;
        public List<String> userNames;
        public String tokenPublicKeyPath;
        public final Map<String, String> metadataBrokerOverrides = new HashMap<>();

        public Config users(String brokerUser, List<String> userNames) {
            this.brokerUser = brokerUser;
            this.userNames = userNames;
            return this;
        }

        /**
         * A later value replaces an earlier one of the same name.
         */
        public void overrideMetadataBrokerConfig(String name, String value) {
            metadataBrokerOverrides.put(name, value);
        }

        /**
         * Clients log in with bearer tokens checked against the public key PEM file at this path.
         */
        public void withTokenLogin(String publicKeyPath) {
            this.tokenPublicKeyPath = publicKeyPath;
        }
    }
}
