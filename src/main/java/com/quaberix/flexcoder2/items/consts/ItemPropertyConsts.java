/*
 * Property names exactly as they appear in PROPERTY Name attributes. ItemBase compares them
 * case-sensitively and treats "Icon" as a prefix, so every icon property name starts with it.
 */
package com.quaberix.flexcoder2.items.consts;

public class ItemPropertyConsts
{
    /**
     * ItemBase's reader handles none of these five names; ItemBase.setPropertyValue returns false
     * for them.
     */
    public static final String PROPERTY_SELECTED_TEXT = "Selected Text";
    public static final String PROPERTY_SELECTED_VALUE = "Selected Value";
    public static final String PROPERTY_SELECTED_INDEX = "Selected Index";
    /** A prefix: the full name is "Selected TableRow|column". */
    public static final String PROPERTY_SELECTED_TABLEROW = "Selected TableRow";
    public static final String PROPERTY_TEXT_ALIGNMENT = "Text Alignment";

    public static final String PROPERTY_FONT = "Font";
    public static final String PROPERTY_FONT_SIZE = "Font Size";
    public static final String PROPERTY_TEXT_COLOR = "Text Color";
    public static final String PROPERTY_ACCESSIBILITY_LABEL = "Accessibility Label";
    public static final String PROPERTY_MARGIN_LEFT = "Margin Left";
    public static final String PROPERTY_MARGIN_RIGHT = "Margin Right";
    public static final String PROPERTY_MARGIN_TOP = "Margin Top";
    public static final String PROPERTY_MARGIN_BOTTOM = "Margin Bottom";
    public static final String PROPERTY_ENABLED = "Enabled";
    /**
     * Also the prefix of the four icon names below, which readIconProperty tells apart by exact
     * match.
     */
    public static final String PROPERTY_ICON = "Icon";
    public static final String PROPERTY_ICON_ALIGNMENT = "Icon Alignment";
    public static final String PROPERTY_ICON_MARGIN = "Icon Margin";
    public static final String PROPERTY_ICON_WIDTH = "Icon Width";
    public static final String PROPERTY_ICON_HEIGHT = "Icon Height";
}
