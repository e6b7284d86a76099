/*
 * A vertical LinearLayout built from a PAGE node. The constructor creates each Combobox ITEM, has
 * it read its node, then adds it full width in document order. refresh then visits the items in
 * that same order.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaberix.flexcoder2.items.consts.ItemConsts;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The page that holds the items read from a PAGE node, one below the other.
 */
public class Page extends LinearLayout
{
    /**
     * Same order as the views added to the layout.
     */
    public final Vector<ItemBase> items = new Vector<ItemBase>();

    public Page(Context context, Element pageNode)
    {
        super(context);
        setOrientation(VERTICAL);
        // Finds ITEM nodes at any depth, nested ones included.
        NodeList itemNodes = pageNode.getElementsByTagName("ITEM");
        for(int index = 0; index < itemNodes.getLength(); index++)
        {
            Element itemNode = (Element) itemNodes.item(index);
            // Items of any other Type are skipped.
            if(itemNode.getAttribute("Type").equals(ItemConsts.COMBOBOX))
            {
                // A missing or non-numeric Id throws and aborts building the page.
                ItemBase item = new Combobox(context, this, Integer.parseInt(itemNode.getAttribute("Id")));
                // The item reads its properties and events before it is added as a view.
                item.readItemXML(itemNode);
                items.add(item);
                addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void refresh()
    {
        for(ItemBase item : items)
            item.refresh();
    }
}
