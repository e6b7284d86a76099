package com.quaberix.flexcoder2.managers;

import android.graphics.Typeface;

import java.util.regex.Pattern;

public class UtilityManager {
    /**
     * The text size for setTextSize: designer font sizes are already in scaled pixels.
     */
    public static float getFlexFontSize(float size, Typeface typeface) {
        return size;
    }

    /**
     * Splits at each occurrence of the separator, taken literally.
     */
    public static String[] split(String text, char separator) {
        return text.split(Pattern.quote(String.valueOf(separator)), -1);
    }
}
