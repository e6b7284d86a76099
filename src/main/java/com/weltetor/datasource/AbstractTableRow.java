package com.weltetor.datasource;

public abstract class AbstractTableRow
{
    /**
     * Returns the cell of the named column, or null when the row has no such column.
     */
    public abstract String getCellWithColumName(String column);
}
