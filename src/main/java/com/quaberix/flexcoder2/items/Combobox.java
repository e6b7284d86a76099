/*
 * A drop-down selector item for a dynamic page. It wraps a dialog-mode spinner with an icon view
 * on top, builds its entries from the rows of a data-source table, and reports and accepts the
 * selection through named properties. readPropertiesXML stores the text and value templates.
 * refresh then passes the filtered table to loadWithTable, which turns each row into a ListItem
 * and posts an adapter swap. selectedItemPosition is the shared selection state: the spinner
 * listener and setSelectedItem write it, and getPropertyValue and getSelectedTableRow read it.
 * Spinner and layout changes go through the main-looper handler or runOnUiThread, so they run on
 * the main thread whatever thread calls in.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaberix.CustomSpinner;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.consts.ItemConsts;
import com.quaberix.flexcoder2.items.consts.ItemPropertyConsts;
import com.quaberix.flexcoder2.managers.FontManager;
import com.quaberix.flexcoder2.managers.MediaManager;
import com.quaberix.flexcoder2.managers.UtilityManager;
import com.weltetor.datasource.AbstractTable;
import com.weltetor.datasource.AbstractTableRow;

import java.util.Vector;

import org.w3c.dom.Node;

public class Combobox extends ItemBase
{
    /**
     * Template for each entry's label, resolved against every table row in loadWithTable. The
     * "Item Text" XML property sets it.
     */
    public String itemText = "";
    /**
     * Template for each entry's value, resolved per row like itemText. The "Item Value" XML
     * property sets it.
     */
    public String itemValue = "";
    /**
     * Entries in adapter order, so an index here equals a spinner position. Stays null until the
     * first addItem or table load.
     */
    public Vector<ListItem> items;
    private CustomSpinner spinner;
    /**
     * Last selected index, starting at 0. The user listener and setSelectedItem write it. Property
     * reads and table-row lookups read it.
     */
    private int selectedItemPosition = 0;

    /**
     * Applied to each collapsed row view in the adapter's getView, so a change only shows once
     * rows are rebuilt.
     */
    private int textAlignment = View.TEXT_ALIGNMENT_VIEW_START;
    /**
     * Bound to the main looper, so spinner updates posted here run on the UI thread even when the
     * caller is on another thread.
     */
    private Handler mainHandler;

    public Combobox(Context context, Page page, int id)
    {
        super(context, page, id);
        objectType = ItemConsts.COMBOBOX;

        mainHandler = new Handler(Looper.getMainLooper());

        // Built from DynamicActivity.instance rather than the constructor's context. MODE_DIALOG
        // shows the entries in a dialog instead of a dropdown.
        spinner = new CustomSpinner(DynamicActivity.instance, Spinner.MODE_DIALOG);

        spinner.setBackground(null);
        spinner.setBackgroundColor(Color.TRANSPARENT);


        // Opening and closing the picker are forwarded to the item's event handling as ON_OPEN and
        // ON_CLOSE.
        spinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                performEvent(Event.ON_OPEN);
            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                performEvent(Event.ON_CLOSE);
            }
        });


        // The spinner fills the whole item. The icon is added afterwards, so it is drawn above the
        // spinner.
        this.addView(spinner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


 // Initial icon placement is at the right, spanning the spinner's height. refreshBgImage later
 // replaces these layout params with sizes from the style.
 iconType = new ImageView(context);
        RelativeLayout.LayoutParams iconTypeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconTypeParams.addRule(RelativeLayout.ALIGN_TOP, spinner.getId());
        iconTypeParams.addRule(RelativeLayout.ALIGN_BOTTOM, spinner.getId());
        iconTypeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iconType.setScaleType(ImageView.ScaleType.FIT_END);

        this.addView(iconType, iconTypeParams);
    }

    @Override
    public void setTextAlignment(int textAlignment){
        // Only stores the value; the adapter reads it while rendering. Unlike the View method it
        // overrides, it does not change this view's own alignment.
        this.textAlignment = textAlignment;
    }
    /**
     * Exact, case-sensitive match on the three words. Any other input, for example "right" or
     * "Middle", yields -1.
     */
    public int getAlignment(String value){
        if(value.compareTo("Right")==0)
            return View.TEXT_ALIGNMENT_VIEW_END;
        if(value.compareTo("Left")==0)
            return View.TEXT_ALIGNMENT_VIEW_START;
        if(value.compareTo("Center")==0)
            return View.TEXT_ALIGNMENT_CENTER;
        return -1;
    }



    @Override
    public void setEnable(boolean isEnabled) {

        super.setEnable(isEnabled);
        // The spinner is a separate child view, so enabling the item does not reach it without
        // this call.
        spinner.setEnabled(isEnabled);
    }

    @Override
    public void load()
    {
        super.load();
        try {
            // Reapplies the stored position on the main thread after the base load has run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(selectedItemPosition);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.spinner.setContentDescription(accessibilityLabel);
    }

    @Override
    public void refresh()
    {
        try {
            // With no data source the current entries are left as they are.
            if (getDataSource() != null) {
                AbstractTable table = getDataSource().getFilteredTable();

                loadWithTable(table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadWithTable(AbstractTable table)
    {
        // A null table leaves the previous entries and adapter untouched.
        if (table == null) return;


        int totalRows = table.getRowCount();
        AbstractTableRow tableRow = null;

        // Each load replaces all entries, so positions restart from 0 and follow the table's row
        // order.
        items = new Vector<ListItem>();

        for(int rowIndex =0;rowIndex < totalRows;rowIndex++)
        {
            tableRow = table.getTableRow(rowIndex);
            // Null rows are skipped, so positions can drift from row indexes. With rows 0, 1 and 2
            // where row 1 is null, positions 0 and 1 hold rows 0 and 2.
            if(tableRow!=null)
               addItem(getReplaceStringWithTableRow(tableRow, itemText), getReplaceStringWithTableRow(tableRow, itemValue)).tableRow = tableRow;
       }


        // The adapter needs only the labels, so they are copied into a plain array in entry order.
        String[] itemTextArray = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemTextArray[i] = items.get(i).text;
        }
        // Only getView is overridden. The collapsed view gets the item's font, color, size and
        // alignment, while the entries in the picker keep the default simple_spinner_dropdown_item
        // look.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(DynamicActivity.instance, android.R.layout.simple_spinner_dropdown_item, itemTextArray) {
            @Override
            public View getView(int position, View convertView,  ViewGroup parent) {
                // This bare TextView is what gets returned if the inflation or styling below
                // throws.
                TextView v = new TextView(getContext());
                    try {
                        v = (TextView) super.getView(position, convertView, parent);

                        v.setPadding(0, 0, 0, 0); // left, top, right, bottom
                        Typeface type = FontManager.instance.getFont(fontName);
                        v.setTypeface(type);
                        v.setTextColor(getTextColor());
                        // The size comes from the base font size for fontName, adjusted through
                        // UtilityManager for the chosen typeface.
                        v.setTextSize(UtilityManager.getFlexFontSize(getFontSize(fontName), type));
                        v.setTextAlignment(textAlignment);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                return v;
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is detached before the adapter changes, so the selection the
                // spinner reports for the new adapter does not raise ON_SELECTED.
                spinner.setOnItemSelectedListener(null);
                spinner.setAdapter(spinnerArrayAdapter);
                Log.e("testtest"+itemId,"setAdapter ->" + (spinner.getOnItemSelectedListener() == null));
                // re-attach the listener after the adapter change has been laid out
                        spinner.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setOnItemSelectedListener(spinnerSelectListener);
                            }
                        });
            }
        });
        // tableRow holds the last row fetched in the loop. It is null when the table has no rows
        // or its last row was null.
        super.loadWithTableRow(tableRow);
        this.spinner.setContentDescription(accessibilityLabel);
    }
    /**
     * User choices update the stored index and raise ON_SELECTED. It is attached only after each
     * adapter swap.
     */
    AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.e("testtest"+itemId,"onItemSelected: "+ position);

            selectedItemPosition = position;
            performEvent(Event.ON_SELECTED);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returns the new entry so loadWithTable can attach its source row.
     */
    public ListItem addItem(String text, String itemValue)
    {
        ListItem newItem = new ListItem(text, itemValue);

        addItem(newItem);
        return newItem;
    }

    @Override
    public AbstractTableRow getTableRow()
    {
        // Any exception from the selected-row lookup is turned into a null result.
        try {

            return getSelectedTableRow();
        }catch(Exception ex){
        }
        return null;
    }

    public void addItem(ListItem item)
    {
        // Created on first use, so items added before any table load still work.
        if (items == null)
            items = new Vector<ListItem>();

        items.addElement(item);
    }

    public void setSelectedItem(int itemPosition)
    {
        // Out-of-range requests are clamped when entries exist. With 5 entries, -3 becomes 0 and 9
        // becomes 4. With an empty list the clamp gives -1, which falls into the reset branch
        // below.
        if (items != null) {

            if (itemPosition < 0) itemPosition = 0;
            else if (itemPosition >= items.size()) itemPosition = items.size() - 1;
        }
        // Reached only when items is null or empty. The spinner is shown at 0, but
        // selectedItemPosition keeps its old value.
        if(items==null || itemPosition < 0 || itemPosition >= items.size()) {
            if(spinner!=null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(0);
                }
            });
            return;
        }

        selectedItemPosition = itemPosition;
        // The outer runnable re-checks the bound on the UI thread. The inner post queues the
        // selection behind work already on the main queue, such as a pending adapter swap from
        // loadWithTable.
        DynamicActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A load made before this runs may have left fewer entries.
                if (selectedItemPosition < items.size() && items.elementAt(selectedItemPosition) != null) {
                    if (spinner != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner.setSelection(selectedItemPosition);
                                // Requests a new layout so the collapsed view shows the new
                                // selection.
                                spinner.requestLayout();
                            }
                        });
                    }
                }
            }
        });
    }

    public void setSelectedItemWithText(String itemText)
    {
        // An unknown text gives -1, which setSelectedItem clamps to 0. So with entries present,
        // the first entry is selected rather than nothing.
        setSelectedItem(getIndexWithText(itemText));
    }

    public void setSelectedItemWithValue(String itemValue)
    {
        setSelectedItem(getIndexWithValue(itemValue));
    }

    /**
     * Linear scan returning the first entry whose label matches exactly and case-sensitively.
     * Returns -1 when none matches or items is null.
     */
    public int getIndexWithText(String itemText)
    {
        ListItem item;
        if(items == null) return -1;
        for(int loop=0; loop<items.size(); loop++)
        {
            item = items.elementAt(loop);
            if(item != null)
                if(item.text.compareTo(itemText) == 0)
                    return loop;
        }
        return -1;
    }

    /**
     * Same scan as getIndexWithText, but on the stored value instead of the label.
     */
    public int getIndexWithValue(String itemValue)
    {
        ListItem item;
        if(items == null) return -1;
        for(int loop=0; loop<items.size(); loop++)
        {
            item = items.elementAt(loop);
            if(item != null)
                if(item.value.compareTo(itemValue) == 0)
                    return loop;
        }
        return -1;
    }

    public int getSelectedItemPosition()
    {
        return selectedItemPosition;
    }

    // ---------------------------------------------------------------------------- //
    // ------------------------ Getters & Setters ----------------------- //
    // ---------------------------------------------------------------------------- //

    @Override
    public boolean setPropertyValue(String propertyName, String propertyValue)
    {
        // Combobox properties are tried only when the base class does not handle the name. The
        // method returns true when handled and false otherwise.
        if(!super.setPropertyValue(propertyName,propertyValue))
        {
        try
        {
            if(propertyName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_TEXT) == 0)
            {
                setSelectedItemWithText(propertyValue);
                return true;
            }
            else if(propertyName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_VALUE) == 0)
            {
                setSelectedItemWithValue(propertyValue);
                return true;
            }
            else if(propertyName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_INDEX) == 0)
            {
                // A non-numeric index throws here. The catch below turns that into a false result.
                setSelectedItem(Integer.parseInt(propertyValue));
                return true;
            }
            else if(propertyName.startsWith(ItemPropertyConsts.PROPERTY_SELECTED_TABLEROW))
            {
                // Exactly two parts are required. A name without the column part, or with an extra
                // '|', is ignored and returns false.
                String[] data = UtilityManager.split(propertyName,'|');
                if(data.length == 2)
                {
                    ListItem item;
                    if(items == null) return false;
                    for(int loop=0; loop<items.size(); loop++)
                    {
                        item = items.elementAt(loop);
                        if(item != null)
                        {
                            AbstractTableRow selectedTableRow = item.tableRow;
                            if(selectedTableRow != null)
                            {
                                String cellValue = selectedTableRow.getCellWithColumName(data[1]);
                                if(cellValue != null)
                                    if(cellValue.compareTo(propertyValue) == 0)
                                    {
                                        setSelectedItem(loop);
                                        return true;
                                    }
                            }
                        }
                    }
                }
            }
            else if(propertyName.compareTo(ItemPropertyConsts.PROPERTY_TEXT_ALIGNMENT) == 0) {
                // Stores the mapped constant, so an unrecognized word stores -1.
                setTextAlignment(getAlignment(propertyValue));
                return true;
            }

        }
        catch(Exception ex)
        {
            // Parse or lookup failures are printed and reported as not handled.
            ex.printStackTrace();
        }
        }
        return false;
    }

    @Override
    public String  getPropertyValue(String propName)
    {
        // Every read first passes the selected index to setDataSourceSeek, before the base lookup
        // runs.
        setDataSourceSeek(getSelectedItemPosition());

        String retVal = super.getPropertyValue(propName);
        // A null base result means the name is combobox-specific and is answered from the entries.
        if(retVal == null)
        {
            ListItem item = null;
            try
            {
                // An out-of-range index or null items ends up here, leaving item null. Text and
                // value lookups then return null.
                item = items.elementAt(getSelectedItemPosition());
            }catch(Exception ex){
            }
            if(propName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_TEXT) == 0)
                return item != null ? item.text : null;
            else if(propName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_VALUE) == 0)
                return item != null ? item.value : null;
            else if(propName.compareTo(ItemPropertyConsts.PROPERTY_SELECTED_INDEX) == 0)
                return "" + getSelectedItemPosition();
            else if(propName.startsWith(ItemPropertyConsts.PROPERTY_SELECTED_TABLEROW))
            {
                AbstractTableRow selectedTableRow = getSelectedTableRow();
                if(selectedTableRow != null)
                {
                    // Same prefix|column form as the setter. The cell comes from the selected
                    // entry's stored row.
                    String[] data = UtilityManager.split(propName,'|');
                    if(data.length == 2)
                        return selectedTableRow.getCellWithColumName(data[1]);
                }
            }
            else if(propName.compareTo(ItemPropertyConsts.PROPERTY_TEXT_ALIGNMENT) == 0) {
                // Returns the numeric View constant, not the word it was set from.
                return "" + textAlignment;
            }
        }
        return retVal;
    }
    /**
     * Uses the stored index, not the spinner's current one. An index at or beyond the entry count
     * gives null.
     */
    public AbstractTableRow getSelectedTableRow()
    {
        if(items == null) return null;
        if(items.size() > getSelectedItemPosition())
            return items.elementAt(getSelectedItemPosition()).tableRow;
        else
            return null;
    }

    // ---------------------------------------------------------------------------- //
    // ------------------------ Load Functions ----------------------- //
    // ---------------------------------------------------------------------------- //

    @Override
    public void readPropertiesXML(Node propertiesNode)
    {
        Node propertyNode;
        String propertyName;
        String propertyValue;
        // Only children named PROPERTY are read, each needing Name and Value attributes. Names
        // other than the three handled here are passed to the base class one node at a time.
        for(int propertyIndex=0; propertyIndex<propertiesNode.getChildNodes().getLength(); propertyIndex++)
        {
            propertyNode = propertiesNode.getChildNodes().item(propertyIndex);
            if(propertyNode.getNodeName().compareTo("PROPERTY") == 0)
            {
                propertyName = propertyNode.getAttributes().getNamedItem("Name").getNodeValue();
                propertyValue = propertyNode.getAttributes().getNamedItem("Value").getNodeValue();

                if(propertyName.compareTo("Item Text") == 0)
                    itemText = propertyValue;
                else if(propertyName.compareTo("Item Value") == 0)
                    itemValue = propertyValue;
                else if(propertyName.compareTo(ItemPropertyConsts.PROPERTY_TEXT_ALIGNMENT) == 0) {
                    setTextAlignment(getAlignment(propertyValue));
                }
                else
                    super.readPropertiesXML(propertyNode);
            }
        }
        // Margins are applied after every property is read, so the background margin values from
        // the base properties are in place.
        setMarginValues();
    }

    /**
     * Converts the four background margins with getFlexValue and applies them to the spinner only,
     * on the UI thread. The icon view keeps its own margins.
     */
    public void setMarginValues(){
        DynamicActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    int marginLeft = DynamicActivity.instance.getFlexValue(bgMarginLeft);
                    int marginRight = DynamicActivity.instance.getFlexValue(bgMarginRight);
                    int marginTop = DynamicActivity.instance.getFlexValue(bgMarginTop);
                    int marginBottom = DynamicActivity.instance.getFlexValue(bgMarginBottom);

                    // The cast relies on the RelativeLayout params the constructor gave the
                    // spinner.
                    RelativeLayout.LayoutParams newlayoutParams = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
                    newlayoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

                    spinner.setLayoutParams(newlayoutParams);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        });

    }

    /**
     * Icon drawn over the spinner. Its drawable and placement come from the style in
     * refreshBgImage.
     */
    public ImageView iconType;
    @Override
    public void refreshBgImage() {
        super.refreshBgImage();
        Resource icon = null;
        try
        {
         // With no style item or no icon resource, the icon view is left unchanged.
         if(cssItem != null) icon = cssItem.getIconResource();

            if(icon != null)
            {

                // The drawable is fetched before posting, and only the view updates run on the UI
                // thread.
                final Drawable iconNormal = MediaManager.instance.getDrawable(icon.localResourceId);

                DynamicActivity.instance.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            try {
                                boolean isIconAlignedRight = cssItem.isIconAlignmentRight();
                                int margin = cssItem.getIconMargin();
                                int iconWidthValue = cssItem.getIconWidth();
                                int iconHeightValue = cssItem.getIconHeight();

                                // Width and height come from the style, and the icon is centred
                                // vertically. The same margin goes on both sides whether the icon
                                // sits at the right or the left.
                                RelativeLayout.LayoutParams iconTypeParams = new RelativeLayout.LayoutParams
                                        (iconWidthValue, iconHeightValue);
                                iconTypeParams.addRule(RelativeLayout.CENTER_VERTICAL);

                                if (isIconAlignedRight){
                                    iconTypeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    iconTypeParams.setMargins(margin, 0, margin, 0);
                                }else{
                                    iconTypeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    iconTypeParams.setMargins(margin, 0, margin, 0);
                                }

                                iconType.setLayoutParams(iconTypeParams);
                                // If the drawable failed to load, the new layout still applies and
                                // the previous image stays.
                                if(iconNormal != null)
                                    iconType.setImageDrawable(iconNormal);

                            }catch (Exception ex){}

                        }
                    });
            }

        }
        catch(Exception ex)
        {
        }
    }


}
