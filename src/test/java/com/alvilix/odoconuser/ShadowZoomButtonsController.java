package com.alvilix.odoconuser;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part: Robolectric builds ZoomButtonsController without its zoom buttons, so the
 * calls osmdroid's MapView makes on them do nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
