package com.landetia;

/**
 * Switches of the landetia helpers.
 */
public class DNJUtil {

    /**
     * Gates every toast of ToastUtil: the app's messages show only while it is true.
     */
    public static boolean debug = true;
}
