/*
 * Checks that the Settings activity writes each preference to storage, read back through
 * Utility.getDataVar, and that its rate, share and contact entries start the expected intents. The
 * first test reads the values written on first open, changes every control, and idles the main
 * looper before reading again. The second test clicks each entry and pops the intents Robolectric
 * recorded, in click order.
 */
package com.BelnoVia.belnovia;

import static com.BelnoVia.belnovia.Helpers.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.BelnoVia.belnovia.End_activities.Settings;
import com.BelnoVia.belnovia.Others.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String stored(String name) {
        return Utility.getDataVar(context(), name);
    }

    @Test
    public void settings_storeTheDefaultsThenEachChoice() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Idling the main looper runs any posted work, so values written through posted tasks are
        // in storage before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("frag_recent", stored("choixaccueil"));
        assertEquals("1", stored("tailletexte"));
        assertEquals("true", stored("affichersource"));
        assertEquals("false", stored("swipeart"));

        // Each click flips a switch from its stored value, so checked defaults turn into their
        // opposites: affichersource goes from true to false and swipeart from false to true.
        settings.findViewById(R.id.radioButtonSujets).performClick();
        ((SeekBar) settings.findViewById(R.id.seekBarTailleTexte)).setProgress(3);
        for (int id : new int[]{R.id.switchSettingsAfficherSources, R.id.switchSettingsActiverAnimations, R.id.switchSettingsIndicateurLus,
                R.id.switchSettingsOrientation, R.id.switchSettingsSwipe, R.id.switchSettingsHideToolbar}) {
            settings.findViewById(id).performClick();
        }
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(8);
        // A spinner selection reaches its listener through a posted message, so the looper is
        // idled again before reading.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("messujets", stored("choixaccueil"));
        assertEquals("1.3", stored("tailletexte"));
        assertEquals("false", stored("affichersource"));
        assertEquals("false", stored("activeranimations"));
        assertEquals("true", stored("griserlus"));
        assertEquals("true", stored("orientation"));
        assertEquals("true", stored("swipeart"));
        assertEquals("true", stored("hidetoolbar"));
        assertEquals("-1", stored("choixduree"));
    }

    @Test
    public void settings_rateShareAndContactStartTheirIntents() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        settings.findViewById(R.id.textViewNoter).performClick();
        // getNextStartedActivity pops the oldest recorded intent, so each assertion checks the
        // intent of the click just above it.
        assertEquals("market://details?id=com.BelnoVia.belnovia", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.textViewPartager).performClick();
        // Share and contact wrap their intent in a chooser, so the real intent sits under
        // EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.BelnoVia.belnovia"));
        settings.findViewById(R.id.textViewContacter2).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + settings.getString(R.string.mailcontact), mail.getDataString());
    }
}
