package com.weltetor.datasource;

/**
 * An item's data: the table of its provider and the row that property lookups read.
 */
public class DataSource
{
    private final AbstractTableProvider<?> provider;
    private int seek;

    public DataSource(AbstractTableProvider<?> provider)
    {
        this.provider = provider;
    }

    public AbstractTable getFilteredTable()
    {
        return provider.get();
    }

    public void seek(int rowIndex)
    {
        seek = rowIndex;
    }

    /**
     * The row at the seek position, or null when the table has no such row.
     */
    public AbstractTableRow getCurrentRow()
    {
        AbstractTable table = getFilteredTable();
        return table != null && seek >= 0 && seek < table.getRowCount() ? table.getTableRow(seek) : null;
    }
}
