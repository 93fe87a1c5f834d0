/*
 * Makes AesCipher output fit in URLs. encrypt strips newlines and swaps + and / for - and _, and
 * decrypt reverses that swap before decrypting; any = padding is left in place.
 */
package com.lorvavia.musickaraoke.utils;

import java.io.UnsupportedEncodingException;

public class UrlSafeAes {

    public static String encrypt(String param) throws Exception, UnsupportedEncodingException {
        AesCipher aesCipher = new AesCipher();
        String base64Data = aesCipher.encrypt(param);
        // Base64.DEFAULT inserts line breaks, which are removed here.
        String urlSafeData = base64Data.replace("\n", "").replace('+', '-').replace('/', '_');

        return urlSafeData;
    }

    public static String decrypt(String param) throws Exception {

        AesCipher aesCipher = new AesCipher();
        String urlUnsafeData = param.replace('-', '+').replace('_', '/');

        return aesCipher.decrypt(urlUnsafeData);
    }
}
