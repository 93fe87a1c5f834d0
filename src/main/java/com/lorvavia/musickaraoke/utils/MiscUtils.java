/*
 * Stateless static helpers that parse and format times, produce MD5 hex digests, open an app's
 * store page and apply a repeating-key XOR to a file.
 */
package com.lorvavia.musickaraoke.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

public class MiscUtils {

    /**
     *
     * @param time minute:second
     * @return time in second
     */
    public static int parseMinutesSeconds(String time){
        // Expects "m:s", so "3:25" gives 3*60+25 = 205; a string with no colon throws
        // ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and any third
        // field is ignored.
        String[] t = time.split(":");
        return (int) Long.parseLong(t[0]) * 60 + (int)Long.parseLong(t[1]);
    }

    public static String formatDate(long millis) {
        // Formats in the device's default time zone as year-month-day-hour-minute joined by
        // hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        return sdf.format(millis);
    }

    public final static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the bytes from the platform default charset, so non-ASCII text hashes under
            // that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps negative bytes to 0-255, and zero-filling keeps two
                // characters per byte (0x0A becomes "0a"), so the result has 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    public static void openMarket(Context context, String packageName) {
        try {
            // Tries the market: scheme first so an installed store app can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback when nothing handles market links opens the web page instead; this
            // intent does not get FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
        }
    }

    /**
     * Running it again with the same key restores the input, because XOR undoes itself.
     */
    public static void xorFile(File in, File out, String key) {
        try {
            InputStream is = new FileInputStream(in);
            OutputStream os = new FileOutputStream(out);

            byte[] b = new byte[1024];
            byte[] d = new byte[1024];

            byte[] keyb = key.getBytes();
            int c;
            while ((c = is.read(b)) > 0) {
                for (int i = 0; i < d.length; i++) {
                    // The key position restarts for each chunk, so the byte at file offset n uses
                    // key byte (n mod 1024) mod key length; only the first c bytes of d are
                    // written.
                    d[i] = (byte) (b[i] ^ keyb[i % keyb.length]);
                }
                os.write(d , 0, c);
            }
            is.close();
            os.close();

        } catch (FileNotFoundException e) {
            // Errors are printed and swallowed, so the caller gets no failure signal.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
