package com.google.android.apps.camera.bottombar;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the host camera app's thumbnail view.
 */
public class RoundedThumbnailView extends View {

    public RoundedThumbnailView(Context context) {
        super(context);
    }
}
