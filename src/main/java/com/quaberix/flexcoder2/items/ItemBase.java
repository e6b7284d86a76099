/*
 * Abstract base for page items, built as a RelativeLayout. readItemXML walks an ITEM node's direct
 * children: PROPERTIES feed readProperty, DATASOURCE builds a DataSource over a JsonTableProvider,
 * and EVENT builds the action list for one Event. It then calls load. Later changes go through
 * setPropertyValue, which uses the same reader and calls load again. getPropertyValue reads a cell
 * from the data source's current row, the row chosen by setDataSourceSeek. Subclasses supply
 * refresh.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.items.consts.ItemPropertyConsts;
import com.quaberix.flexcoder2.tools.Logger;
import com.weltetor.datasource.AbstractTableRow;
import com.weltetor.datasource.DataSource;
import com.weltetor.datasource.json.table.JsonTableProvider;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An item of a page, read from an ITEM node of the project: its properties, its data source and
 * the actions of its events.
 */
public abstract class ItemBase extends RelativeLayout
{
    /**
     * Matches a brace pair with no brace inside; group 1 is the column name. "{a}{b}" gives two
     * matches, while "{{a}}" matches only the inner "{a}".
     */
    private static final Pattern COLUMN_REFERENCE = Pattern.compile("\\{([^{}]*)\\}");

    public String objectType;
    public String fontName;
    public String accessibilityLabel;
    public String itemId;
    public int bgMarginLeft;
    public int bgMarginRight;
    public int bgMarginTop;
    public int bgMarginBottom;
    public CssItem cssItem;

    protected Page page;
    /**
     * 14 and black apply until Font Size and Text Color are read.
     */
    private float fontSize = 14;
    private int textColor = Color.BLACK;
    /**
     * Kept apart from the view's state so load can reapply it after any property change.
     */
    private boolean enabled = true;
    private DataSource dataSource;
    private AbstractTableRow tableRow;
    /**
     * An event with no EVENT node has no entry here.
     */
    private final Map<Event, List<Action>> actions = new EnumMap<Event, List<Action>>(Event.class);

    public ItemBase(Context context, Page page, int id)
    {
        super(context);
        this.page = page;
        this.itemId = String.valueOf(id);
    }

    /**
     * Reads the PROPERTIES, DATASOURCE and EVENT children of an ITEM node, then loads the item.
     */
    public void readItemXML(Element itemNode)
    {
        // Only direct children are visited; text nodes match none of the names and are skipped.
        NodeList children = itemNode.getChildNodes();
        for(int index = 0; index < children.getLength(); index++)
        {
            Node child = children.item(index);
            if(child.getNodeName().equals("PROPERTIES"))
            {
                readPropertiesXML(child);
            }
            else if(child.getNodeName().equals("DATASOURCE"))
            {
                JsonTableProvider provider = new JsonTableProvider();
                provider.fromNode(child);
                // A later DATASOURCE child replaces an earlier one.
                dataSource = new DataSource(provider);
            }
            else if(child.getNodeName().equals("EVENT"))
            {
                List<Action> eventActions = new ArrayList<Action>();
                // Searches all descendants of the EVENT node.
                NodeList actionNodes = ((Element) child).getElementsByTagName("ACTION");
                for(int actionIndex = 0; actionIndex < actionNodes.getLength(); actionIndex++)
                {
                    Action action = Action.create(getContext(), (Element) actionNodes.item(actionIndex));
                    // Action.create returns null for an unknown Type; such actions are dropped, so
                    // performEvent never meets null.
                    if(action != null)
                        eventActions.add(action);
                }
                // valueOf throws for a Name that is not an Event constant. A repeated event name
                // replaces the earlier list.
                actions.put(Event.valueOf(((Element) child).getAttribute("Name")), eventActions);
            }
        }
        // Runs once, after every child has been read.
        load();
    }

    /**
     * Performs the actions of the event in order and logs the result of each.
     */
    public void performEvent(Event event)
    {
        Logger.debug("ItemBase_performEvent; event => " + event);
        List<Action> eventActions = actions.get(event);
        // An event with no EVENT node does nothing.
        if(eventActions == null)
            return;
        for(Action action : eventActions)
        {
            // Runs on the caller's thread in document order; each result is only logged.
            Logger.debug("ItemBase_performEvent; " + action.type + " => " + action.perform());
        }
    }

    public void setEnable(boolean isEnabled)
    {
        enabled = isEnabled;
        setEnabled(isEnabled);
    }

