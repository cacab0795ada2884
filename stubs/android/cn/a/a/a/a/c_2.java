/*
 * Stand-in for the text checks of an outside utility library that is not served: a() tells an
 * empty text, b() a text with nothing but blanks.
 */
package cn.a.a.a.a;

public class c_2 {
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean b(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }
}
