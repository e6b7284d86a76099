/*
 * Public, mutable text and value pair, with an optional table row it came from.
 */
package com.quaberix.flexcoder2.items;

import com.weltetor.datasource.AbstractTableRow;

public class ListItem
{
    public String text;
    public String value;
    public AbstractTableRow tableRow;

    public ListItem(String text, String value)
    {
        this.text = text;
        this.value = value;
    }
}
