/*
 * Builds RbacClusters.Config objects for tests that run a metadata broker whose HTTP metadata
 * server uses no authentication, LDAP basic login, a file-backed user store, or bearer tokens over
 * LDAP or that file store. Each builder fills a map of broker properties, including a listener
 * port string obtained through MdsTestUtil.acquirePort, and copies them onto a new Config through
 * applyProperties. The file-store and token variants first write temporary files with
 * createHashLoginPropFile and createTokenPemFiles and put their paths into the map. The token
 * variants then pass the public key path to withTokenLogin. The public overloads only fill in
 * default ports and user lists before delegating.
 */
package utils;

import io.confluent.security.test.utils.RbacClusters;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;

public class KafkaConfigTool {


    /**
     * Builds an RbacClusters.Config with the metadata server enabled and no authentication.
     */
    public static RbacClusters.Config noAuth() {
        return noAuth("mds");
    }

    public static RbacClusters.Config noAuth(String brokerUser) {
        Map<String, String> props = new HashMap<>();
        // super.users holds two principals separated by a semicolon, the broker user and
        // ANONYMOUS, so noAuth() yields "User:mds;User:ANONYMOUS".
        props.put("super.users", "User:" + brokerUser +  ";User:ANONYMOUS");
        // Start mds, our broker, server up one is enough
        String portToUse = MdsTestUtil.acquirePort(8090);
        // The bind address and the advertised address share the one acquired port, so clients are
        // told the port the server listens on.
        props.put("confluent.metadata.server.listeners",MdsTestUtil.DEFAULT_HTTP_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.advertised.listeners", MdsTestUtil.DEFAULT_HTTP_ADVERTISED_HOST + ":" + portToUse);
        // need replication for >1 broker
        props.put("confluent.security.event.logger.exporter.kafka.topic.replicas", "1");
        props.put("confluent.metadata.server.authentication.method", "NONE");
        RbacClusters.Config config =  new RbacClusters.Config().users("mds", Collections.emptyList());
        // The overrides go onto the Config after it is created, and the Config is returned only
        // once they are all set.
        applyProperties(props, config);
        return config;
    }

    /**
     * Builds an RbacClusters.Config with the metadata server enabled and LDAP basic authentication.
     */
    public static RbacClusters.Config justLDAP(int ldapPort, String brokerUser) {
         return justLDAP(ldapPort, brokerUser, Collections.emptyList());
    }

    public static RbacClusters.Config justLDAP(int ldapPort, int mdsPort, String brokerUser) {
        return justLDAP(ldapPort, mdsPort, brokerUser, Collections.emptyList());
    }

    /**
     * Defaults the metadata server port to 8090.
     */
    public static RbacClusters.Config justLDAP(int ldapPort, String brokerUser, List<String> userNames) {
         return justLDAP(ldapPort, 8090, brokerUser, userNames);
    }

    /**
     * Unlike justHash, the extra user names go to Config.users together with brokerUser, and no
     * user store file is written.
     */
    private static RbacClusters.Config justLDAP(int ldapPort, int mdsPort, String brokerUser, List<String> userNames) {
        Map<String, String> props = new HashMap<>();
        props.put("super.users", "User:" + brokerUser);
        // Start mds, our broker, server up one is enough
        String portToUse = MdsTestUtil.acquirePort(mdsPort);
        props.put("confluent.metadata.server.listeners",MdsTestUtil.DEFAULT_HTTP_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.advertised.listeners", MdsTestUtil.DEFAULT_HTTP_ADVERTISED_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.authentication.method", "BASIC");
        // ldapPort is built into the provider URL, so the LDAP server used by the test must listen
        // on that port.
        props.put("ldap.java.naming.provider.url", "ldap://localhost:"+ ldapPort + "/dc=example,dc=com");
        // Sets a 50 ms interval between LDAP refreshes.
        props.put("ldap.refresh.interval.ms", "50");
        props.put("ldap.java.naming.security.principal", "uid=admin,ou=system");
        props.put("ldap.java.naming.security.credentials", "secret");
        props.put("ldap.java.naming.security.authentication", "simple");
        props.put("ldap.group.name.attribute", "cn");
        // The capture group takes the uid out of a member DN, e.g.
        // "uid=u1,ou=users,dc=example,dc=com" yields "u1".
        props.put("ldap.group.member.attribute.pattern", "uid=(.*),ou=users,dc=example,dc=com");
        // need replication for >1 broker
        props.put("confluent.security.event.logger.exporter.kafka.topic.replicas", "1");
        RbacClusters.Config config = new RbacClusters.Config().users(brokerUser, userNames);
        applyProperties(props, config);
        return config;
    }

    public static RbacClusters.Config justHash(String brokerUser) {
        return justHash(8090, brokerUser, Collections.emptyList());
    }

    /**
     * Varargs form: justHash("b", "u1", "u2") delegates with port 8090 and the list [u1, u2].
     */
    public static RbacClusters.Config justHash(String brokerUser, String ...otherUsers) {

        return justHash(8090, brokerUser, Arrays.asList(otherUsers));
    }

    public static RbacClusters.Config justHash(String brokerUser, List<String> otherUsers) {

        return justHash(8090, brokerUser, otherUsers);
    }


    public static RbacClusters.Config justHash(int mdsPort, String brokerUser, List<String> otherUsers) {
        Map<String, String> props = new HashMap<>();
        props.put("super.users", "User:" + brokerUser);
        // Start mds, our broker, server up one is enough
        String portToUse = MdsTestUtil.acquirePort(mdsPort);
        props.put("confluent.metadata.server.listeners",MdsTestUtil.DEFAULT_HTTP_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.advertised.listeners", MdsTestUtil.DEFAULT_HTTP_ADVERTISED_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.authentication.method", "BASIC");
        props.put("confluent.metadata.server.user.store", "FILE");
        // need replication for >1 broker
        props.put("confluent.security.event.logger.exporter.kafka.topic.replicas", "1");
        // Builds the alternating user, password list that createHashLoginPropFile reads; each name
        // is added twice, so its password is the name itself, e.g. broker "b" with others [u1]
        // gives [b, b, u1, u1] and the file lines "b: b" and "u1: u1".
        List<String> usersAndPasswords = new ArrayList<>();
        usersAndPasswords.add(brokerUser);
        usersAndPasswords.add(brokerUser);
        otherUsers.forEach(user -> { usersAndPasswords.add(user); usersAndPasswords.add(user);});
        File hashPropsFile = createHashLoginPropFile(usersAndPasswords);
        props.put("confluent.metadata.server.user.store.file.path", hashPropsFile.getPath());
        // The other users live only in the user store file; Config.users receives brokerUser and
        // an empty list.
        RbacClusters.Config config = new RbacClusters.Config().users(brokerUser, Collections.emptyList());
        applyProperties(props, config);
        return config;
    }

    /**
     * Defaults the LDAP port to 8389; this family always requests metadata server port 8090.
     */
    public static RbacClusters.Config ldapWithTokens(String brokerUser) {
        return ldapWithTokens(8389, brokerUser);
    }

    public static RbacClusters.Config ldapWithTokens(int ldapPort, String brokerUser) {
        Map<String, String> props = new HashMap<>();
        props.put("super.users", "User:" + brokerUser);
        // Start mds, our broker, server up one is enough
        String portToUse = MdsTestUtil.acquirePort(8090);
        props.put("confluent.metadata.server.listeners",MdsTestUtil.DEFAULT_HTTP_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.advertised.listeners", MdsTestUtil.DEFAULT_HTTP_ADVERTISED_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.authentication.method", "BEARER");
        props.put("ldap.java.naming.provider.url", "ldap://localhost:"+ ldapPort + "/dc=example,dc=com");
        props.put("ldap.refresh.interval.ms", "50");
        props.put("ldap.java.naming.security.principal", "uid=admin,ou=system");
        props.put("ldap.java.naming.security.credentials", "secret");
        props.put("ldap.java.naming.security.authentication", "simple");
        props.put("ldap.group.name.attribute", "cn");
        props.put("ldap.group.member.attribute.pattern", "uid=(.*),ou=users,dc=example,dc=com");

        // Both PEM files are written here; the key pair path goes into the broker properties,
        // while the public key path is held for withTokenLogin after the overrides.
        TokenPemFiles pemFiles = createTokenPemFiles();
        props.put("confluent.metadata.server.token.key.path", pemFiles.tokenKeyPair);
        // need replication for >1 broker
        props.put("confluent.security.event.logger.exporter.kafka.topic.replicas", "1");
        RbacClusters.Config config = new RbacClusters.Config().users(brokerUser, Collections.emptyList());
        applyProperties(props, config);
        // We will need at least the public key
        config.withTokenLogin(pemFiles.tokenPublicKey);
        return config;
    }

    /**
     * These are public and non-final, so a test can reassign them before calling the overloads
     * that use them as the default pair.
     */
    public static String DEFAULT_HASH_USER = "hashUser";
    public static String DEFAULT_HASH_PASSWORD = "hashPassword";
    public static RbacClusters.Config hashWithTokens(String brokerUser) {

        // The default list is one pair, so the user store file holds the single line "hashUser:
        // hashPassword"; brokerUser is not added to it.
        return hashWithTokens(brokerUser, Arrays.asList(DEFAULT_HASH_USER, DEFAULT_HASH_PASSWORD));
    }

    public static RbacClusters.Config hashWithTokens(String brokerUser, int mdsPort) {

        return hashWithTokens(brokerUser, Arrays.asList(DEFAULT_HASH_USER, DEFAULT_HASH_PASSWORD), mdsPort);
    }

    public static RbacClusters.Config hashWithTokens(String brokerUser, List<String> usersAndPasswords) {
        return hashWithTokens(brokerUser, usersAndPasswords, 8090);
    }

    /**
     * usersAndPasswords must alternate user and password as createHashLoginPropFile reads it;
     * unlike justHash, brokerUser is placed in super.users but not written to the file.
     */
    public static RbacClusters.Config hashWithTokens(String brokerUser, List<String> usersAndPasswords, int mdsPort) {
        Map<String, String> props = new HashMap<>();
        props.put("super.users", "User:" + brokerUser);
        // Start mds, our broker, server up one is enough
        String portToUse = MdsTestUtil.acquirePort(mdsPort);
        props.put("confluent.metadata.server.listeners",MdsTestUtil.DEFAULT_HTTP_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.advertised.listeners", MdsTestUtil.DEFAULT_HTTP_ADVERTISED_HOST + ":" + portToUse);
        props.put("confluent.metadata.server.authentication.method", "BEARER");
        props.put("confluent.metadata.server.user.store", "FILE");
        File hashPropsFile = createHashLoginPropFile(usersAndPasswords);
        props.put("confluent.metadata.server.user.store.file.path", hashPropsFile.getPath());
        TokenPemFiles pemFiles = createTokenPemFiles();
        props.put("confluent.metadata.server.token.key.path", pemFiles.tokenKeyPair);

        // need replication for >1 broker
        props.put("confluent.security.event.logger.exporter.kafka.topic.replicas", "1");
        RbacClusters.Config config = new RbacClusters.Config().users(brokerUser, Collections.emptyList());
        applyProperties(props, config);
        // We will need at least the public key
        config.withTokenLogin(pemFiles.tokenPublicKey);
        return config;
    }


    /**
     * Each map entry becomes one overrideMetadataBrokerConfig call; HashMap iteration order is
     * unspecified, which does not matter here because every key is distinct.
     */
    private static void applyProperties(Map<String, String> props, RbacClusters.Config config) {
        for (Map.Entry<String, String> entry:
        props.entrySet()) {
            config.overrideMetadataBrokerConfig(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes one "user: password" line per pair from a list read as user, password, user,
     * password; an empty list gives an empty file, and an odd-length list makes the last
     * iter.next() throw NoSuchElementException after the earlier lines are printed.
     */
    public static File createHashLoginPropFile(List<String>  usersAndPasswords) {

        try {
            // createTempFile adds a generated part to the name so concurrent calls get distinct
            // files; deleteOnExit removes the file when the JVM exits normally.
            File propFile = File.createTempFile("integTest-hashLoginService-", ".properties");
            propFile.deleteOnExit();
            // createTempFile has already made the file, and TRUNCATE_EXISTING makes writing start
            // from an empty file.
            OutputStream os = Files.newOutputStream(propFile.toPath(),
                                                    StandardOpenOption.CREATE,
                                                    StandardOpenOption.TRUNCATE_EXISTING);
            PrintStream printStream = new PrintStream(os);
            // The list alternates user, password
            Iterator<String> iter = usersAndPasswords.iterator();
            while (iter.hasNext()) {
                String user = iter.next();
                String pass = iter.next();
                printStream.println(user + ": " + pass);
            }
            // Closing the PrintStream flushes it and closes the underlying stream, so the file is
            // complete before its path is returned.
            printStream.close();
            return propFile;
        } catch (IOException e) {
            // Wraps the checked IOException so the config builders need no throws clause.
            throw new RuntimeException("Failed to create HashLogin property file", e);
        }
    }

    /**
     * Call on an already built Config to set the security event logger and telemetry events to
     * disabled on the metadata broker.
     */
    public static void minimizeBackgroundServices(RbacClusters.Config config) {
        config.overrideMetadataBrokerConfig("confluent.security.event.logger.enable", "false");
        config.overrideMetadataBrokerConfig("confluent.telemetry.events.enable", "false");
    }

    /**
     * Holds the two PEM paths as strings, ready to go into broker properties or withTokenLogin.
     */
    public static class TokenPemFiles {
        public final String tokenKeyPair;
        public final String tokenPublicKey;

        public TokenPemFiles(String tokenKeyPair, String tokenPublicKey) {
            this.tokenPublicKey = tokenPublicKey;
            this.tokenKeyPair = tokenKeyPair;
        }
    }


    /**
     * Creates two empty temporary PEM files and passes their paths to JwtTestHelper.writeKeys, key
     * pair first and public key second; TokenPemFiles takes them in that same order.
     */
    public static TokenPemFiles createTokenPemFiles() {
        try {

            File publicPem = File.createTempFile("integTest-token-public", ".pem");
            publicPem.deleteOnExit();
            File keyPairPem = File.createTempFile("integTest-token-keypair", ".pem");
            keyPairPem.deleteOnExit();
            JwtTestHelper.writeKeys(keyPairPem.toPath(), publicPem.toPath());
            return new TokenPemFiles(keyPairPem.getPath(), publicPem.getPath());
        } catch (IOException e) {
            // Failure surfaces as Kafka's ConfigException, unlike the RuntimeException thrown by
            // createHashLoginPropFile.
            throw new ConfigException("Failed to generate required pem file", e);
        }
    }

}
