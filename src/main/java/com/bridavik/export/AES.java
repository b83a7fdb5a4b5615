package com.bridavik.export;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for the export file: AES/CBC with PKCS5 padding. The key's bytes (16, 24 or 32) are the
 * AES key, and their first 16 bytes the IV, so the same key always decrypts what it encrypted.
 */
public class AES {

    public static Cipher encFileByKey(String key) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key);
    }

    public static Cipher decFileByKey(String key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        return cipher;
    }
}
