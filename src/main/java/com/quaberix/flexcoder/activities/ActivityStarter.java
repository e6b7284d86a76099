/*
 * Launcher step that forwards to the landscape or portrait activity with the incoming extras
 * copied, then finishes so it does not stay on the back stack.
 */
package com.quaberix.flexcoder.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityStarter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet always returns false, so only the portrait branch runs.
        if (isTablet()) {
            Intent intent = new Intent(this, ActivityLandscape.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                // Any exception while copying extras is ignored, so the target still starts, just
                // without them.
                intent.putExtras(getIntent().getExtras());
            } catch (Exception ignored) {
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ActivityPortraid.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                intent.putExtras(getIntent().getExtras());
            } catch (Exception ignored) {
            }
            startActivity(intent);
            finish();
        }
    }

    public boolean isTablet() {
        return false;
    }
}
