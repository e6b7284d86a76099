/*
 * Checks how a Combobox reads and writes its properties over a three-row table of cities. The
 * combobox helper registers REST model 7 and stores a ready response for it, so loading needs no
 * network. It then builds a page whose ITEM maps each entry's text to root.name and its value to
 * root.code, shows it, refreshes it and idles the main looper so the spinner holds Adana, Bolu and
 * Çorum. Tests then set selections by text, value, index or table column and read them back. Other
 * tests check thread handling on reload and how read properties are applied to the spinner and its
 * icon.
 */
package com.quaberix.flexcoder2.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quaberix.flexcoder.activities.ActivityPortraid;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.weltetor.datasource.DataSourceContext;
import com.weltetor.datasource.connection.RestModel;
import com.weltetor.datasource.json.table.JsonTable;
import com.weltetor.xml.XmlUtilities;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class ComboboxTest {

    /** A combobox read from an ITEM node with the given properties, over three cities. */
    private static Combobox combobox(String properties) throws Exception {
        DynamicActivity activity = Robolectric.buildActivity(ActivityPortraid.class).setup().get();
        // The two columns listed here are those the entries' text and value templates refer to.
        RestModel model = new RestModel(7, "http://localhost/cities", List.of("root.cities.name", "root.cities.code"));
        DataSourceContext.instance().restModelRegistry().put(7, model);
        // Storing the response under the model's identity is what the page reads on refresh.
        DataSourceContext.instance().responseStore.putResponse(model.identity(),
                "{\"cities\":[{\"name\":\"Adana\",\"code\":\"01\"},{\"name\":\"Bolu\",\"code\":\"14\"},{\"name\":\"Çorum\",\"code\":\"19\"}]}");
        Page page = new Page(activity, (Element) XmlUtilities.stringToNode("<PAGE><ITEM Type='Combobox' Id='7'>"
                + "<DATASOURCE Id='7' Root='root.cities'/><PROPERTIES><PROPERTY Name='Item Text' Value='{root.name}'/>"
                + "<PROPERTY Name='Item Value' Value='{root.code}'/>" + properties + "</PROPERTIES></ITEM></PAGE>"));
        // Setting the page as content lets its views get layout parameters and be laid out.
        activity.setContentView(page);
        page.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        return (Combobox) page.items.get(0);
    }

    @Test
    public void setPropertyValueSelectsEntries() throws Exception {
        Combobox combobox = combobox("");
        // setPropertyValue returns true when the property was handled, here selecting Bolu at
        // position 1.
        assertTrue(combobox.setPropertyValue("Selected Text", "Bolu"));
        assertEquals(1, combobox.getSelectedItemPosition());
        assertTrue(combobox.setPropertyValue("Selected Value", "19"));
        assertEquals(2, combobox.getSelectedItemPosition());

        // Text that isn't a number is rejected and leaves the selection at 2.
        assertFalse(combobox.setPropertyValue("Selected Index", "iki"));
        assertEquals(2, combobox.getSelectedItemPosition());
        // Indexes are clamped to the entries: -1 gives 0 and 9 gives 2, the last of three.
        assertTrue(combobox.setPropertyValue("Selected Index", "-1"));
        assertEquals(0, combobox.getSelectedItemPosition());
        assertTrue(combobox.setPropertyValue("Selected Index", "9"));
        assertEquals(2, combobox.getSelectedItemPosition());
        // An unknown text is accepted and falls back to the first entry.
        assertTrue(combobox.setPropertyValue("Selected Text", "Yok"));
        assertEquals(0, combobox.getSelectedItemPosition());

        // The name after the bar picks a table column; 14 matches Bolu's code at row 1.
        assertTrue(combobox.setPropertyValue("Selected TableRow|root.code", "14"));
        assertEquals(1, combobox.getSelectedItemPosition());
        // A column value no row holds is rejected and keeps the current selection.
        assertFalse(combobox.setPropertyValue("Selected TableRow|root.code", "99"));
        assertEquals(1, combobox.getSelectedItemPosition());
        // The spinner's own selection is updated through the main looper, so it is idled before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bolu", ((Spinner) combobox.getChildAt(0)).getSelectedItem());

        assertTrue(combobox.setPropertyValue("Text Alignment", "Center"));
        // Alignment is read back as the View constant written in decimal.
        assertEquals("" + View.TEXT_ALIGNMENT_CENTER, combobox.getPropertyValue("Text Alignment"));
    }

    @Test
    public void selectionFromAnotherThreadOutlivesAShorterLoad() throws Exception {
        Combobox combobox = combobox("");
        // The selection is made off the main thread and must still reach the spinner.
        Thread worker = new Thread(() -> combobox.setSelectedItem(2));
        worker.start();
        worker.join();
        JsonTable oneCity = new JsonTable("cities", 7);
        oneCity.setColumns(List.of("root.name", "root.code"));
        // The data is a single object, so the table has one row, Adana.
        oneCity.setData(JsonParser.parseString("{\"name\":\"Adana\",\"code\":\"01\"}"));
        combobox.loadWithTable(oneCity);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 no longer exists after the one-row load, and the spinner shows the only
        // entry.
        assertEquals("Adana", ((Spinner) combobox.getChildAt(0)).getSelectedItem());
    }

    @Test
    public void getPropertyValueReadsTheSelection() throws Exception {
        Combobox combobox = combobox("");
        combobox.setSelectedItem(2);
        assertEquals("Çorum", combobox.getPropertyValue("Selected Text"));
        assertEquals("19", combobox.getPropertyValue("Selected Value"));
        assertEquals("2", combobox.getPropertyValue("Selected Index"));
        // A column read through the TableRow form gives the selected row's value.
        assertEquals("19", combobox.getPropertyValue("Selected TableRow|root.code"));
        // A bare column name also reads the selected row, and one the table lacks gives null.
        assertEquals("Çorum", combobox.getPropertyValue("root.name"));
        assertNull(combobox.getPropertyValue("root.plate"));
    }

    @Test
    public void readPropertiesAreAppliedOnLoad() throws Exception {
        Combobox combobox = combobox("<PROPERTY Name='Font Size' Value='22'/><PROPERTY Name='Text Color' Value='#FF0000'/>"
                + "<PROPERTY Name='Accessibility Label' Value='Şehir'/><PROPERTY Name='Margin Left' Value='4'/>"
                + "<PROPERTY Name='Margin Top' Value='6'/><PROPERTY Name='Margin Right' Value='8'/>"
                + "<PROPERTY Name='Margin Bottom' Value='10'/><PROPERTY Name='Enabled' Value='false'/>"
                + "<PROPERTY Name='Icon' Value='icon.png'/><PROPERTY Name='Icon Alignment' Value='Left'/>"
                + "<PROPERTY Name='Icon Margin' Value='3'/><PROPERTY Name='Icon Width' Value='30'/>"
                + "<PROPERTY Name='Icon Height' Value='20'/>");
        Spinner spinner = (Spinner) combobox.getChildAt(0);
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
        DynamicActivity activity = DynamicActivity.instance;
        // Margins are passed through getFlexValue, so they scale with the screen.
        assertEquals(activity.getFlexValue(4), margins.leftMargin);
        assertEquals(activity.getFlexValue(6), margins.topMargin);
        assertEquals(activity.getFlexValue(8), margins.rightMargin);
        assertEquals(activity.getFlexValue(10), margins.bottomMargin);
        assertFalse(spinner.isEnabled());
        assertEquals("Şehir", spinner.getContentDescription());

        TextView entry = (TextView) spinner.getAdapter().getView(0, null, spinner);
        assertEquals(Color.RED, entry.getCurrentTextColor());
        // Text size is set in scaled pixels, so it is divided by scaledDensity and compared within
        // 0.01.
        assertEquals(22f, entry.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        ImageView icon = combobox.iconType;
        assertNotNull(icon.getDrawable());
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, iconParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        // Left alignment sets only the left rule; a right rule left over would stretch the icon
        // between both sides.
        assertEquals(0, iconParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        // Icon width and margin are applied as given, without getFlexValue scaling.
        assertEquals(30, iconParams.width);
        assertEquals(3, iconParams.leftMargin);

        combobox.setPropertyValue("Enabled", "true");
        // Enabling takes effect at once, with no looper idle needed.
        assertTrue(spinner.isEnabled());
        combobox.setPropertyValue("Icon Alignment", "Right");
        // The alignment change is applied through the main looper, so it is idled before the rules
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) icon.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }
}
