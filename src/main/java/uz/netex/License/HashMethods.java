package uz.netex.License;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashMethods {

    /**
     * Upper-case digits; a lower-case table would change every hash string that callers compare.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the MD5 digest of the text as 32 upper-case hex characters, the form Serial compares
     * against; null for null text.
     */
    public String md5(String text) {
        if (text == null)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // UTF-8 is fixed, so the digest does not depend on the platform's default charset.
            byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
            char[] result = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so the shifted value is masked: 0xAB gives -6 after >> 4 and
                // 10 ('A') after & 15.
                result[i * 2] = HEX[(digest[i] >> 4) & 15];
                result[i * 2 + 1] = HEX[digest[i] & 15];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
