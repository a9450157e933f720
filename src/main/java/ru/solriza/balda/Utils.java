/*
 * Provides static helpers for the game. They size board cells and keyboard keys from the display
 * width, keep a capped sorted set of score records, check whether the device has a network
 * connection, and build MD5-based hex identifiers for the device and for player-plus-device pairs.
 * The identifier methods all go through md5.
 */
package ru.solriza.balda;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TreeSet;

public class Utils {
    /**
     * Subtracts the padding from the screen width, splits the rest among fieldSize cells less 4 px
     * each, then rounds down to a multiple of 4. For example, 1080 px wide with padding 32 gives
     * 1048, then 1048/8 = 131, then 131-4 = 127, and 127 - 3 = 124.
     */
    public static int calcItemSize(Activity context, int fieldSize, int padding) {
        Display display = context.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels - padding;
        int itemWidth = width / fieldSize - 4;
        return itemWidth - (itemWidth % 4);
    }

    public static int calcKeySize(Activity context, int lang){
        return (lang == Library.TYPE_RU ? calcItemSize(context, 8, 32) : calcItemSize(context, 8, 32));
    }

    /**
     * Keeps rList at no more than 10 entries. When it is full, the new record replaces the set's
     * last element only if it orders after that element. Otherwise the set is left unchanged and
     * false is returned.
     */
    public static boolean tryAppendRecord(TreeSet<Record> rList, Record record) {
        int maxSize = 10;
        boolean result = false;

        if(rList.size() >= maxSize) {
            Record last = rList.last();
            if(record.compareTo(last) > 0) {
                result = true;
                rList.remove(last);
                rList.add(record);
            } else {
                result = false;
            }
        } else {
            rList.add(record);
            result = true;
        }

        return result;
    }

    public static boolean deleteRecordByName (TreeSet<Record> rList, String name) {
        // Matches are collected first and removed afterwards, because removing from rList while
        // iterating it would fail. The collecting set uses Record's own ordering.
        TreeSet<Record> removeList = new TreeSet<>();
        boolean res = false;

        for (Record rec: rList) {
            if(rec.getPlayer().equals(name)) {
                removeList.add(rec);
                res = true;
            }
        }

        if(res) {
            rList.removeAll(removeList);
        }

        return res;
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so the null check means
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static String getDeviceId(Context ctx) {
        String android_id =
                android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

        // Returns the MD5 of the Secure ANDROID_ID as 32 upper-case hex characters.
        return md5(android_id).toUpperCase(Locale.ENGLISH);
    }

    public static String getPlayerMd5Id(String player, String deviceId) {
        return md5(player + deviceId);
    }

    public static String md5(final String s) {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each byte is masked to 0..255 and left-padded to two hex digits, so byte 0x0A
            // becomes "0a". The result is always 32 lower-case characters.
            for (byte aMessageDigest : messageDigest)
            {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get an empty string.
        return "";
    }
}
