/*
 * Decodes bundled data by Base64-decoding it and XORing it with a key read from a raw resource.
 * init loads that key from the raw click resource into the static field. decodeToString then
 * decodes, XORs, keeps the first half of the bytes and reads them as UTF-8. init must run before
 * decodeToString, or the default key is used. readSound returns another raw resource's bytes.
 */
package com.lorvavia.musickaraoke.utils;

import android.content.Context;
import android.util.Base64;

import com.lorvavia.musickaraoke.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class XorResource {

    public static String key = "00000-1";

    public static void init(Context context) {
        // If reading fails, key becomes null and later xor calls throw NullPointerException.
        key = readClickKey(context);
    }

    public static String decodeToString(byte[] resource){

        byte[] utf16Data = xor(Base64.decode(resource,0), key);
        // Keeps only the first half of the XORed bytes: 10 bytes give 5, and the rest are dropped.
        byte[] utf8Data = new byte[utf16Data.length / 2];

        for (int i = 0; i < utf8Data.length; i++){
            utf8Data[i] = utf16Data[i];
        }

        String jsonString = null;

        try {
            jsonString = new String(utf8Data,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null only if UTF-8 is unsupported.
        return jsonString;
    }

    public static byte[] xor(byte[] input, String key){

        byte [] output = new byte[input.length];
        // Key bytes come from the platform default charset.
        byte[] keyInUtf8 = key.getBytes();

        int inputLength = input.length;
        int keyLength = key.getBytes().length;

        // The starting key index depends on the input length: 10 input bytes with a 7-byte key
        // start at index 3, using key bytes 3, 4, 5, 6, 0 and onward; an empty key throws
        // ArithmeticException here.
        int k = inputLength % keyLength;
        for (int i = 0; i < input.length; i++){
            output[i] = (byte)(input[i] ^ keyInUtf8[k++]);
            if (k >= keyLength) k = 0;
        }

        return output;
    }

    public static byte[] readSound(Context context){
        byte[] data = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(R.raw.sound);
            // The buffer size comes from available(), and a single read call fills it.
            int size = is.available();

            data = new byte[size];
            is.read(data);

            return data;
        } catch (Exception e) {
        }
        return null;
    }

    public static String readClickKey(Context context) {
        byte[] data = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(R.raw.click);
            int size = is.available();

            data = new byte[size];
            is.read(data);

            return toUtf8(data);

        } catch (Exception e) {
        }
        // Any exception while reading makes the result null.
        return null;
    }

    private static String toUtf8(byte[] data){
        // Returned only if UTF-8 decoding is unsupported.
        String output = "1";
        try {
            output = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }
}
