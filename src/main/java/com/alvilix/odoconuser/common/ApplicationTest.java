/*
 * Minimal Android instrumentation test case that sets up the base Application class; it defines no
 * test methods of its own.
 */
package com.alvilix.odoconuser.common;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
