package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.security.test.utils.RbacClusters;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class KafkaConfigToolTest {

    @AfterEach
    public void releaseDefaultPort() {
        MdsTestUtil.releasePort(8090);
    }

    private static List<String> lines(String path) throws Exception {
        return Files.readAllLines(Path.of(path));
    }

    @Test
    public void noAuthListensOnDefaultPortWithoutAuthentication() {
        RbacClusters.Config config = KafkaConfigTool.noAuth("kafka");
        Map<String, String> overrides = config.metadataBrokerOverrides;
        assertEquals("User:kafka;User:ANONYMOUS", overrides.get("super.users"));
        assertEquals("NONE", overrides.get("confluent.metadata.server.authentication.method"));
        assertEquals("http://0.0.0.0:8090", overrides.get("confluent.metadata.server.listeners"));
        assertEquals("http://localhost:8090", overrides.get("confluent.metadata.server.advertised.listeners"));
        assertEquals("mds", config.brokerUser);
        assertEquals(Collections.emptyList(), config.userNames);
    }

    @Test
    public void justLDAPNamesTheLdapServerAndUsers() {
        RbacClusters.Config config = KafkaConfigTool.justLDAP(8389, "kafka", List.of("alice"));
        Map<String, String> overrides = config.metadataBrokerOverrides;
        assertEquals("BASIC", overrides.get("confluent.metadata.server.authentication.method"));
        assertEquals("ldap://localhost:8389/dc=example,dc=com", overrides.get("ldap.java.naming.provider.url"));
        assertEquals("http://0.0.0.0:8090", overrides.get("confluent.metadata.server.listeners"));
        assertEquals("User:kafka", overrides.get("super.users"));
        assertEquals("kafka", config.brokerUser);
        assertEquals(List.of("alice"), config.userNames);
    }

    @Test
    public void justHashWritesEveryUserToTheLoginFile() throws Exception {
        RbacClusters.Config config = KafkaConfigTool.justHash("kafka", "alice");
        Map<String, String> overrides = config.metadataBrokerOverrides;
        assertEquals("FILE", overrides.get("confluent.metadata.server.user.store"));
        assertEquals(List.of("kafka: kafka", "alice: alice"),
                     lines(overrides.get("confluent.metadata.server.user.store.file.path")));
        assertEquals(Collections.emptyList(), config.userNames);
    }

    @Test
    public void tokenPresetsSetBearerAndBothKeyFiles() throws Exception {
        RbacClusters.Config ldap = KafkaConfigTool.ldapWithTokens(8389, "kafka");
        MdsTestUtil.releasePort(8090);
        RbacClusters.Config hash = KafkaConfigTool.hashWithTokens("kafka");
        for (RbacClusters.Config config : List.of(ldap, hash)) {
            Map<String, String> overrides = config.metadataBrokerOverrides;
            assertEquals("BEARER", overrides.get("confluent.metadata.server.authentication.method"));
            assertTrue(lines(overrides.get("confluent.metadata.server.token.key.path")).contains("-----BEGIN PRIVATE KEY-----"));
            assertTrue(lines(config.tokenPublicKeyPath).contains("-----BEGIN PUBLIC KEY-----"));
        }
        assertEquals(List.of("hashUser: hashPassword"),
                     lines(hash.metadataBrokerOverrides.get("confluent.metadata.server.user.store.file.path")));
    }

    @Test
    public void minimizeBackgroundServicesReplacesEarlierValues() {
        RbacClusters.Config config = new RbacClusters.Config();
        config.overrideMetadataBrokerConfig("confluent.security.event.logger.enable", "true");
        KafkaConfigTool.minimizeBackgroundServices(config);
        assertEquals("false", config.metadataBrokerOverrides.get("confluent.security.event.logger.enable"));
        assertEquals("false", config.metadataBrokerOverrides.get("confluent.telemetry.events.enable"));
    }

    @Test
    public void createHashLoginPropFileWritesPairs() throws Exception {
        File pairs = KafkaConfigTool.createHashLoginPropFile(List.of("u", "p", "v", "q"));
        assertEquals(List.of("u: p", "v: q"), lines(pairs.getPath()));
        assertEquals(0, KafkaConfigTool.createHashLoginPropFile(List.of()).length());
        assertThrows(NoSuchElementException.class, () -> KafkaConfigTool.createHashLoginPropFile(List.of("u")));
    }

    private static byte[] pemBody(String path) throws Exception {
        return Base64.getMimeDecoder().decode(Files.readString(Path.of(path)).replaceAll("-----[A-Z ]+-----", ""));
    }

    @Test
    public void createTokenPemFilesWritesAMatchingKeyPair() throws Exception {
        KafkaConfigTool.TokenPemFiles files = KafkaConfigTool.createTokenPemFiles();
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pemBody(files.tokenKeyPair)));
        PublicKey publicKey = rsa.generatePublic(new X509EncodedKeySpec(pemBody(files.tokenPublicKey)));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update("token".getBytes());
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update("token".getBytes());
        assertTrue(verifier.verify(signature));
    }
}
