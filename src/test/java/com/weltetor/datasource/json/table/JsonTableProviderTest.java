/*
 * Tests JsonTableProvider, which turns a stored JSON response into table rows. The tests cover
 * reading rows through a root path and array indexers, saving to and restoring from an XML node,
 * the XML round trip of PropertyMap, type checks in set, and replacing the response with setData.
 * The provider helper registers its RestModel and response in the shared DataSourceContext
 * singleton under the given id, so each test uses its own id.
 */
package com.weltetor.datasource.json.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.quaberix.flexcoder2.items.ItemProperty;
import com.weltetor.datasource.AbstractTable;
import com.weltetor.datasource.AbstractTableRow;
import com.weltetor.datasource.DataSourceContext;
import com.weltetor.datasource.connection.RestModel;
import com.weltetor.datasource.property.IItemProperty;
import com.weltetor.datasource.property.PropertyMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JsonTableProviderTest {

    /**
     * Two regions: the first holds one city and the second holds two.
     */
    private static final String REGIONS = "{\"regions\":[{\"cities\":[{\"name\":\"Rize\"}]},"
            + "{\"cities\":[{\"name\":\"Muş\"},{\"name\":\"Van\"}]}]}";

    private static JsonTableProvider provider(int id) {
        RestModel model = new RestModel(id, "http://localhost/regions", List.of("root.regions.cities.name"));
        DataSourceContext.instance().restModelRegistry().put(id, model);
        DataSourceContext.instance().responseStore.putResponse(model.identity(), REGIONS);
        JsonTableProvider provider = new JsonTableProvider(model);
        // The root path names the array whose elements become the table rows.
        provider.initilize(model, "root.regions.cities");
        // Index "1" picks the second region, counting from zero. The rows are therefore Muş and
        // Van, and Rize at index 0 is left out.
        provider.putArrayIndexers(Map.<String, IItemProperty>of("root.regions", new ItemProperty("1")));
        return provider;
    }

    private static List<String> names(AbstractTable table) {
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // The column name is resolved against each row's object, so "root.name" reads the city
            // name.
            names.add(table.getTableRow(row).getCellWithColumName("root.name"));
        }
        return names;
    }

    private static Element saved(JsonTableProvider provider) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element node = document.createElement("DATASOURCE");
        document.appendChild(node);
        provider.toNode(node);
        return node;
    }

    @Test
    public void savedProviderReadsBackTheSame() throws Exception {
        JsonTableProvider provider = provider(31);
        assertEquals(List.of("Muş", "Van"), names(provider.get()));

        // A provider with no arguments is filled only from the saved node. assertSame requires it
        // to end up with the same RestModel instance that provider() put in the registry.
        JsonTableProvider copy = new JsonTableProvider();
        copy.fromNode(saved(provider));
        assertEquals("root.regions.cities", copy.getRoot());
        assertSame(provider.getModel(), copy.getModel());
        assertEquals("1", copy.getIndexMap().get().get("root.regions").getPropertyValue());
        assertEquals(names(provider.get()), names(copy.get()));
    }

    @Test
    public void propertyMapKeepsNamesAndValues() throws Exception {
        PropertyMap map = new PropertyMap();
        map.put("root.a", new ItemProperty("2"));
        // A key containing &, < and > and a value containing quotes and a non-ASCII letter check
        // that serializeAsXml escapes them and deserializeFromXml restores them.
        map.put("root.a.b & <c>", new ItemProperty("\"ü\""));
        PropertyMap copy = PropertyMap.deserializeFromXml(map.serializeAsXml());
        assertEquals(map.get().keySet(), copy.get().keySet());
        assertEquals("2", copy.get().get("root.a").getPropertyValue());
        assertEquals("\"ü\"", copy.get().get("root.a.b & <c>").getPropertyValue());
    }

    @Test
    public void setTakesOnlyJsonTables() throws Exception {
        JsonTableProvider provider = provider(32);
        JsonTable table = new JsonTable("t", 42);
        provider.set(table);
        assertSame(table, provider.get());
        // The saved Id attribute comes from the table id, here 42.
        assertEquals("42", saved(provider).getAttribute("Id"));

        // An AbstractTable that is not a JsonTable must be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> provider.set(new AbstractTable("other", 5) {
            public int getRowCount() { return 0; }
            public AbstractTableRow getTableRow(int rowIndex) { return null; }
        }));
        // Null is accepted, and the saved Id then becomes "-1".
        provider.set(null);
        assertEquals("-1", saved(provider).getAttribute("Id"));
    }

    @Test
    public void setDataReplacesTheResponse() {
        JsonTableProvider provider = provider(33);
        // The first region is empty, and the second has cities as a single object rather than an
        // array. Index 1 still selects it, and that one object gives one row, Kars.
        provider.setData("{\"regions\":[{},{\"cities\":{\"name\":\"Kars\"}}]}");
        assertEquals(List.of("Kars"), names(provider.get()));
        // When neither region has cities, the table has zero rows and no exception is thrown.
        provider.setData("{\"regions\":[{},{}]}");
        assertEquals(0, provider.get().getRowCount());
    }
}
