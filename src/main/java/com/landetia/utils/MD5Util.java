package com.landetia.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class MD5Util {

    /**
     * Uses the platform default charset, so the same text can hash differently on other systems.
     */
    public static String encrypt(String data, int radix, boolean upper){
        return encode(data.getBytes(), radix, upper);
    }

    public static String encrypt(byte[] data, int radix, boolean upper){
        return encode(data, radix, upper);
    }

    private static String encode(byte[] data, int radix, boolean upper){
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            LogUtil.e("Not found MD5 encode algorithm ! encode data [s%]", Arrays.toString(data));
        }
        if (md != null){
            // A radix of 16 gives hex. BigInteger drops leading zeros, so they are
            // put back up to the width of a 128-bit digest in that radix (32 characters in hex).
            String signDigest = new BigInteger(1, md.digest(data)).toString(radix);
            int width = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE).toString(radix).length();
            while (signDigest.length() < width) signDigest = "0" + signDigest;
            return (upper) ? signDigest.toUpperCase() : signDigest.toLowerCase();
        }
        LogUtil.e("MessageDigest object is null ! encode data [s%]", Arrays.toString(data));
        // Empty string means the digest could not be computed.
        return "";
    }
}
