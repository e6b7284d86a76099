/*
 * Landscape entry activity. It sets static settings in CommonUtilities and Utilities before the
 * shared DynamicActivity setup runs, and records the version string in ConnectionManager after it.
 * The screen gets a white background and a full-size splash image.
 */
package com.quaberix.flexcoder.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.CommonUtilities;
import com.quaberix.flexcoder2.managers.ConnectionManager;
import com.quaberix.flexcoder2.tools.Utilities;

public class ActivityLandscape extends DynamicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These statics are assigned before super.onCreate so they already hold these values while
        // the base class creates the activity.
        Utilities.isEncrypted = true;
        CommonUtilities.DISPLAY_MESSAGE_ACTION = "com.quaberix.flexcoder2.DISPLAY_MESSAGE";
        CommonUtilities.projectDeviceType = "Phone";
        CommonUtilities.pdfLibraryEnable = false;
        CommonUtilities.mode = "pr";

        super.onCreate(savedInstanceState);

        ConnectionManager.fxVersion = "3.109";
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    protected void initSplash(RelativeLayout displayRL) {
        if (displayRL != null) {
            ImageView splashIV = new ImageView(instance);
            splashIV.setBackgroundResource(R.drawable.splash);
            displayRL.addView(splashIV, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
