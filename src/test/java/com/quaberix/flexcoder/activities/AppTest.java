/*
 * Drives the app the way a launcher would: ActivityStarter receives a MAIN intent with a project
 * extra and hands off to the portrait screen. It then checks that screen's splash, the page's
 * combobox filled with entries fetched over REST, and the events that choosing an entry fires. The
 * helpers share one path: startFromLauncher yields the intent, display finds the root layout, and
 * waitForCombobox idles the main looper until the asynchronous fetch has filled the spinner. Event
 * checks read the messages logged under Logger.TAG.
 */
package com.quaberix.flexcoder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.quaberix.flexcoder2.items.Combobox;
import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.utilities.SecurityUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as the launcher starts it, with the REST stand-in of stubs/ serving on localhost:8080.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    /**
     * setup runs create, start and resume; ActivityStarter must finish itself and start exactly
     * the next activity, whose intent is returned for the other tests to build from.
     */
    private static Intent startFromLauncher() {
        ActivityStarter starter = Robolectric.buildActivity(ActivityStarter.class,
                new Intent(Intent.ACTION_MAIN).putExtra("project", "demo")).setup().get();
        assertTrue(starter.isFinishing());
        return shadowOf(starter).getNextStartedActivity();
    }

    /**
     * Returns the first view the activity placed in its content frame; callers assume it is a
     * RelativeLayout.
     */
    private static RelativeLayout display(android.app.Activity screen) {
        return (RelativeLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Idles the UI thread until the page's combobox holds the fetched entries. */
    private static Combobox waitForCombobox(ActivityPortraid screen) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, so roughly ten seconds before giving
        // up.
        for (int tries = 0; tries < 500; tries++) {
            // Idling runs callbacks posted to the main thread, which is where the fetched data
            // reaches the page.
            shadowOf(Looper.getMainLooper()).idle();
            View page = display(screen).getChildAt(0);
            if (page instanceof Page) {
                // Assumes the page's first item is the combobox and the spinner is its first
                // child.
                Combobox combobox = (Combobox) ((Page) page).items.get(0);
                Spinner spinner = (Spinner) combobox.getChildAt(0);
                // A null adapter or zero count means the data has not arrived yet, so the loop
                // keeps waiting.
                if (spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0) {
                    return combobox;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the page did not show its combobox");
    }

    /**
     * Copies the adapter's entries in position order, casting each to String.
     */
    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<String>();
        for (int index = 0; index < spinner.getAdapter().getCount(); index++) {
            entries.add((String) spinner.getAdapter().getItem(index));
        }
        return entries;
    }

    @Test
    public void launchShowsThePortraitScreenWithItsSplash() {
        Intent next = startFromLauncher();
        assertEquals(ActivityPortraid.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", next.getStringExtra("project"));
        // The flag is tested as one bit of the flags, so other flags may also be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Only create runs here, so the assertions see the splash as onCreate leaves it, before
        // any page replaces it.
        ActivityPortraid screen = Robolectric.buildActivity(ActivityPortraid.class, next).create().get();
        assertEquals(Color.WHITE, ((ColorDrawable) display(screen).getBackground()).getColor());
        ImageView splash = (ImageView) display(screen).getChildAt(0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, splash.getScaleType());
        // The splash is set as the image content, cropped to fill, in contrast to the landscape
        // screen.
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
    }

    @Test
    public void landscapeScreenStretchesItsSplashAsBackground() {
        ActivityLandscape screen = Robolectric.buildActivity(ActivityLandscape.class).create().get();
        ImageView splash = (ImageView) display(screen).getChildAt(0);
        assertEquals(R.drawable.splash, shadowOf(splash.getBackground()).getCreatedFromResId());
        // The landscape splash is a background, which stretches, so the ImageView has no image
        // content.
        assertEquals(null, splash.getDrawable());
    }

    /** Also the README's start command: prints what the screen shows and writes target/screen.png. */
    @Test
    public void projectPageShowsTheChosenRegionsCities() throws Exception {
        ActivityPortraid screen = Robolectric.buildActivity(ActivityPortraid.class, startFromLauncher()).setup().get();
        Combobox combobox = waitForCombobox(screen);
        Spinner spinner = (Spinner) combobox.getChildAt(0);

        assertEquals(List.of("İzmir", "Manisa", "Aydın"), entries(spinner));
        // Values stay strings, so a leading zero such as in 09 is kept.
        assertEquals("35", combobox.items.get(0).value);
        assertEquals("09", combobox.items.get(2).value);

        View decor = screen.getWindow().getDecorView();
        // Sizes the bitmap from the decor view as laid out by setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: combobox showing \"" + spinner.getSelectedItem() + "\", entries " + entries(spinner)
                + "; written to target/screen.png");
    }

    @Test
    public void choosingACityPerformsItsEvents() throws Exception {
        ActivityPortraid screen = Robolectric.buildActivity(ActivityPortraid.class, startFromLauncher()).setup().get();
        Combobox combobox = waitForCombobox(screen);
        Spinner spinner = (Spinner) combobox.getChildAt(0);

        spinner.performClick();
        // Opening the dropdown alone fires ON_OPEN, before any entry is chosen.
        assertTrue(logged().contains("ItemBase_performEvent; event => ON_OPEN"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks position 2, Aydın, in the dropdown list, with a matching id.
        dialog.getListView().performItemClick(null, 2, 2);
        // Selection callbacks are posted, so the looper is idled before reading the selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, combobox.getSelectedItemPosition());
        assertEquals("Aydın", combobox.getPropertyValue("Selected Text"));
        // The expected log is built by encrypting with the same key, IV and text, so it matches
        // only if the action used those inputs.
        String cipherText = SecurityUtils.encryptAES("flexcoder-key", "flexcoder-iv", "Şehir seçildi");
        assertTrue(logged().contains("ItemBase_performEvent; AESENCRYPT => " + cipherText));
        // Choosing an entry closes the dropdown but must not yet fire ON_CLOSE.
        assertFalse(logged().contains("ItemBase_performEvent; event => ON_CLOSE"));

        // The platform gives the window its focus back once the dropdown is gone; Robolectric does not.
        assertFalse(dialog.isShowing());
        screen.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        assertTrue(logged().contains("ItemBase_performEvent; event => ON_CLOSE"));
    }

    /**
     * Gathers every message under Logger.TAG, in logging order, without filtering by prefix.
     */
    private static List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
