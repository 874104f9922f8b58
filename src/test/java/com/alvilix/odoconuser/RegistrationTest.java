/*
 * Robolectric tests of phone registration. Each test starts the app through the inherited phone
 * and drives it as a user would: it types into views by id, taps buttons by their label, and hands
 * await a label and a Callable condition on the screen shown. The helpers above the tests bundle
 * the conditions that recur and the four-box OTP entry. Results are checked through toasts, the
 * top fragment or activity, and the profile read back from State. OTPs are taken from otpFor by
 * mobile number.
 */
package com.alvilix.odoconuser;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.alvilix.odoconuser.fragment.OTPFragment;
import com.alvilix.odoconuser.fragment.ProfileFragment;
import com.alvilix.odoconuser.pojo.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a phone, from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppRun {

    void awaitMobileEntry() {
        await("the mobile entry", new Callable<Boolean>() {
            public Boolean call() {
                return visible(R.id.etMobile);
            }
        });
    }

    void awaitOtpScreen() {
        await("the OTP screen", new Callable<Boolean>() {
            public Boolean call() {
                return phone.top() instanceof OTPFragment;
            }
        });
    }

    void awaitUserMain() {
        await("UserMain", new Callable<Boolean>() {
            public Boolean call() {
                return phone.activity() instanceof UserMain;
            }
        });
    }

    /**
     * Splits a four-character OTP across the four one-character boxes, in order, and then taps Go.
     * An otp shorter than four characters makes substring throw StringIndexOutOfBoundsException.
     */
    void enterOtp(String otp) {
        type(R.id.etOTP1, otp.substring(0, 1));
        type(R.id.etOTP2, otp.substring(1, 2));
        type(R.id.etOTP3, otp.substring(2, 3));
        type(R.id.etOTP4, otp.substring(3, 4));
        phone.tap("Go");
    }

    /**
     * Always returns an OTP different from the one given: 1234 turns into 4321, and anything else
     * turns into 1234. For example, wrong("5678") is "1234".
     */
    String wrong(String otp) {
        return otp.equals("1234") ? "4321" : "1234";
    }

    @Test
    public void newPhoneOfAKnownEmployee() {
        phone.start();
        awaitMobileEntry();
        phone.tap("Submit");
        assertEquals("Please enter mobile number", Phone.toast());
        // A nine-digit number, one short of the ten-digit number used next. It gets a different
        // toast from the empty field that was tried just before.
        type(R.id.etMobile, "982200000");
        phone.tap("Submit");
        assertEquals("Please enter valid mobile number", Phone.toast());

        type(R.id.etMobile, "9822000002");
        phone.tap("Submit");
        awaitOtpScreen();
        // The wrong OTP goes in first. The same four boxes are then typed over with the right OTP,
        // on the same screen.
        enterOtp(wrong(ws.otpFor("9822000002")));
        awaitToast("Please enter valid OTP");
        enterOtp(ws.otpFor("9822000002"));
        awaitUserMain();

        // 9822000002 belongs to a known employee, so the saved profile carries the alternate and
        // corporate details as well as the name.
        Profile profile = State.getState().db.getUserProfile();
        assertEquals("Rahul Deshmukh", profile.getName());
        assertEquals("9822000012", profile.getAltrMobile());
        assertEquals("rahul.d@example.org", profile.getAltrEmail());
        assertEquals("9822000099", profile.getCorpEmergencyMobile());
    }

    @Test
    public void otpThatCannotReachTheServerSaysSo() {
        phone.start();
        awaitMobileEntry();
        type(R.id.etMobile, "9822000002");
        phone.tap("Submit");
        awaitOtpScreen();
        // The URL is switched only after the OTP screen is up, so the mobile submission has
        // already gone through and only the OTP check meets the unreachable address.
        State.getState().setUrl("http://127.0.0.1:9/userws/UserApp/");
        enterOtp(ws.otpFor("9822000002"));
        awaitToast("Not able to connect to ODOCON");
    }

    @Test
    public void newPhoneOfAnUnknownMobileMakesANewProfile() {
        phone.start();
        awaitMobileEntry();
        type(R.id.etMobile, "9811100001");
        phone.tap("Submit");
        awaitOtpScreen();
        enterOtp(ws.otpFor("9811100001"));
        // An unknown mobile passes the OTP check but then lands on ProfileFragment instead of
        // UserMain.
        await("the new profile screen", new Callable<Boolean>() {
            public Boolean call() {
                return phone.top() instanceof ProfileFragment;
            }
        });
        // The new-profile screen comes prefilled with the mobile that was just verified.
        assertEquals("9811100001", ((android.widget.EditText) phone.view(R.id.etMobile)).getText().toString());
        type(R.id.etName, "Nikhil Rao");
        type(R.id.etEmail, "nikhil.rao@example.com");
        type(R.id.etEmergencyMobile, "9811100009");
        phone.tap("Save");
        awaitUserMain();
        assertEquals("Nikhil Rao", State.getState().db.getUserProfile().getName());
    }

    @Test
    public void registeredPhoneGetsItsProfile() {
        // The device's IMEI is bound before start, so the app goes straight to UserMain with that
        // employee's profile and never shows the mobile entry.
        ws.bind(Phone.IMEI, "9822000003");
        phone.start();
        awaitUserMain();
        Profile profile = State.getState().db.getUserProfile();
        assertEquals("Meera Joshi", profile.getName());
        assertEquals("9822000093", profile.getEmergencyMobile());
        assertEquals("Sahyadri Analytics", profile.getCorporate());
    }

    @Test
    public void phoneTheServerForgotGoesBackToRegistration() {
        startRegistered("9822000002");
        // The IMEI is dropped only after the app is up as registered. The app must then notice
        // this by itself, return to RegistrationActivity and empty its config table.
        ws.forget(Phone.IMEI);
        await("the registration screen", new Callable<Boolean>() {
            public Boolean call() {
                return phone.activity() instanceof RegistrationActivity;
            }
        });
        assertTrue(State.getState().db.isConfigTableEmpty());
        awaitMobileEntry();
    }

    @Test
    public void backDuringOtpAsksAndYesQuits() {
        phone.start();
        awaitMobileEntry();
        type(R.id.etMobile, "9822000002");
        phone.tap("Submit");
        awaitOtpScreen();
        View otp = phone.top().getView();
        // Back is dispatched as a key-up event to the OTP fragment's own view, not to the
        // activity.
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.step();
        // The text must match the app's dialog character for character.
        awaitShown("Do you realy want to quit?");
        phone.tap("Yes");
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void noNetworkOffersSettingsAndRetryAsksAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here before it is nulled, so the second half of the test can
        // restore it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.start();
        awaitShown("Not connected to internet do you want to connect?");
        phone.tap("Yes");
        // The newest entry in phone.external is the intent started by Yes, and it must carry the
        // system settings action.
        Intent settings = phone.external.get(phone.external.size() - 1);
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertTrue(Phone.withText(phone.activity().getWindow().getDecorView(), "No internet connection") != null);

        // Once the network is restored, Retry must lead on to the mobile entry.
        shadowOf(cm).setActiveNetworkInfo(network);
        phone.tap("Retry");
        awaitMobileEntry();
    }
}
