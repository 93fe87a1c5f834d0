/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key and IV taken from static fields,
 * and passes ciphertext around as Base64 text. The cipher adds no padding, so encrypt first
 * space-pads the UTF-8 input to whole 16-byte blocks and decrypt trims those spaces off again.
 * Each call re-initialises the one shared Cipher, so one instance should not serve two threads at
 * once.
 */
package com.lorvavia.musickaraoke.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Read only in the constructor, so a change affects later instances only; getBytes uses the
     * platform default charset, and AES accepts only 16, 24 or 32 key bytes.
     */
    public static String keyString = "KEY_PLACEHOLDER1";
    public static String ivString = "IV_PLACEHOLDER16";

    private final IvParameterSpec iv;
    private final SecretKeySpec keySpec;
    /**
     * Stays null if getInstance fails, and then encrypt and decrypt fail with the exception raised
     * from init.
     */
    private Cipher cipher;

    public AesCipher() {
        iv = new IvParameterSpec(ivString.getBytes());
        keySpec = new SecretKeySpec(keyString.getBytes(),"AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
        }
    }

    public String encrypt(String in) throws Exception {
        // Null or empty input is rejected before the cipher is used.
        if (in == null || in.length() == 0) throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            encrypted = cipher.doFinal(pad(in).getBytes("UTF-8"));
        } catch (Exception ex) {
            // Wraps any cipher failure, including the plaintext in the message.
            throw new Exception("[encrypt] " + ex.getMessage() + " {" + in + "}");
        }
        return Base64.encodeToString(encrypted,Base64.DEFAULT);
    }

    public String decrypt(String in) throws Exception {
        if (in == null || in.length() == 0) throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            decrypted = cipher.doFinal(Base64.decode(in, Base64.DEFAULT));
        } catch (Exception ex) {
            throw new Exception("[decrypt] " + ex.getMessage() + " {" + in + "}");
        }
        // trim strips the pad spaces, along with any leading or trailing whitespace the original
        // text had.
        return new String(decrypted,"UTF-8").trim();
    }

    // Pads with spaces to a multiple of the AES block size in UTF-8 bytes, since the cipher uses
    // no padding
    private static String pad(String in) throws UnsupportedEncodingException {
        int pad = 16;

        // Input already a multiple of 16 still gets a full block: 16 bytes gives p = 16, and 5
        // bytes gives p = 11.
        int p = pad - in.getBytes("UTF-8").length % pad;

        for (int i = 0; i < p; ++i) {
            in += " ";
        }
        return in;
    }
}
