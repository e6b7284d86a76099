package com.weltetor.datasource.json.table;

public interface ArrayIndexProvider
{
    /**
     * The index to take in the array that stands at the given path.
     */
    int get(String root);
}
