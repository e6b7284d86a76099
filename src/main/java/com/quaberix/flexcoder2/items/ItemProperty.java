/*
 * Wraps a fixed string so an action's property can be read through IItemProperty.
 */
package com.quaberix.flexcoder2.items;

import com.weltetor.datasource.property.IItemProperty;

public class ItemProperty implements IItemProperty
{
    private final String value;

    public ItemProperty(String value)
    {
        this.value = value;
    }

    @Override
    public String getPropertyValue()
    {
        return value;
    }
}
