/*
 * Icon style that ItemBase fills from Icon-prefixed properties. ItemBase writes the
 * package-private fields directly; other code reads them through the getters.
 */
package com.quaberix.flexcoder2.items;

import android.view.ViewGroup;

/**
 * The style of an item's icon.
 */
public class CssItem
{
    Resource iconResource;
    boolean iconAlignmentRight;
    int iconMargin;
    /**
     * WRAP_CONTENT until an Icon Width or Icon Height property gives a number.
     */
    int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public Resource getIconResource()
    {
        return iconResource;
    }

    public boolean isIconAlignmentRight()
    {
        return iconAlignmentRight;
    }

    public int getIconMargin()
    {
        return iconMargin;
    }

    public int getIconWidth()
    {
        return iconWidth;
    }

    public int getIconHeight()
    {
        return iconHeight;
    }
}
