/*
 * A shared instance whose getFont asks Typeface for a family by name in normal style; an unknown
 * name falls back to the default family.
 */
package com.quaberix.flexcoder2.managers;

import android.graphics.Typeface;

public class FontManager {
    public static final FontManager instance = new FontManager();

    public Typeface getFont(String name) {
        return Typeface.create(name, Typeface.NORMAL);
    }
}
