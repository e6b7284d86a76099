/*
 * Builds a JsonTable from a RestModel's stored JSON response, narrowed to the part under a root
 * path. The constructor or fromNode resolves the model by id, creates the table and derives its
 * columns from the model's field descriptors under the root. get then parses the cached response
 * if needed and walks to the root with JsonRootIterator, using indexMap to pick array elements. It
 * then loads the result into the table. toNode and fromNode persist the root, the id and the index
 * map as XML attributes and a child element.
 */
package com.weltetor.datasource.json.table;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.weltetor.datasource.AbstractTable;
import com.weltetor.datasource.AbstractTableProvider;
import com.weltetor.datasource.DataSourceContext;
import com.weltetor.datasource.connection.RestModel;
import com.weltetor.datasource.json.Strings;
import com.weltetor.datasource.property.IItemProperty;
import com.weltetor.datasource.property.PropertyMap;
import com.weltetor.xml.XmlUtilities;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JsonTableProvider implements AbstractTableProvider<JsonTable>
{
    /**
     * Tag name of the child element that holds the serialized index map; toNode writes it and
     * fromNode looks it up.
     */
    public static String ARRAY_INDEX_PROPERTIES = "ARRAY_INDEX_PROPERTIES";
    static final String XML_ROOT_ATTRIBUTE = "Root";
    private String response;
    private JsonElement responseAsJsonElement;
    private String root;
    private int id;
    private String name;
    private RestModel model;
    /**
     * Maps a root path to a property whose value is the array index to use at that path.
     */
    private PropertyMap indexMap;
    private JsonTable table;

    public JsonTableProvider(RestModel model)
    {
        this.table = JsonTable.NULL;
        this.response = "";
        this.indexMap = new PropertyMap();
        this.name = "";
        // id must be set before initTable, which looks the model up in the registry by it.
        this.id = model.getId();
        this.root = "root";

        setModel(model);
        initTable();
        // Runs after initTable and builds the table again, this time with columns.
        initilize(model, root);

    }

    public JsonTableProvider()
    {
        this.table = JsonTable.NULL;
        this.response = "";
        this.indexMap = new PropertyMap();
        this.name = "";
    }

    public JsonElement response()
    {
        return responseAsJsonElement;
    }

    public PropertyMap getIndexMap()
    {
        return indexMap;
    }

    @Override
    public void set(AbstractTable table)
    {
        if(table == null)
        {
            // Only the id is cleared; the current table is kept.
            id = -1;
            return;
        }

        if(!(table instanceof JsonTable))
        {
            throw new IllegalArgumentException(getClass().getSimpleName() + " only accepts " + JsonTable.class.getSimpleName() + " as argument");
        }

        this.id = table.getId();
        this.table = table == null ? JsonTable.NULL : (JsonTable) table;
        // The table takes the name held by this provider, replacing its own.
        this.table.setName(name);
    }

    @Override
    public JsonTable get()
    {
        // Parses lazily from the shared response store, keyed by the model's identity; if nothing
        // is stored, the null tree is passed on as it is.
        if(responseAsJsonElement == null)
        {
            String id = model.identity();
            String res = DataSourceContext.instance().responseStore.getResponse(id);

            if(res != null)
            {
                setData(res);
            }
        }

        JsonElement json = new JsonRootIterator(responseAsJsonElement, root, new ArrayIndexProvider()
        {
            @Override
            public int get(String root)
            {
                return rootToArrayIndex(root);
            }
        }).get();

        // The same table instance is refilled on every call.
        table.setData(json);
        return table;
    }

    private int rootToArrayIndex(String root)
    {
        // Expects an entry for the given root whose value is a decimal integer; for example, "2"
        // gives index 2. A non-numeric value throws NumberFormatException.
        return Integer.parseInt(indexMap.get().get(root).getPropertyValue());
    }

    private void initTable()
    {
        // Replaces any model set earlier with the registry's entry for id.
        model = DataSourceContext.instance().restModelRegistry().get(this.id);
        this.table = new JsonTable(this.name, model.getId());
    }

    @Override
    public void fromNode(Node node)
    {
        // Both the Root and Id attributes are read without a presence check.
        root = node.getAttributes().getNamedItem(XML_ROOT_ATTRIBUTE).getNodeValue();
        id = Integer.parseInt(node.getAttributes().getNamedItem("Id").getNodeValue());

        // Cleared first so that a node without the index element leaves an empty map rather than
        // the previous one.
        indexMap.clear();

        try
        {
            Node indexNode = subNode(node, ARRAY_INDEX_PROPERTIES);
            if(indexNode != null)
            {
                String xmlString = XmlUtilities.nodeToString(indexNode);
                // Replaces the map object itself with the deserialized one.
                indexMap = PropertyMap.deserializeFromXml(xmlString);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // initTable depends on the id read above.
        initTable();
        initilize(model, root);
    }

    private Node subNode(Node node, String tag)
    {
        // Searches all descendants, not only direct children, and takes the first match; item(0)
        // gives null when the tag is absent.
        return ((Element) node).getElementsByTagName(tag).item(0);
    }

    @Override
    public void toNode(Node node)
    {
        ((Element) node).setAttribute(XML_ROOT_ATTRIBUTE, this.root);
        ((Element) node).setAttribute("Id", String.valueOf(this.id));

        try
        {
            // export serialized property as xml node

            String xmlString = indexMap.serializeAsXml();
            Node importNode = XmlUtilities.stringToNode(xmlString);
            // The node is renamed so that fromNode finds it under ARRAY_INDEX_PROPERTIES. It was
            // parsed into a separate document, so it must be adopted into the target node's
            // document before it can be appended.
            importNode.getOwnerDocument().renameNode(importNode, null, ARRAY_INDEX_PROPERTIES);

            ((Element) node).appendChild(node.getOwnerDocument().adoptNode(importNode));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    public String getUrl()
    {
        return model.getUrl();
    }

    public void setData(String response)
    {
        this.response = response;
        Gson gson = new Gson();
        // Gson parses any JSON value into a tree that get later walks; malformed text throws
        // JsonSyntaxException.
        this.responseAsJsonElement = gson.fromJson(response, JsonElement.class);
    }

    public RestModel getModel()
    {
        return this.model;
    }

    public String getRoot()
    {
        return this.root;
    }

    public void initilize(RestModel model, String root)
    {
        // The model is swapped only when it differs by equals, but the table and its columns are
        // rebuilt on every call.
        if(this.model == null || !this.model.equals(model))
        {
            setModel(model);
        }

        table = new JsonTable(name, model.getId());
        this.root = root;
        // Columns are the model's field descriptors that begin with root, each passed through
        // Strings.replaced(root, "root").
        Collection cols = Stream.of(model.getResponse().getFieldDescriptors()).filter(Strings.startsWith(root)).map(Strings.replaced(root, "root")).collect(Collectors.toList());
        table.setColumns(cols);
    }


    public void setModel(RestModel model)
    {
        this.model = model;
    }

    public void putArrayIndexers(Map<String, IItemProperty> valueMap)
    {
        this.indexMap.clear();
        for(String key: valueMap.keySet())
        {
            this.indexMap.put(key, valueMap.get(key));
        }
    }
}
