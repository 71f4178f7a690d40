package com.landetia.utils;

/**
 * String checks and splitting.
 */
public class StringUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean phone(String phone) {
        // The whole string must match. For example, "12345678901" passes, but "+12345678901" and
        // "1234567890" fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * The parts of str between the separators (the separator is taken literally).
     */
    public static String[] splitStr(String str, String separator) {
        // Trailing empty parts are dropped, so "a|b|" split by "|" gives ["a", "b"]. A null str
        // throws.
        return str.split(java.util.regex.Pattern.quote(separator));
    }

    /**
     * Whether the file is one the app uploads: an existing document (doc, docx, pdf, ppt, pptx, xls,
     * xlsx) or text file (txt).
     */
    public static boolean filterFile(java.io.File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        // Lower-cased with ROOT, so "A.PDF" matches in any locale.
        String name = file.getName().toLowerCase(java.util.Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "x.tar.pdf" gives "pdf". A name with no dot
        // gives "", which never matches.
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        return java.util.Arrays.asList("doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "txt").contains(ext);
    }

    /**
     * n spaces (none when n < 1).
     */
    public static String appendSpace(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
