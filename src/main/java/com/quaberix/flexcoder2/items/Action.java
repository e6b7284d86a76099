package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.actions.AesDecryptAction;
import com.quaberix.flexcoder2.actions.AesEncryptAction;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Work that an item's event performs; its type and properties come from an ACTION node.
 */
public abstract class Action
{
    public static final String AESENCRYPT = "AESENCRYPT";
    public static final String AESDECRYPT = "AESDECRYPT";

    protected Context context;
    public final String type;
    private final Map<String, ItemProperty> properties = new HashMap<String, ItemProperty>();

    public Action(Context context, String type)
    {
        this.context = context;
        this.type = type;
    }

    /**
     * Returns the named property, or null when the action has none.
     */
    public ItemProperty getActionProperty(String name)
    {
        return properties.get(name);
    }

    public abstract String perform();

    /**
     * Creates the action of an ACTION node's Type with its PROPERTY children, or returns null for
     * a type that has no action.
     */
    public static Action create(Context context, Element actionNode)
    {
        String type = actionNode.getAttribute("Type");
        Action action = AESENCRYPT.equals(type) ? new AesEncryptAction(context)
                : AESDECRYPT.equals(type) ? new AesDecryptAction(context) : null;
        NodeList propertyNodes = actionNode.getElementsByTagName("PROPERTY");
        for(int index = 0; action != null && index < propertyNodes.getLength(); index++)
        {
            Element property = (Element) propertyNodes.item(index);
            action.properties.put(property.getAttribute("Name"), new ItemProperty(property.getAttribute("Value")));
        }
        return action;
    }
}
