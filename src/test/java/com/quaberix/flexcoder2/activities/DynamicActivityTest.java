/*
 * Checks that a REST fetch from a server that cannot be reached stores no response and logs the
 * URL it tried. It then checks that a combobox bound to that model loads no entries. The model is
 * registered under id 9 so that the page's DATASOURCE element resolves to it.
 */
package com.quaberix.flexcoder2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.quaberix.flexcoder.activities.ActivityPortraid;
import com.quaberix.flexcoder2.items.Combobox;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.tools.Logger;
import com.weltetor.datasource.DataSourceContext;
import com.weltetor.datasource.connection.RestModel;
import com.weltetor.xml.XmlUtilities;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {

    @Test
    public void unreachableServerLeavesTheComboboxEmpty() throws Exception {
        DynamicActivity activity = Robolectric.buildActivity(ActivityPortraid.class).setup().get();
        // Port 9 on localhost is expected to refuse the connection, so the fetch fails.
        RestModel model = new RestModel(9, "http://localhost:9/regions.json", List.of("root.cities.name"));
        // Registering under 9 lets the page's DATASOURCE Id='9' find this model.
        DataSourceContext.instance().restModelRegistry().put(9, model);

        DynamicActivity.fetch(model);
        // A null response for the model's identity is what leaves the combobox with nothing to
        // show.
        assertNull(DataSourceContext.instance().responseStore.getResponse(model.identity()));
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(log -> log.msg.startsWith("DynamicActivity_fetch; url => http://localhost:9/")));

        Page page = new Page(activity, (Element) XmlUtilities.stringToNode("<PAGE><ITEM Type='Combobox' Id='9'>"
                + "<DATASOURCE Id='9' Root='root.cities'/><PROPERTIES><PROPERTY Name='Item Text' Value='{root.name}'/></PROPERTIES></ITEM></PAGE>"));
        // refresh posts the load, so the main looper is idled before the adapter is counted.
        page.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((Spinner) ((Combobox) page.items.get(0)).getChildAt(0)).getAdapter().getCount());
    }
}
