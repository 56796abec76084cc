/*
 * Converts between float amounts and keypad text: format rounds half up to cents and trims
 * trailing zeros, and parse turns text back into a float.
 */
package me.zhouzhuo810.accountbook.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money as text: plain digits with a '.' and at most two decimals (no grouping, no exponent), so
 * the text can go back into the keypad and be parsed again.
 */
public class MoneyFormatter {

    public static String format(float money) {
        // Going through Float.toString avoids binary float noise: 12.5 becomes 12.50 and then
        // 12.5, and 3.0 becomes 3.
        return new BigDecimal(Float.toString(money)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /**
     * Lenient: empty text, a lone "." or anything unreadable is 0.
     */
    public static float parse(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
