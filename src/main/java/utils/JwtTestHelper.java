package utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * Writes the RSA keys that MDS bearer tokens are signed and verified with.
 */
public class JwtTestHelper {

    /**
     * Generates a fresh 2048-bit RSA key pair on each call. The private key is written as PKCS#8
     * PEM ("PRIVATE KEY") to keyPairPem, and the matching public key as X.509 PEM ("PUBLIC KEY")
     * to publicKeyPem. A missing RSA algorithm becomes an IOException.
     */
    public static void writeKeys(Path keyPairPem, Path publicKeyPem) throws IOException {
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException("Failed to generate RSA key pair", e);
        }
        Files.writeString(keyPairPem, pem("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
        Files.writeString(publicKeyPem, pem("PUBLIC KEY", keyPair.getPublic().getEncoded()));
    }

    private static String pem(String type, byte[] der) {
        Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        return "-----BEGIN " + type + "-----\n" + encoder.encodeToString(der) + "\n-----END " + type + "-----\n";
    }
}
