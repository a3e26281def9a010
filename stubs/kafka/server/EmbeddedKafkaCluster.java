// Stand-in for the host's embedded test cluster: the smallest thing that starts, lists and stops
// KafkaServer stand-ins.
package kafka.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmbeddedKafkaCluster {
    private final List<KafkaServer> brokers = new ArrayList<>();

    public void startBroker(Map<String, String> config) {
        KafkaServer broker = new KafkaServer(config);
        broker.startup();
        brokers.add(broker);
    }

    public List<KafkaServer> brokers() {
        return brokers;
    }

    public void shutdown() {
        brokers.forEach(KafkaServer::shutdown);
        brokers.clear();
    }
}
