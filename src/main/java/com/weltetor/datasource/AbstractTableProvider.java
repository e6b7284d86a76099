/*
 * A holder of one table that can swap it and read or write the table's definition from or to a DOM
 * node.
 */
package com.weltetor.datasource;

import org.w3c.dom.Node;

public interface AbstractTableProvider<T extends AbstractTable>
{
    void set(AbstractTable table);

    T get();

    void fromNode(Node node);

    void toNode(Node node);

    void setName(String name);
}
