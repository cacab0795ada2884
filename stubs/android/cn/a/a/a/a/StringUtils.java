/*
 * Stand-in for the text checks of an outside utility library that is not served: isEmpty() tells
 * an empty text, isBlank() a text with nothing but blanks.
 */
package cn.a.a.a.a;

public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
