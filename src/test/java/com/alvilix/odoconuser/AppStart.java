package com.alvilix.odoconuser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: its launcher, RegistrationActivity, run in its host (Robolectric) against the
 * web service at -Dstart.url, for -Dstart.seconds, printing what each screen shows and the app's
 * log. README: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Phone phone = new Phone(System.getProperty("start.url", "http://127.0.0.1:8080/userws/UserApp/"));
        phone.start();
        String shown = "";
        for (int i = 0; i < Integer.getInteger("start.seconds", 20); i++) {
            phone.run(1000);
            if (!phone.screen().equals(shown)) {
                shown = phone.screen();
                System.out.println("SCREEN " + shown);
            }
        }
    }
}
