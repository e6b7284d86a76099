/*
 * Contract for a property that can report its value as a string.
 */
package com.weltetor.datasource.property;

public interface IItemProperty
{
    String getPropertyValue();
}
