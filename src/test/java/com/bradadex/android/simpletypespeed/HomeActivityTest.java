/*
 * Robolectric tests of the home screen as a device's launcher opens it. launch() looks up the
 * package's launch intent and builds and sets up the activity it names. The tests check that this
 * activity shows the "highScore" value stored in the "scorePrefs" preferences, and that Start and
 * Options open GameActivity and OptionActivity. They also check that the score is read again when
 * the screen returns to the front without being re-created.
 */
package com.bradadex.android.simpletypespeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bradadex.android.simpletypespeed.dico.Dico;
import com.bradadex.android.simpletypespeed.game.GameActivity;
import com.bradadex.android.simpletypespeed.option.OptionActivity;
import com.bradadex.free.android.simpletypespeed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The application context is used both to resolve the launcher and to write preferences. The
     * first test's "0" relies on the preferences starting empty in each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest names as launcher, as a device's launcher does. */
    private ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The launch intent is the one the package manager builds for the manifest's launcher
        // activity, so its component carries that activity's class name.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so the shown views already
        // hold what those steps wrote.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    private String shownHighScore(Activity home) {
        return ((TextView) home.findViewById(R.id.homeHighScoreInput)).getText().toString();
    }

    @Test
    public void launcherShowsStoredHighScore() throws Exception {
        Activity home = launch().get();
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("0", shownHighScore(home));
        assertEquals("eng", Dico.getInstance().getLang());

        // commit() writes synchronously, so the second launch reads 42 rather than the earlier
        // value.
        context.getSharedPreferences("scorePrefs", 0).edit().putLong("highScore", 42L).commit();
        home = launch().get();
        System.out.println("Home screen high score: " + shownHighScore(home));
        assertEquals("42", shownHighScore(home));
    }

    @Test
    public void startAndOptionsOpenTheirScreensAndTheHighScoreIsReadOnReturn() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity home = controller.get();
        home.findViewById(R.id.homeStartButton).performClick();
        // getNextStartedActivity removes and returns the oldest intent not yet checked, so each
        // click is checked right after it is made.
        assertEquals(GameActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.homeOptionButton).performClick();
        assertEquals(OptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        context.getSharedPreferences("scorePrefs", 0).edit().putLong("highScore", 7L).commit();
        // This cycles the same activity through pause, stop, restart, start and resume without
        // re-creating it. A "7" therefore shows the score is read on the way back to the front,
        // not only at creation.
        controller.pause().stop().restart().start().resume();
        assertEquals("7", shownHighScore(home));
    }
}
