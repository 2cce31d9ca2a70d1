/*
 * Tests that Dico loads the word list chosen by the stored language and child-mode options.
 * choose() writes those options through GameOptions and saves them with the same activity that
 * loadXml or loadXmlB then reads with. The checks cover the language each load reports, a sample
 * word from each list, that every word holds only lowercase letters, the length bounds of small
 * and average words, and that loadXmlB yields the same words in the same order as loadXml.
 */
package com.bradadex.android.simpletypespeed.dico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bradadex.android.simpletypespeed.option.GameOptions;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DicoTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Dico dico = Dico.getInstance();

    private void choose(String lang, boolean childMode) {
        // Loading first keeps the other stored options. The new language and child mode then reach
        // both the singleton and the stored preferences before any load.
        GameOptions options = GameOptions.getInstance();
        options.load(activity);
        options.setLangOption(lang);
        options.setChildMode(childMode);
        options.save(activity);
    }

    @Test
    public void loadXmlReadsTheListOfTheOptionsAndKeepsTheLengthLimits() throws Exception {
        // Each row gives a language, child mode as text, and a word expected in that list.
        String[][] cases = {{"eng", "false", "kitchen"}, {"fr", "false", "fromage"},
                {"eng", "true", "duck"}, {"fr", "true", "velo"}};
        for (String[] c : cases) {
            choose(c[0], Boolean.parseBoolean(c[1]));
            dico.loadXml(activity);
            assertEquals(c[0], dico.getLang());
            assertTrue(c[2], dico.getWordMap().containsValue(c[2]));
            for (String word : dico.getWordMap().values()) {
                // The pattern needs one or more letters a to z, so empty words, capitals and
                // accented letters all fail.
                assertTrue(word, word.matches("[a-z]+"));
            }
        }
        choose("eng", false);
        dico.loadXml(activity);
        // The words are drawn at random, so 300 draws are made to test the bounds over many picks.
        for (int i = 0; i < 300; i++) {
            assertTrue(dico.getRandomSmallWord().length() <= 6);
            assertTrue(dico.getRandomAverageWord().length() <= 10);
        }
    }

    @Test
    public void loadXmlBFillsTheSameWordsAsLoadXml() throws Exception {
        choose("fr", true);
        dico.loadXml(activity);
        ArrayList<String> expected = new ArrayList<String>(dico.getWordMap().values());
        // An English list is loaded in between, so a loadXmlB that left the old French map in
        // place could not pass.
        choose("eng", false);
        dico.loadXml(activity);
        choose("fr", true);
        dico.loadXmlB(activity);
        // Copying the values into lists compares order as well as content, following the map's own
        // iteration order.
        assertEquals(expected, new ArrayList<String>(dico.getWordMap().values()));
    }
}
