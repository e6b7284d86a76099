/*
 * The Type value that Page matches exactly to build a combo box item.
 */
package com.quaberix.flexcoder2.items.consts;

public class ItemConsts
{
    public static final String COMBOBOX = "Combobox";
}
