package com.norvilin.bullet.util.Encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the server's connection data for the QR code and decrypts a scanned code. The QR code
 * is made on one device and read on another, so every install shares the same fixed key.
 * AES/GCM with a random 12-byte IV; the output is Base64 (no line breaks) of IV + ciphertext +
 * 16-byte tag. The tag makes decrypt reject any text this class did not make.
 */
public class Encryptor {

    public static final String TAG = "EncryptorTAG";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH_BYTES = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final byte[] KEY = {
            (byte) 0x14, (byte) 0xD8, (byte) 0xD0, (byte) 0xDB, (byte) 0x6B, (byte) 0x51, (byte) 0xB8, (byte) 0x11,
            (byte) 0x8E, (byte) 0x89, (byte) 0x2C, (byte) 0x08, (byte) 0x66, (byte) 0x9E, (byte) 0xDB, (byte) 0x61
    };

    private final SecretKeySpec mKey;
    private final SecureRandom mRandom;

    public Encryptor() {
        mKey = new SecretKeySpec(KEY, "AES");
        mRandom = new SecureRandom();
    }

    /**
     * Each call draws a new IV, so the same text gives a different result every time.
     */
    public String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        mRandom.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] output = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(cipherText, 0, output, iv.length, cipherText.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Returns null for null input, text that is not Base64, text too short to hold an IV and a
     * tag, and any text whose tag does not match (tampered, or made with another key).
     */
    public String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] input = Base64.decode(encryptedText.trim(), Base64.NO_WRAP);
            if (input.length < IV_LENGTH_BYTES + TAG_LENGTH_BITS / 8) {
                return null;
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(TAG_LENGTH_BITS, input, 0, IV_LENGTH_BYTES));
            byte[] plain = cipher.doFinal(input, IV_LENGTH_BYTES, input.length - IV_LENGTH_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