    /**
     * Applies the properties that were read.
     */
    public void load()
    {
        // Reapplies the stored flag so a property change to Enabled reaches the view.
        setEnable(enabled);
        refreshBgImage();
    }

    public abstract void refresh();

    public void refreshBgImage()
    {
        // The base item has no background image; items with an icon draw it themselves.
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSourceSeek(int rowIndex)
    {
        // Without a data source the seek is ignored.
        if(dataSource != null)
            dataSource.seek(rowIndex);
    }

    /**
     * Replaces each {column} in the text with that column's cell in the row.
     */
    public String getReplaceStringWithTableRow(AbstractTableRow row, String text)
    {
        // With a row whose "name" cell is "Ann", "Hi {name}!" gives "Hi Ann!". A column the row
        // lacks gives "Hi !".
        Matcher matcher = COLUMN_REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer();
        while(matcher.find())
        {
            String cell = row.getCellWithColumName(matcher.group(1));
            // quoteReplacement keeps $ and \ in cell text literal. Without it, a cell such as "$5"
            // would be read as a group reference and throw.
            matcher.appendReplacement(result, Matcher.quoteReplacement(cell != null ? cell : ""));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public int getTextColor()
    {
        return textColor;
    }

    /**
     * The argument is ignored; every font name gets the same size.
     */
    public float getFontSize(String fontName)
    {
        return fontSize;
    }

    public void loadWithTableRow(AbstractTableRow tableRow)
    {
        this.tableRow = tableRow;
    }

    public AbstractTableRow getTableRow()
    {
        return tableRow;
    }

    /**
     * Sets a property that the base item reads and loads the item again; returns false for a
     * name that it does not know.
     */
    public boolean setPropertyValue(String propertyName, String propertyValue)
    {
        // An unknown name returns false without reloading. A bad value throws from the parse
        // before load runs, such as "abc" for Font Size or an unknown Text Color.
        if(!readProperty(propertyName, propertyValue))
            return false;
        load();
        return true;
    }

    /**
     * The cell of the named column in the data source's current row, else null.
     */
    public String getPropertyValue(String propertyName)
    {
        // Null when there is no data source or the seek lies outside the table.
        AbstractTableRow row = dataSource != null ? dataSource.getCurrentRow() : null;
        return row != null ? row.getCellWithColumName(propertyName) : null;
    }

    /**
     * Reads one PROPERTY node.
     */
    public void readPropertiesXML(Node propertyNode)
    {
        Element property = (Element) propertyNode;
        readProperty(property.getAttribute("Name"), property.getAttribute("Value"));
    }

    private boolean readProperty(String name, String value)
    {
        // Names are compared exactly, and before the Icon prefix test. Any name starting with
        // "Icon" therefore goes to readIconProperty, which returns false for one it does not know,
        // such as "Icons".
        if(name.equals(ItemPropertyConsts.PROPERTY_FONT))
            fontName = value;
        else if(name.equals(ItemPropertyConsts.PROPERTY_FONT_SIZE))
            fontSize = Float.parseFloat(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_TEXT_COLOR))
            textColor = Color.parseColor(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_ACCESSIBILITY_LABEL))
            accessibilityLabel = value;
        else if(name.equals(ItemPropertyConsts.PROPERTY_MARGIN_LEFT))
            bgMarginLeft = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_MARGIN_RIGHT))
            bgMarginRight = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_MARGIN_TOP))
            bgMarginTop = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_MARGIN_BOTTOM))
            bgMarginBottom = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_ENABLED))
            enabled = Boolean.parseBoolean(value);
        else if(name.startsWith(ItemPropertyConsts.PROPERTY_ICON))
            return readIconProperty(name, value);
        else
            return false;
        return true;
    }

    private boolean readIconProperty(String name, String value)
    {
        // Created on the first Icon-prefixed name, even one rejected below, so cssItem can exist
        // with only defaults.
        if(cssItem == null)
            cssItem = new CssItem();
        // Icon Alignment is right only for exactly "Right"; "right" or "Left" both give false.
        if(name.equals(ItemPropertyConsts.PROPERTY_ICON))
            cssItem.iconResource = new Resource(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_ICON_ALIGNMENT))
            cssItem.iconAlignmentRight = value.equals("Right");
        else if(name.equals(ItemPropertyConsts.PROPERTY_ICON_MARGIN))
            cssItem.iconMargin = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_ICON_WIDTH))
            cssItem.iconWidth = Integer.parseInt(value);
        else if(name.equals(ItemPropertyConsts.PROPERTY_ICON_HEIGHT))
            cssItem.iconHeight = Integer.parseInt(value);
        else
            return false;
        return true;
    }
}
