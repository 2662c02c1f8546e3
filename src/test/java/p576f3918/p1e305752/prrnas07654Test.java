/*
 * Checks prrnas07654's string decryption against a local encrypter. The encrypter derives a
 * 256-bit key with PBKDF2-HMAC-SHA1 over 128 iterations, encrypts with AES/ECB and writes hex. The
 * tests expect a round trip, and null for each bad input.
 */
package p576f3918.p1e305752;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class prrnas07654Test {

    /** Encrypts the way the decrypter expects: PBKDF2 key, AES/ECB, hex. */
    private static String encrypt(String text) throws Exception {
        // The same string serves as password and salt; 128 is the iteration count and 256 the key
        // length in bits.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                "KEY_PLACEHOLDER".toCharArray(), "KEY_PLACEHOLDER".getBytes(), 128, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes())) {
            // Two lowercase hex digits per byte, so one 16-byte block becomes 32 characters; %02x
            // keeps the leading zero, e.g. 0x0a gives 0a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void decryptsWhatWasEncryptedWithTheSameKey() throws Exception {
        assertEquals("http://example.com:8080", prrnas07654.decryptString(encrypt("http://example.com:8080")));
    }

    @Test
    public void badInputGivesNullAndTheArrayKeepsGoing() throws Exception {
        // zz is not hex, so nothing can be decrypted and the result must be null.
        assertNull(prrnas07654.decryptString("zz"));
        // 00ff decodes to two bytes, not a whole 16-byte AES block, so only that entry is null
        // while its neighbours still decrypt.
        assertArrayEquals(new String[]{"a", null, "b"},
                prrnas07654.decryptStringArray(new String[]{encrypt("a"), "00ff", encrypt("b")}));
    }
}
