// Stand-in for the IDE's ColorUtil: reads colours written as hex strings.
package com.intellij.ui;

import java.awt.Color;

public class ColorUtil {

    /** Reads "#RRGGBB" or "RRGGBB" (and an "#RRGGBBAA" with alpha). */
    public static Color fromHex(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        if (digits.length() == 8) {
            long value = Long.parseLong(digits, 16);
            return new Color((int) (value >> 24) & 0xFF, (int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF, (int) value & 0xFF);
        }
        return new Color(Integer.parseInt(digits, 16));
    }
}
