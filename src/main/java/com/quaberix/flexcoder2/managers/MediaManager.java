package com.quaberix.flexcoder2.managers;

import android.graphics.drawable.Drawable;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.IOException;
import java.io.InputStream;

public class MediaManager {
    public static final MediaManager instance = new MediaManager();

    /**
     * The drawable of an asset file of the project, or null when it cannot be read.
     */
    public Drawable getDrawable(String localResourceId) {
        try (InputStream stream = DynamicActivity.instance.getAssets().open(localResourceId)) {
            return Drawable.createFromStream(stream, localResourceId);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
