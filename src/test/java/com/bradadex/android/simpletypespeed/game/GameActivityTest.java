/*
 * Robolectric tests that play GameActivity on a surface the test controls. ShadowGameSurface gives
 * every SurfaceView a Holder that hands out a fresh 60 by 200 bitmap canvas on each lock, and lets
 * the test fire the create and destroy callbacks. startGame saves a difficulty, opens the game
 * through the home screen's Start button, creates the surface and waits for the running state
 * before reporting the surface size. play sleeps in real time while idling the main looper, so
 * both time-based game steps and posted UI work move forward. The tests cover scoring by
 * difficulty, device keys, losing and retry, pausing across leaving the screen, and the keyboard
 * layout for each language.
 */
package com.bradadex.android.simpletypespeed.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bradadex.android.simpletypespeed.HomeActivity;
import com.bradadex.android.simpletypespeed.option.GameOptions;
import com.bradadex.free.android.simpletypespeed.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.ShadowGameSurface.class)
public class GameActivityTest {

    /** A narrow surface, so that words leave it in a few moves. */
    private static final int WIDTH = 60, HEIGHT = 200;

    /**
     * Does the device's part: the holder draws on a Bitmap, and the test creates, sizes and
     * destroys the surface.
     */
    @Implements(SurfaceView.class)
    public static class ShadowGameSurface extends ShadowSurfaceView {
        /**
         * There is one holder per shadowed view, so getHolder always returns the same instance
         * whose callbacks the view registered.
         */
        private final Holder holder = new Holder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * The field is volatile so the test thread sees the canvas most recently set by whichever
         * thread locked it.
         */
        volatile Canvas lastCanvas;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A new bitmap on each lock means lastCanvas records only the last frame's text, which
            // is what drawn() searches.
            lastCanvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
            return lastCanvas;
        }

        void create() {
            // Every registered callback is called, as the device would do when the surface appears
            // or goes away.
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        void destroy() {
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }
    }

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private GameRunnable runnable;
    private Holder holder;
    /**
     * This is the word text size. The scoring test asserts that words enter at an x aligned to it
     * and move left by exactly this much per move.
     */
    private float step;

    /** Opens the game from the home screen's Start button and creates its surface. */
    private void startGame(String difficulty) throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        GameOptions.getInstance().setDifficultyOption(difficulty);
        GameOptions.getInstance().save(home);
        home.findViewById(R.id.homeStartButton).performClick();
        // The game is built from the intent the Start click produced, so whatever the home screen
        // puts in it reaches the game.
        controller = Robolectric.buildActivity(GameActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        game = controller.get();
        SimpleTypeSpeedView view = (SimpleTypeSpeedView) game.findViewById(R.id.simpleTypeSpeedViewId);
        runnable = view.getRunnable();
        step = view.getWordTextSize();
        holder = (Holder) ((ShadowGameSurface) Shadow.extract(view)).getHolder();
        holder.create();
        // The runnable must report STATE_RUNNING within 2 s of surface creation or the test fails
        // as timed out; only then is the size reported.
        play(() -> runnable.getmState() == GameRunnable.STATE_RUNNING, 2000);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    }

