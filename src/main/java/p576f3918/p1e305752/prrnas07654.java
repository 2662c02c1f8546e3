/*
 * Turns hex-encoded AES ciphertext back into text using a key derived from a fixed password and
 * salt; decryptString converts any failure from decipher into null, and decryptStringArray applies
 * decryptString to each element.
 */
package p576f3918.p1e305752;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class prrnas07654 {
    // Derives an AES key via PBKDF2 and decrypts the hex-encoded input.
    public static String decipher(String encrypted) throws Exception{
        byte[] salt = "KEY_PLACEHOLDER".getBytes();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // 128 PBKDF2 iterations with a 256-bit output length, giving an AES-256 key.
        KeySpec spec = new PBEKeySpec("KEY_PLACEHOLDER".toCharArray(), salt, 128, 256);
        SecretKey tmp = factory.generateSecret(spec);
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        return new String(cipher.doFinal(toByte(encrypted)));
    }
    public static String decryptString(String encrypted) {
        try {
            return decipher(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are reported only by the printed stack trace and a null result, so callers
            // must check for null.
            return null;
        }
    }
    public static String[] decryptStringArray(String[] encrypted) {
        // A failing element becomes null without stopping the others.
        String[] decrypted = new String[encrypted.length];
        for (int i = 0; i < encrypted.length; i++) {
            decrypted[i] = decryptString(encrypted[i]);
        }
        return decrypted;
    }
    // Parses a hex string into bytes, two characters per byte.
    private static byte[] toByte(String hex){
        // Integer division drops an odd trailing character, so "abc" yields one byte.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // byteValue keeps the low eight bits, so "ff" parses to 255 and is stored as -1.
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }
}
