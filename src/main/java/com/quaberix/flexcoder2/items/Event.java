/*
 * Events that an EVENT node's Name attribute must match exactly, including case.
 */
package com.quaberix.flexcoder2.items;

public enum Event
{
    ON_OPEN,
    ON_CLOSE,
    ON_SELECTED
}
