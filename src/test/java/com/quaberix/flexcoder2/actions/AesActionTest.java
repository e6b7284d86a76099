/*
 * Checks the AESENCRYPT and AESDECRYPT actions, both when an item event runs them in sequence and
 * one at a time through Action.create. Each action reads its Key, IV and String from PROPERTY
 * children, and the expected results are computed with SecurityUtils.encryptAES so they match only
 * when the same inputs are used.
 */
package com.quaberix.flexcoder2.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.quaberix.flexcoder.activities.ActivityPortraid;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.Event;
import com.quaberix.flexcoder2.items.ItemBase;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.utilities.SecurityUtils;
import com.weltetor.xml.XmlUtilities;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class AesActionTest {

    /**
     * Key and IV shared by most cases; non-ASCII text checks that multi-byte characters
     * round-trip.
     */
    private static final String KEYS = "<PROPERTY Name='Key' Value='anahtar'/><PROPERTY Name='IV' Value='vektör'/>";

    /**
     * Wraps the properties in an ACTION element of the given type and returns what perform yields;
     * the values are spliced into single-quoted attributes as given.
     */
    private static String perform(String type, String properties) throws Exception {
        return Action.create(RuntimeEnvironment.getApplication(),
                (Element) XmlUtilities.stringToNode("<ACTION Type='" + type + "'>" + properties + "</ACTION>")).perform();
    }

    @Test
    public void eventPerformsItsActionsInOrder() throws Exception {
        ActivityPortraid activity = Robolectric.buildActivity(ActivityPortraid.class).setup().get();
        String cipherText = SecurityUtils.encryptAES("anahtar", "vektör", "gizli");
        // One ON_SELECTED event holds an encrypt action followed by a decrypt of the expected
        // cipher text.
        ItemBase item = new Page(activity, (Element) XmlUtilities.stringToNode("<PAGE><ITEM Type='Combobox' Id='3'>"
                + "<EVENT Name='ON_SELECTED'><ACTION Type='AESENCRYPT'>" + KEYS + "<PROPERTY Name='String' Value='gizli'/></ACTION>"
                + "<ACTION Type='AESDECRYPT'>" + KEYS + "<PROPERTY Name='String' Value='" + cipherText + "'/></ACTION>"
                + "</EVENT></ITEM></PAGE>")).items.get(0);
        item.performEvent(Event.ON_SELECTED);
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(Logger.TAG)) {
            // Other tags and messages are dropped so the comparison covers only the event and its
            // actions.
            if (log.msg.startsWith("ItemBase_performEvent"))
                logged.add(log.msg);
        }
        // The order shows the event is logged first and then each action's result in XML order.
        assertEquals(List.of("ItemBase_performEvent; event => ON_SELECTED", "ItemBase_performEvent; AESENCRYPT => " + cipherText,
                "ItemBase_performEvent; AESDECRYPT => gizli"), logged);
    }

    @Test
    public void encryptAndDecryptRules() throws Exception {
        String text = "Çağrı: şifreli ürün €";
        String cipherText = perform(Action.AESENCRYPT, KEYS + "<PROPERTY Name='String' Value='" + text + "'/>");
        assertNotEquals(text, cipherText);
        assertEquals(text, perform(Action.AESDECRYPT, KEYS + "<PROPERTY Name='String' Value='" + cipherText + "'/>"));
        // Decrypting with a different key gives something other than the plain text, not an
        // exception.
        assertNotEquals(text, perform(Action.AESDECRYPT, "<PROPERTY Name='Key' Value='başka'/><PROPERTY Name='IV' Value='vektör'/>"
                + "<PROPERTY Name='String' Value='" + cipherText + "'/>"));

        // A missing String property is encrypted as an empty string.
        assertEquals(SecurityUtils.encryptAES("anahtar", "vektör", ""), perform(Action.AESENCRYPT, KEYS));
        // Without a Key, encryption yields null; without an IV, decryption does too.
        assertNull(perform(Action.AESENCRYPT, "<PROPERTY Name='IV' Value='vektör'/><PROPERTY Name='String' Value='x'/>"));
        assertNull(perform(Action.AESDECRYPT, "<PROPERTY Name='Key' Value='anahtar'/><PROPERTY Name='String' Value='x'/>"));
        // Text that is not cipher text comes back unchanged from decryption, and so does an empty
        // string.
        assertEquals("düz metin", perform(Action.AESDECRYPT, KEYS + "<PROPERTY Name='String' Value='düz metin'/>"));
        assertEquals("", perform(Action.AESDECRYPT, KEYS + "<PROPERTY Name='String' Value=''/>"));
    }
}
