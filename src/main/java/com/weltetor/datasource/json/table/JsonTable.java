/*
 * A table whose rows are JSON elements. setData turns an array into one row per element and any
 * other value into a single row. Columns are full paths whose first segment names the root and is
 * skipped when a cell is read. Each row object reads the columns list at lookup time, so later
 * setColumns calls affect rows already handed out.
 */
package com.weltetor.datasource.json.table;

import com.google.gson.JsonElement;
import com.weltetor.datasource.AbstractTable;
import com.weltetor.datasource.AbstractTableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows over a JSON element: one per element of an array, or one for an object. Columns are
 * paths such as root.a.b, read from a row's element as its a.b value.
 */
public class JsonTable extends AbstractTable
{
    /**
     * A shared placeholder table with no rows and id -1.
     */
    public static final JsonTable NULL = new JsonTable("", -1);

    /**
     * Full column paths such as root.a.b; only these can be read from a row.
     */
    private final List<String> columns = new ArrayList<String>();
    private final List<JsonElement> rows = new ArrayList<JsonElement>();

    public JsonTable(String name, int id)
    {
        super(name, id);
    }

    public void setColumns(Collection<String> columns)
    {
        // Replaces the previous columns rather than adding to them.
        this.columns.clear();
        this.columns.addAll(columns);
    }

    public void setData(JsonElement json)
    {
        rows.clear();
        // Null or JSON null leaves the table with zero rows.
        if(json == null || json.isJsonNull())
        {
            return;
        }
        // An array gives one row per element; an object or primitive becomes a single row.
        if(json.isJsonArray())
        {
            for(JsonElement element : json.getAsJsonArray())
            {
                rows.add(element);
            }
        }
        else
        {
            rows.add(json);
        }
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public AbstractTableRow getTableRow(int rowIndex)
    {
        // Throws for an index outside the rows; DataSource checks the range before calling this.
        final JsonElement row = rows.get(rowIndex);
        return new AbstractTableRow()
        {
            @Override
            public String getCellWithColumName(String column)
            {
                // An undeclared column returns null even if the JSON holds it.
                if(!columns.contains(column))
                {
                    return null;
                }
                JsonElement cell = row;
                // The first segment is skipped, so "root.a.b" on the row {"a":{"b":5}} reads 5 and
                // returns "5".
                String[] names = column.split("\\.");
                for(int index = 1; index < names.length && cell != null; index++)
                {
                    // Meeting an array or primitive before the path ends gives null.
                    cell = cell.isJsonObject() ? cell.getAsJsonObject().get(names[index]) : null;
                }
                if(cell == null || cell.isJsonNull())
                {
                    return null;
                }
                // A primitive string comes back unquoted; an object or array comes back as JSON
                // text, for example {"x":1}.
                return cell.isJsonPrimitive() ? cell.getAsString() : cell.toString();
            }
        };
    }
}
