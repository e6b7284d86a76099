/*
 * Keeps named properties in insertion order and turns them into and out of XML text.
 * serializeAsXml builds a PROPERTIES element with one PROPERTY child per entry, each carrying Name
 * and Value attributes. deserializeFromXml reads every PROPERTY element under the root back into a
 * new map, wrapping each Value in an ItemProperty. Both directions rely on XmlUtilities for the
 * text conversion.
 */
package com.weltetor.datasource.property;

import com.quaberix.flexcoder2.items.ItemProperty;
import com.weltetor.xml.XmlUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Named properties, kept in XML as one element of {@code <PROPERTY Name Value>} children.
 */
public class PropertyMap
{
    private static final String PROPERTY = "PROPERTY";
    /**
     * LinkedHashMap keeps put order, so the XML lists properties in that order; putting an
     * existing name again replaces its value but keeps its first position.
     */
    private final Map<String, IItemProperty> map = new LinkedHashMap<String, IItemProperty>();

    /**
     * Returns the live map, so changes made through it change this PropertyMap and its next
     * serialization.
     */
    public Map<String, IItemProperty> get()
    {
        return map;
    }

    public void clear()
    {
        map.clear();
    }

    public void put(String name, IItemProperty property)
    {
        map.put(name, property);
    }

    public String serializeAsXml() throws Exception
    {
        // The root is created by this fresh document but never appended to it; nodeToString
        // serializes the element on its own.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("PROPERTIES");
        for(Map.Entry<String, IItemProperty> entry : map.entrySet())
        {
            Element property = document.createElement(PROPERTY);
            property.setAttribute("Name", entry.getKey());
            // Each value is read at serialization time through getPropertyValue, not cached when
            // put.
            property.setAttribute("Value", entry.getValue().getPropertyValue());
            root.appendChild(property);
        }
        return XmlUtilities.nodeToString(root);
    }

    /**
     * Parses the text, so malformed XML fails with the parser's exception before any entry is
     * read.
     */
    public static PropertyMap deserializeFromXml(String xml) throws Exception
    {
        PropertyMap propertyMap = new PropertyMap();
        // getElementsByTagName matches PROPERTY descendants at any depth, in document order, but
        // not the root itself.
        NodeList properties = ((Element) XmlUtilities.stringToNode(xml)).getElementsByTagName(PROPERTY);
        for(int index = 0; index < properties.getLength(); index++)
        {
            Element property = (Element) properties.item(index);
            // A missing attribute reads as an empty string under DOM rules; a repeated Name keeps
            // only the last Value.
            propertyMap.put(property.getAttribute("Name"), new ItemProperty(property.getAttribute("Value")));
        }
        return propertyMap;
    }
}