    @After
    public void leaveGame() {
        if (controller != null) {
            // setController is not used here; the runnable is told to stop before the activity is
            // torn down. controller is then cleared so that a later @After call, after an explicit
            // leaveGame in a test, does nothing.
            runnable.setRunning(false);
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Runs the main looper along with the real clock until the condition holds. */
    private void play(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            // This fails with "timed out" once the real-clock deadline passes while the condition
            // is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping 20 ms of real time and then idling 20 ms of looper time keeps the two
            // clocks roughly in step.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private Word firstWord() throws InterruptedException {
        play(() -> !runnable.getWordList().isEmpty(), 6000);
        return runnable.getWordList().get(0);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Idling first applies any posted UI updates before the text is read.
        idle();
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Touches the on-screen key with this code. */
    private void press(int code) {
        MyKeyboardView keyboard = (MyKeyboardView) game.findViewById(R.id.myKeyboardView);
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key coordinates are relative to the keyboard's content, so the padding is added
                // to touch the key's centre.
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // A down and an up 20 ms apart at the same point make a tap. If no key's first
                // code matches, the test fails with "no key".
                keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no key " + code);
    }

    private void typeOnScreen(String word) {
        for (char c : word.toCharArray()) {
            press(c);
        }
        // Code 10 is the newline character, the enter key that submits the typed word.
        press(10);
        idle();
    }

    /** The paint of the last frame's text, or null where that frame has no such text. */
    private Paint drawn(String text) {
        // The shadow canvas keeps a history of drawn text. The first event whose text matches
        // gives the paint, and so the colour, for that word.
        ShadowCanvas canvas = Shadow.extract(holder.lastCanvas);
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals(text)) {
                return canvas.getDrawnTextEvent(i).paint;
            }
        }
        return null;
    }

    private int colour(int id) {
        return game.getResources().getColor(id);
    }

    @Test
    public void typedWordsScoreByDifficulty() throws Exception {
        String[] difficulties = {"easy", "medium", "hard"};
        double[] factors = {1, 1.5, 3};
        for (int i = 0; i < 3; i++) {
            startGame(difficulties[i]);
            Word word = firstWord();
            int enteredAt = word.mDrawX;
            // The entry x leaves a whole number of steps to the right edge. For example, with a
            // step of 20 an entry at 40 leaves 20, and 20 % 20 is 0.
            assertEquals(0f, (WIDTH - enteredAt) % step, 0f);
            assertEquals(colour(R.color.green), drawn(word.value).getColor());
            play(() -> word.mDrawX < enteredAt, 2000);
            // One move shifts the word left by exactly one step.
            assertEquals(enteredAt - step, word.mDrawX, 0f);

            // A wrong word leaves the on-screen word in place and the score at 0.
            typeOnScreen("zzz");
            assertEquals(1, runnable.getWordList().size());
            assertEquals("0", text(R.id.currentScoreId));

            typeOnScreen(word.value);
            assertEquals("", text(R.id.inputWordText));
            assertTrue(runnable.getWordList().isEmpty());
            // The score is the word's length times the difficulty factor, cut to a whole number. A
            // 5-letter word gives 5 on easy, 7 from 7.5 on medium, and 15 on hard.
            assertEquals("" + (long) (word.value.length() * factors[i]), text(R.id.currentScoreId));
            // Leaving inside the loop gives each difficulty a fresh game.
            leaveGame();
        }
    }

    private void deviceKey(int keyCode) {
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void deviceKeysFillTheInputAndEnterSubmits() throws Exception {
        startGame("easy");
        Word word = firstWord();
        for (char c : word.value.toCharArray()) {
            // The key code is named from the letter, for example 'a' gives KEYCODE_A.
            deviceKey(KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(c)));
        }
        // The digit adds nothing to the input, as the next check, which expects only the word plus
        // "q", shows.
        deviceKey(KeyEvent.KEYCODE_7);
        deviceKey(KeyEvent.KEYCODE_Q);
        assertEquals(word.value + "q", text(R.id.inputWordText));
        deviceKey(KeyEvent.KEYCODE_DEL);
        assertEquals(word.value, text(R.id.inputWordText));
        deviceKey(KeyEvent.KEYCODE_ENTER);
        assertEquals("", text(R.id.inputWordText));
        // On easy the factor is 1, so the score equals the word's length.
        assertEquals("" + word.value.length(), text(R.id.currentScoreId));
    }

    @Test
    public void lostWordsEndTheGameAndRetryStartsAFreshOne() throws Exception {
        startGame("hard");
        typeOnScreen(firstWord().value);
        long score = runnable.getScore();
        assertTrue(score > 0);
        Word next = firstWord();
        // WIDTH / 3 is integer division, 60 / 3 = 20. The word must be orange there and red at 0.
        play(() -> next.mDrawX == WIDTH / 3, 8000);
        assertEquals(colour(R.color.orange), drawn(next.value).getColor());
        play(() -> next.mDrawX == 0, 2000);
        assertEquals(colour(R.color.red), drawn(next.value).getColor());

        View retry = game.findViewById(R.id.retryButtonId);
        assertEquals(View.GONE, retry.getVisibility());
        // The wait allows up to 25 s for the lost word to end the game and show Retry.
        play(() -> retry.getVisibility() == View.VISIBLE, 25000);
        assertEquals(GameRunnable.STATE_LOSE, runnable.getmState());
        // Only one word was typed, so the stored high score equals the score taken right after it.
        assertEquals(score, game.getSharedPreferences("scorePrefs", 0).getLong("highScore", 0));
        assertEquals("" + score, text(R.id.highScoreId));
        assertNotNull(drawn(game.getString(R.string.loseText)));
        assertNotNull(drawn(game.getString(R.string.newHighScore)));

        // Retry hides itself, restarts the running state with a score of 0, and new words arrive.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(GameRunnable.STATE_RUNNING, runnable.getmState());
        assertEquals("0", text(R.id.currentScoreId));
        firstWord();
    }

    @Test
    public void pauseStopsTheGameAndLeavingKeepsItPaused() throws Exception {
        startGame("easy");
        Word word = firstWord();
        View pauseButton = game.findViewById(R.id.pauseButtonId);
        pauseButton.performClick();
        idle();
        assertEquals(GameRunnable.STATE_PAUSE, runnable.getmState());
        // The button's background switches to the play image while paused and back to pause on
        // resuming.
        assertEquals(R.drawable.play, shadowOf(pauseButton.getBackground()).getCreatedFromResId());
        int pausedAt = word.mDrawX;
        // A key pressed while paused adds nothing to the input.
        press('a');
        assertEquals("", text(R.id.inputWordText));

        controller.pause().stop();
        holder.destroy();
        // The surface stays destroyed for 5.5 s of real time while the activity is stopped. After
        // returning, the game must still be paused, with the same single word at the same x.
        Thread.sleep(5500);
        controller.restart().start().resume();
        holder.create();
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        idle();
        assertEquals(GameRunnable.STATE_PAUSE, runnable.getmState());
        assertEquals(1, runnable.getWordList().size());
        assertEquals(pausedAt, word.mDrawX);

        pauseButton.performClick();
        idle();
        assertEquals(GameRunnable.STATE_RUNNING, runnable.getmState());
        assertEquals(R.drawable.pause, shadowOf(pauseButton.getBackground()).getCreatedFromResId());
        play(() -> word.mDrawX < pausedAt, 2000);
        // After resuming, key presses reach the input again.
        press('a');
        assertEquals("a", text(R.id.inputWordText));
    }

    @Test
    public void keyboardIsAzertyInFrenchAndQwertyOtherwise() throws Exception {
        startGame("easy");
        MyKeyboardView keyboard = (MyKeyboardView) game.findViewById(R.id.myKeyboardView);
        // The first key's label is "q" for the English layout and "a" once the language is "fr".
        assertEquals("q", keyboard.getKeyboard().getKeys().get(0).label);
        leaveGame();

        // The language is written straight into the options preferences before the second game
        // starts.
        game.getSharedPreferences(GameOptions.PREFS_NAME, 0).edit().putString("lang", "fr").commit();
        startGame("easy");
        keyboard = (MyKeyboardView) game.findViewById(R.id.myKeyboardView);
        assertEquals("a", keyboard.getKeyboard().getKeys().get(0).label);
    }
}
