/*
 * Case-insensitive find, contains and replace helpers that test each start position with
 * regionMatches. Null inputs or an empty text give -1, false, or the text unchanged.
 */
package com.calretor.plus.gaea.inf.util;

public class StrUtil {

    /**
     * 查找字符串位置 不区分大小写
     * @param text
     * @param search
     * @return
     */
    public static int indexOfIgnoreCase(String text,String search) {
        if (text == null || search == null || "".equals(text)) {
            return -1;
        }
        if (search.length() > text.length()) {
            return -1;
        }
        // An empty search in non-empty text is found at position 0; empty text returns -1 even for
        // an empty search.
        if ("".equals(search)) return 0;
        for (int cur = 0; cur < text.length(); cur++) {
            // Past the last possible start, regionMatches returns false, so the loop needs no
            // tighter bound; indexOfIgnoreCase("Select a", "A") returns 7.
            if (text.regionMatches(true, cur, search, 0, search.length())) {
                return cur;
            }
        }
        return -1;
    }

    /**
     * 字符串中是否包括字符串 不区分大小写
     * @param text
     * @param search
     * @return
     */
    public static boolean containsIgnoreCase(String text,String search) {
        if (text == null || search == null || "".equals(text)) {
            return false;
        }
        if (search.length() > text.length()) {
            return false;
        }
        // Mirrors indexOfIgnoreCase, returning true wherever that method would return a position
        // of zero or more.
        if ("".equals(search)) return true;
        for (int cur = 0; cur < text.length(); cur++) {
            if (text.regionMatches(true, cur, search, 0, search.length())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 替换字符串 不区分大小写
     * @param text
     * @param source
     * @param target
     * @return
     */
    public static String replaceIgnoreCase(String text, String source, String target) {
        if (text == null || source == null || "".equals(text)) {
            return text;
        }
        if (source.length() > text.length()) {
            return text;
        }
        if ("".equals(source)) {
            return text;
        }
        // Only the first match is replaced: replaceIgnoreCase("a AND b AND c", "and", "or") gives
        // "a or b AND c". A null target is appended as the text "null".
        for (int cur = 0; cur < text.length(); cur++) {
            if (text.regionMatches(true, cur, source, 0, source.length())) {
                StringBuffer sb = new StringBuffer();
                sb.append(text.substring(0, cur))
                        .append(target)
                        .append(text.substring(cur + source.length(), text.length()));
                return sb.toString();
            }
        }
        return text;
    }
}
