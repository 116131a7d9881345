/*
 * Checks the decrypt tool's main entry, which takes a Base64 ciphertext, an encoded key and an
 * output path. The first test runs text through AESGCMEncrypt and reads the decrypted file back.
 * The second passes a key that does not belong to the data and expects main to return without
 * throwing and without creating the file.
 */
package com.zallador.installer.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AESGCMEncrypt encrypt = new AESGCMEncrypt();

    /**
     * Only the ciphered bytes are Base64-encoded here; the key is passed separately in its own
     * encoded form.
     */
    private String encryptedText(AESGCMEncrypt.DataWrapper data) {
        return Base64.getEncoder().encodeToString(data.getCipheredData());
    }

    @Test
    public void decryptsWhatAesGcmEncryptWroteIntoTheFile() throws Exception {
        AESGCMEncrypt.DataWrapper data = encrypt.encryptDataWithPrefixIV("s3cret Password!".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "plain.txt");

        Main.main(new String[] { encryptedText(data), data.getEncodedKey(), out.getPath() });

        assertEquals("s3cret Password!", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongKeyLeavesNoFile() throws Exception {
        AESGCMEncrypt.DataWrapper data = encrypt.encryptDataWithPrefixIV("s3cret".getBytes(StandardCharsets.UTF_8));
        // This key comes from a separate encryption of one byte, so it is unrelated to data and
        // GCM authentication must fail.
        String otherKey = encrypt.encryptDataWithPrefixIV(new byte[1]).getEncodedKey();
        File out = new File(tmp.getRoot(), "plain.txt");

        Main.main(new String[] { encryptedText(data), otherKey, out.getPath() });

        assertFalse(out.exists());
    }
}
