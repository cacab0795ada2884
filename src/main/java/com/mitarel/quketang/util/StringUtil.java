/*
 * Static helpers for building a signed upload token, formatting Unix-second timestamps with the
 * China locale, validating email, mobile number and password input, and rounding doubles.
 */
package com.mitarel.quketang.util;

import android.util.Base64;

import cn.common.lib.util.text.HashUtil;
import cn.a.a.a.a.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {


    // token: userId|tmp|image|deadline|signature, Base64-encoded
    public static final String genUploadToken(int userId)
    {
        // The deadline adds 18000 to System.currentTimeMillis(), which counts milliseconds, so it
        // lies 18,000 ms past now.
        String token = String.valueOf(userId) + "|" + "tmp|image|" + (System.currentTimeMillis() + 18000);
        // The signature hashes the unsigned token with a fixed suffix appended, then is lowercased
        // and added as the last field.
        String hash = HashUtil.hash(token + "|" + "YOUR_UPLOAD_TOKEN_SECRET").toLowerCase();
        token = token + "|" + hash;
        return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
    }

    public static String getWeek(long timestamp)
    {
        String week = "EEE";
        // The timestamp is in seconds, hence ×1000. With Locale.CHINA, "EEE" gives the short
        // Chinese weekday name.
        return new SimpleDateFormat(week, Locale.CHINA)
                .format(new Date(timestamp * 1000));
    }

    public static boolean isEmail(final String email)
    {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    public static boolean isMobileNO(final String mobiles)
    {
        // Requires exactly 11 digits with the first being 1, so any space, dash or country prefix
        // fails.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher mc = pattern.matcher(mobiles);
        return mc.matches();
    }

    public static boolean isPassword(final String password)
    {
        Pattern pattern = Pattern.compile("^[\\S]{6,20}$");
        Matcher mc = pattern.matcher(password);
        return mc.matches();
    }

    public static boolean isValidStringLen(String content, int minLen) {
        if (StringUtils.isEmpty(content))
            return false;
        return content.length() >= minLen;
    }

    public static String stringByStripingTrailingDecimal(double number, int points)
    {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 at 2 points gives 2.67,
        // because the stored value is slightly below 2.675. toPlainString prints 100, not 1E+2,
        // after stripping.
        BigDecimal decimal = new BigDecimal(number);
        return decimal.setScale(points, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static double stripTrailingDecimal(double number, int points)
    {
        BigDecimal decimal = new BigDecimal(number);
        decimal = decimal.setScale(points, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.doubleValue();
    }

    public static final String timeFormat(long timestamp) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(timestamp*1000));
    }

    public static final String timeFormat(long timestamp, String formatStr) {
        return new SimpleDateFormat(formatStr, Locale.CHINA).format(new Date(timestamp*1000));
    }

    public static String trimSpacer(String passwordText) {
        // trim drops leading and trailing whitespace, then every remaining ASCII space is removed,
        // so " a b " becomes "ab". Inner tabs remain.
        return passwordText.trim().replace(" ", "");
    }
}
