/*
 * Decrypts hex-encoded AES/CBC/PKCS5 ciphertext into a UTF-8 string, using the leading cipher
 * block as the IV, with hexToBytes doing the hex conversion. A failure returns null and stores the
 * exception text in the static lastError.
 */
package net.ixroro;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Text of the most recent exception from decrypt. It is static, so every caller shares it, and
     * a later success leaves the old text in place.
     */
    public static String lastError;

    // The first cipher block of the input holds the IV.
    public static String decrypt(String encryptedHex, String key) {
        String result = null;
        byte[] keyBytes;
        byte[] encrypted;

        try {
            // The key bytes use the platform default charset. Their length must be a valid AES key
            // size (16, 24 or 32 bytes), or cipher.init throws.
            keyBytes = key.getBytes();
            encrypted = hexToBytes(encryptedHex);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The AES block size is 16, so the first 16 bytes become the IV and the rest is
            // ciphertext. For example, 64 input bytes give 48 data bytes. An input shorter than 16
            // bytes throws in arraycopy and returns null.
            int keySize = cipher.getBlockSize();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            byte[] iv = new byte[keySize];
            System.arraycopy(encrypted, 0, iv, 0, keySize);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            byte[] data = new byte[encrypted.length - keySize];
            System.arraycopy(encrypted, keySize, data, 0, data.length);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(data);

            result = new String(decrypted, "UTF-8");

        } catch (Exception e) {
            lastError = e.toString();
        }
        return result;
    }

    public static byte[] hexToBytes(String hex) {
        int n = hex.length() / 2;
        byte[] result = new byte[n];
        // Two hex digits make each byte, so an odd-length string drops its last digit. For
        // example, "0aff" gives n=2 and the bytes 10 and -1, because 255 narrows to -1.
        for (int i = 0, j = 0; i < n; j += 2) {
            String byteStr = hex.substring(j, j + 2);
            int value = Integer.valueOf(byteStr, 16).byteValue();
            result[i++] = (byte) value;
        }
        return result;
    }
}
