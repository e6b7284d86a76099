/*
 * Base for tables with a fixed id, a renamable name and rows read by index; subclasses decide how
 * rows are stored.
 */
package com.weltetor.datasource;

public abstract class AbstractTable
{
    private final int id;
    private String name;

    protected AbstractTable(String name, int id)
    {
        this.name = name;
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public abstract int getRowCount();

    /**
     * DataSource checks the index against getRowCount before calling this.
     */
    public abstract AbstractTableRow getTableRow(int rowIndex);
}
