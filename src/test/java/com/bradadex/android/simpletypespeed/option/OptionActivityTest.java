/*
 * Tests the options screen as opened from the home screen's button. openOptions checks the
 * defaults shown (easy, eng, three difficulties, two languages). pickFrenchChildMode then selects
 * the second language and ticks child mode, which disables the difficulty spinner. The tests check
 * that saving writes the preferences, updates the GameOptions singleton, reloads Dico and closes
 * the screen. They also check that leaving without saving stores nothing and leaves the singleton
 * at its defaults, and that a later options screen shows child mode unticked and saves it that
 * way.
 */
package com.bradadex.android.simpletypespeed.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bradadex.android.simpletypespeed.HomeActivity;
import com.bradadex.android.simpletypespeed.dico.Dico;
import com.bradadex.free.android.simpletypespeed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    private ActivityController<OptionActivity> controller;
    private OptionActivity options;
    private Spinner difficulty, lang;

    /** Opens the options from the home screen's button, as the app does. */
    @Before
    public void openOptions() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.homeOptionButton).performClick();
        controller = Robolectric.buildActivity(OptionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        options = controller.get();
        difficulty = (Spinner) options.findViewById(R.id.optionDifficultySpinnerId);
        lang = (Spinner) options.findViewById(R.id.optionLangSpinnerId);
        // These defaults are shown before any option has been stored.
        assertEquals("easy", difficulty.getSelectedItem());
        assertEquals("eng", lang.getSelectedItem());
        assertEquals(3, difficulty.getCount());
        assertEquals(2, lang.getCount());
    }

    private void pickFrenchChildMode() {
        lang.setSelection(1);
        // Idling runs any selection callback posted to the main looper before child mode is
        // ticked.
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewById(R.id.childCheckBox).performClick();
        assertFalse(difficulty.isEnabled());
    }

    @Test
    public void saveStoresTheOptionsReloadsTheWordListAndCloses() {
        pickFrenchChildMode();
        options.findViewById(R.id.optionButtonId).performClick();

        SharedPreferences stored = options.getSharedPreferences(GameOptions.PREFS_NAME, 0);
        assertEquals("fr", stored.getString("lang", null));
        // Difficulty is still stored as "easy" even though its spinner was disabled.
        assertEquals("easy", stored.getString("difficulty", null));
        assertTrue(stored.getBoolean("isChildMode", false));
        assertEquals("fr", GameOptions.getInstance().getLangOption());
        assertTrue(GameOptions.getInstance().getChildMode());
        assertEquals("fr", Dico.getInstance().getLang());
        // "velo" is in the French child list, so this shows the save reloaded the word list.
        assertTrue(Dico.getInstance().getWordMap().containsValue("velo"));
        assertTrue(options.isFinishing());
    }

    @Test
    public void leavingWithoutSaveStoresNothing() {
        pickFrenchChildMode();
        // A second click unticks child mode, and the difficulty spinner is enabled again.
        options.findViewById(R.id.childCheckBox).performClick();
        assertTrue(difficulty.isEnabled());
        controller.pause().stop().destroy();

        // Nothing is in the preferences, and the singleton still holds the defaults, so the
        // choices only on screen were never applied.
        assertTrue(options.getSharedPreferences(GameOptions.PREFS_NAME, 0).getAll().isEmpty());
        assertEquals("eng", GameOptions.getInstance().getLangOption());
        assertFalse(GameOptions.getInstance().getChildMode());
    }

    @Test
    public void saveAfterLeavingWithoutSaveStoresTheShownChildMode() {
        pickFrenchChildMode();
        controller.pause().stop().destroy();
        // This new screen is built directly, not through the home screen.
        options = Robolectric.setupActivity(OptionActivity.class);
        // The tick made on the earlier screen is not carried over.
        assertFalse(((CheckBox) options.findViewById(R.id.childCheckBox)).isChecked());
        options.findViewById(R.id.optionButtonId).performClick();

        SharedPreferences stored = options.getSharedPreferences(GameOptions.PREFS_NAME, 0);
        // The default passed here is true, so the assertion proves a stored false rather than a
        // missing key. The French choice was not carried over either.
        assertFalse(stored.getBoolean("isChildMode", true));
        assertEquals("eng", stored.getString("lang", null));
        assertFalse(GameOptions.getInstance().getChildMode());
    }
}
