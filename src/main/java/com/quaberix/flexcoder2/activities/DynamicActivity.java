/*
 * Builds the app's screen in two phases. onCreate shows a splash inside a RelativeLayout and
 * starts a worker thread. That thread parses assets/project.xml. For each RESTMODEL node it
 * registers a RestModel in DataSourceContext and fetches the model's URL, one after another on the
 * same thread. The first PAGE node then becomes a Page on the UI thread, replacing the splash. The
 * static instance lets other code, such as MediaManager, reach the running activity's assets.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.items.Page;
import com.quaberix.flexcoder2.tools.Logger;
import com.weltetor.datasource.DataSourceContext;
import com.weltetor.datasource.connection.RestModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A screen of the app: it shows the splash, loads the project that the app ships in
 * assets/project.xml off the UI thread, then shows the project's page in place of the splash.
 */
public abstract class DynamicActivity extends Activity {

    /** The running screen. */
    public static DynamicActivity instance;

    /**
     * The root view: it holds the splash until the UI-thread runnable in loadProject swaps in the
     * page.
     */
    private RelativeLayout display;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the worker starts, so code run during loading already sees this activity.
        instance = this;

        display = new RelativeLayout(this);
        display.setBackground(getBackgroundDrawable());
        initSplash(display);
        setContentView(display);

        // Parsing and network I/O run here because Android rejects network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadProject();
            }
        }).start();
    }

    protected abstract Drawable getBackgroundDrawable();

    protected abstract void initSplash(RelativeLayout displayRL);

    /**
     * A designer value in pixels of this display.
     */
    public int getFlexValue(int value) {
        // Scales by screen density and rounds half up. At density 1.5, a value of 15 gives 22.5,
        // which rounds to 23.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the file in a viewer for its type, which its extension tells.
     */
    public void openOfficeFileViewer(String path) {
        // If the path has no dot, lastIndexOf gives -1 and the whole path becomes the extension.
        // "Report.PDF" yields "pdf". An unknown extension gives a null MIME type.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        startActivity(intent);
    }

    /**
     * Registers the project's REST models, fetches their responses and shows its page.
     */
    private void loadProject() {
        try {
            // Any failure lands in the catch, which logs it and leaves the splash showing.
            // Failures include a missing asset, bad XML or a non-numeric Id.
            final Element project = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(getAssets().open("project.xml")).getDocumentElement();
            NodeList modelNodes = project.getElementsByTagName("RESTMODEL");
            for (int index = 0; index < modelNodes.getLength(); index++) {
                Element modelNode = (Element) modelNodes.item(index);
                List<String> fields = new ArrayList<String>();
                // getElementsByTagName searches all descendants of the model node, not only its
                // direct children.
                NodeList fieldNodes = modelNode.getElementsByTagName("FIELD");
                for (int field = 0; field < fieldNodes.getLength(); field++) {
                    fields.add(((Element) fieldNodes.item(field)).getAttribute("Name"));
                }
                // A missing or non-numeric Id throws here, which stops the remaining models and
                // the page.
                RestModel model = new RestModel(Integer.parseInt(modelNode.getAttribute("Id")), modelNode.getAttribute("Url"), fields);
                // The registry is keyed by id, so a repeated Id replaces the earlier model; both
                // are still fetched.
                DataSourceContext.instance().restModelRegistry().put(model.getId(), model);
                // Blocks until the request finishes or fails, so responses are stored in document
                // order.
                fetch(model);
            }

            // Posted only after every fetch has returned, so all responses are stored before the
            // page is built.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first PAGE node is shown.
                    Page page = new Page(DynamicActivity.this, (Element) project.getElementsByTagName("PAGE").item(0));
                    // Removes the splash.
                    display.removeAllViews();
                    display.addView(page, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    page.refresh();
                }
            });
        } catch (Exception e) {
            Logger.error("DynamicActivity_loadProject; error => " + e);
        }
    }

    /**
     * Stores the model's response under its identity; a failed request stores nothing.
     */
    static void fetch(RestModel model) {
        // try-with-resources closes the stream. The whole body is read and decoded as UTF-8.
        try (InputStream stream = new URL(model.getUrl()).openConnection().getInputStream()) {
            // Keyed by "id|url", so one URL under two ids is stored twice.
            DataSourceContext.instance().responseStore.putResponse(model.identity(), new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A response stored earlier under the same identity is left unchanged.
            Logger.error("DynamicActivity_fetch; url => " + model.getUrl() + ", error => " + e);
        }
    }
}
