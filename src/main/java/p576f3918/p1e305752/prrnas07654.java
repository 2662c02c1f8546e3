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
        byte[] sault = "KEY_PLACEHOLDER".getBytes();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Asks for a 256-bit key, so the AES key is 32 bytes.
        KeySpec spec = new PBEKeySpec("KEY_PLACEHOLDER".toCharArray(), sault, 128, 256);
        SecretKey tmp = factory.generateSecret(spec);
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        String algo = "AES/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algo);
        cipher.init(Cipher.DECRYPT_MODE, secret);
        // Decodes with the platform default charset.
        return new String(cipher.doFinal(toByte(encrypted)));
    }
    public static String decryptString(String app) {
        try {
            return decipher(app);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as bad hex or bad padding, yields null.
            return null;
        }
    }
    public static String[] decryptStringArray(String[] app) {
        String[] tmp = new String[app.length];
        for (int i = 0; i < app.length; i++) {
            // A failed element becomes null; the rest still decrypt.
            tmp[i] = decryptString(app[i]);
        }
        return tmp;
    }
    // Parses a hex string into bytes, two characters per byte.
    private static byte[] toByte(String app){
        // An odd-length input drops its last character: "abc" gives one byte.
        int len = app.length() / 2;
        byte[] tmp = new byte[len];
        for (int i = 0; i < len; i++) {
            // Parsing yields 0..255, so byteValue wraps the upper half: "ff" gives 255, stored as
            // -1.
            tmp[i] = Integer.valueOf(app.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return tmp;
    }
}
