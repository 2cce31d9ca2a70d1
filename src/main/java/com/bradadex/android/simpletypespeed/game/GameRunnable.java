/*
 * Runs the typing game's loop. While the run flag is set, each run() call reads the state and then
 * either resets a new game, ends a lost one or advances a running one. It paints the surface when
 * something changed and then reposts itself through a Handler. New words come from a Timer thread
 * and typed words come from sendGameEvent; both arrive as events on a concurrent queue, which
 * updateGameState drains under the surface holder's lock that the view's onDraw also takes. Each
 * word holds its own row, tracked in usedY, and slides left one text size per move; a word that
 * passes the left edge costs a life. pause and unPause cancel and later reschedule the word timer
 * so that time already waited is kept.
 */
package com.bradadex.android.simpletypespeed.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bradadex.android.simpletypespeed.dico.Dico;
import com.bradadex.android.simpletypespeed.game.event.EnterWordGameEvent;
import com.bradadex.android.simpletypespeed.game.event.GameEvent;
import com.bradadex.android.simpletypespeed.game.event.MoveWordsEvent;
import com.bradadex.android.simpletypespeed.game.event.NewWordEvent;
import com.bradadex.android.simpletypespeed.option.GameOptions;
import com.bradadex.free.android.simpletypespeed.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.xmlpull.v1.XmlPullParserException;

public class GameRunnable implements Runnable {

	/**
	 * PLAY asks the next tick to reset and start a game, RUNNING is the active game, PAUSE makes
	 * ticks only repost, and LOSE ends the game on the next tick.
	 */
	public final static int STATE_PLAY = 0;
	public final static int STATE_LOSE = 1;
	public final static int STATE_PAUSE = 2;
	public final static int STATE_RUNNING = 3;
	/**
	 * SharedPreferences file holding the stored high score under the key highScore.
	 */
	public final static String PREFS_NAME = "scorePrefs";
	
    private static final boolean TEST_MODE = false;
	private static final String TAG = "GameRunnable";

    /** Handle to the application context. */
    private Context mContext;

    /** The game view. */
    private SimpleTypeSpeedView mStsView;
    
    /** Indicate whether the game has been destroyed or not yet. */
    private boolean mHasBeenDestroyed = true;

    /** The state of the game. One of PLAY, RUNNING, PAUSE or LOSE. */
    private volatile int mState;

    /** Indicate whether the surface has been created & is ready to draw. */
    private volatile boolean mRun;

    /** Handle to the surface manager object we interact with. */
    private SurfaceHolder mSurfaceHolder;
    
    private long mScore = 0;

    /**
     * Set by saveScoreIfBetter when the ended game beat the stored score; the view reads it to
     * decide whether to draw the high-score line.
     */
    private boolean newHighScore = false;
    
    /**The number of life the user has */
    private int mLife = 3;
    
    /**
     * Milliseconds between two word moves, and also the normal delay between loop ticks; initGame
     * picks it from the mode and difficulty.
     */
    private long mMoveDelay = 600;
    
    /**
     * Period in milliseconds of the word timer task; initGame changes it only in child mode.
     */
    private long mNewWordDelay = 5000;
    
    /**
     * Delay before the first word of a newly scheduled task; unPause sets it to the part of the
     * word period not yet waited, and each posted word resets it to zero.
     */
    private long mPausedDelay = 0;
    
    /**
     * Time of the last word posted by the timer task, the reference point for unPause's
     * remaining-delay computation.
     */
    private long mLastPostedWordTime;
    
    private long mLastPauseTime;
    
    /**
     * Total paused milliseconds since the last posted word, so several pauses between two words
     * add up.
     */
    private long deltaPausedTime = 0;
    
    private boolean mInBackground;
    
    /**
     * Replaced in initGame after the old one is cancelled; tasks scheduled on it post
     * NewWordEvents from the timer's own thread.
     */
    private Timer mAddWordTimer = null;
    
    /**
     * A null task means the next running tick must schedule a new one.
     */
    private TimerTask mAddWordTask = null;
    
    /**
     * Number of text-size rows that fit the canvas height, for example 15 for 600 px at 40 px
     * text; it limits how many words can be on screen.
     */
    private int yDivision = 0;
    
    private long nowTime = 0;
    private long prevTime = 0;
    
    /**
     * Set whenever words, score or state change; the tick paints and clears it, and onDraw draws
     * words only while it is set.
     */
    private boolean reDraw = false;
    
    /**
     * Concurrent because the Timer thread and the input callback add events while the loop polls
     * them.
     */
    private ConcurrentLinkedQueue<GameEvent> mEventQueue = new ConcurrentLinkedQueue<GameEvent>();
    
    /**
     * Words on screen in insertion order, so testWord finds the earliest-added match.
     */
    private ArrayList<Word> mWordList = new ArrayList<Word>();
    
    /**A set containing the different used vertical position*/
    private Set<Integer> usedY = new HashSet<Integer>();
    
    private Random mRandom = new Random();
    
    /**
     * Created on the constructing thread, so run() reposts onto that thread's looper.
     */
    private Handler mLoopHandler = new Handler();
    
    private Dico mDico;
    
    /**
     * Localized difficulty labels from resources and the chosen label; string comparison against
     * them picks speeds, scores and word lengths.
     */
    private String mEasy, mMedium, mHard, mDifficulty;
    
    private boolean mIsChildMode;
    
	@SuppressLint("WrongCall")
	@Override
	public void run() {
		// The next tick defaults to a full move delay and is shortened below when a move is not
		// yet due.
		long delay = mMoveDelay;
		
		if (mRun == true) {
			Canvas canvas = null;

			nowTime = System.currentTimeMillis();

			// A PLAY tick only resets; the game starts advancing on the next tick.
			if (mState == STATE_PLAY){ 
				initGame();
			} 
			else if (mState == STATE_LOSE) {
				// Clearing the run flag ends the loop: this tick still reposts, but the next one
				// finds the flag false and posts nothing more.
				setRunning(false);
				// Forces one last paint, which onDraw turns into the game-over screen because the
				// state is LOSE.
				reDraw = true;
				saveScoreIfBetter();
				((GameActivity) mContext).showRetryButton();
			}
			else if (mState == STATE_RUNNING) {
				// A null task means a fresh game or a resumed pause, so the word task is scheduled
				// here.
				if (mAddWordTask == null) {
					mAddWordTask = new TimerTask() {
						
						@Override
						public void run() {
							// Runs on the Timer thread and only queues an event; the word itself
							// is added when the loop drains the queue.
							NewWordEvent nwe = new NewWordEvent(true);
							mEventQueue.add(nwe);
							mLastPostedWordTime = System.currentTimeMillis();
							// Once a word is posted, earlier pauses no longer affect the delay
							// before the next word.
							mPausedDelay = 0;
							deltaPausedTime = 0;
						}
					};
					
					// Timer.schedule rejects a negative delay, and unPause produces one when a
					// word was already overdue at the time of the pause.
					if (mPausedDelay < 0 ) {
						//in case of the delta is not long enought
						mPausedDelay = 0;
					}
					
					mAddWordTimer.schedule(mAddWordTask, mPausedDelay, mNewWordDelay);
					Log.d(TAG, "posting a word in : "+mPausedDelay);
				}
				
				// With a 700 ms move delay and 300 ms since the last move, no move is queued and
				// the next tick comes 400 ms later.
				if ((nowTime - prevTime) >= mMoveDelay) {
					mEventQueue.add(new MoveWordsEvent());
					prevTime = nowTime;
				}
				else {
					delay = mMoveDelay - (nowTime - prevTime);
				}
				// Drains every queued event, including words typed since the previous tick.
				updateGameState();
			}

			if (reDraw) {
				try {
					// The canvas is held only for a changed frame and is always posted back in
					// finally.
					canvas = mSurfaceHolder.lockCanvas(null);
					mStsView.onDraw(canvas);
					// update the score here
					((GameActivity) mContext).updateCurrentScore(mScore);
				} finally {
					if (canvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				reDraw = false;
			}
			// Reposting keeps the loop alive; sendGameEvent may replace this post with an
			// immediate one.
			mLoopHandler.postDelayed(this, delay);
		}
	}

	/**
	 * The score must be strictly greater, so tying the stored score is not a new high score.
	 */
	private void saveScoreIfBetter() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long currentHighScore = settings.getLong("highScore", 0);
		// A game scoring 0 never beats the default 0, so nothing is stored for it.
		if (currentHighScore < mScore) {
			newHighScore = true;
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("highScore", mScore);
			editor.commit();
		}
	}

	private void initGame() {
		// Drops leftovers from the previous game, such as words typed after losing.
		mEventQueue.clear();
		mWordList.clear();
		usedY.clear();
		// Row 0 is reserved so that no word's baseline sits on the top edge, and it counts toward
		// the row limit in addWord.
		usedY.add(0);
		// The timer of a previous game is stopped, so its thread ends.
		if (mAddWordTimer != null) {
			mAddWordTimer.cancel();
		}
		mAddWordTimer = new Timer();
		// Example: a 600 px height at 40 px text gives 15 rows, 14 of them free after reserving
		// row 0.
		yDivision = (int) (mStsView.getCanvasHeight() / mStsView.getWordTextSize());
		newHighScore = false;
		mScore = 0;
		reDraw = true;
		mLife = 3;
		// With prevTime at 0, the first running tick sees a huge gap and queues a move at once.
		nowTime = 0;
		prevTime = 0;
		mAddWordTask = null;
		
		// Child mode moves slower and adds a word every 7 s; the other modes choose only the move
		// delay and leave the word period unchanged.
		if (mIsChildMode) {
			mMoveDelay = 2000;
			mNewWordDelay = 7000;
		} else {
			if (mDifficulty.equals(mHard)) {
				mMoveDelay = 650;
			} else if (mDifficulty.equals(mEasy)) {
				mMoveDelay = 750;
			} else {
				mMoveDelay = 700;
			}
		}
		
		prevTime = nowTime;
		setState(STATE_RUNNING);
	}

	protected void updateGameState() {
		// Holding the surface holder's lock keeps onDraw and surfaceChanged from seeing the words
		// mid-update.
		synchronized (mSurfaceHolder) {
			while (true) {
				final GameEvent event = mEventQueue.poll();
				if (event == null) {
					return;
				}

				if (event instanceof EnterWordGameEvent) {
					EnterWordGameEvent key = (EnterWordGameEvent) event;
					int index = testWord(key.word);
					// Only the first word with exactly that text is removed, so a duplicate stays
					// on screen; a miss changes nothing.
					if (index >= 0) {
						addScore(key.word);
						Word w = mWordList.remove(index);
						//remove the no more used y value
						if (usedY.remove(w.mDrawY)) {
							Log.d(TAG, "word successfully removed :"+w.mDrawY);
						} else {
							Log.e(TAG, "Failing word removed :"+w.mDrawY);
						}
						reDraw = true;
					}
				} else if (event instanceof NewWordEvent) {
					// Child mode caps the screen at four words; the event is dropped, not delayed.
					if (mIsChildMode && mWordList.size() >= 4) {
						continue;
					}
					NewWordEvent wEvent = (NewWordEvent)event;
					if (wEvent.addWord) {
						addWord();
						reDraw = true;
					}
				}
				else if (event instanceof MoveWordsEvent) {
					updateWords();
					reDraw = true;
				}
			}
		}
	}

	/**
	 * Points scale with word length: a 5-letter word gives 15 in hard mode, while in medium the
	 * 7.5 is truncated when added to the long total, giving 7 from 0 and 14 after a second such
	 * word.
	 */
	private void addScore(String word) {
		if (mIsChildMode) {
			mScore += word.length();
		} else {
			if (mDifficulty.equals(mHard)) {
				mScore += word.length() * 3;
			} else if (mDifficulty.endsWith(mMedium)) {
				mScore += word.length() * 1.5;
			} else {
				mScore += word.length();
			}
		}
	}

	/**
	 * Linear search for an exact, case-sensitive match that returns -1 when no word matches.
	 */
	private int testWord(String value) {
		int index = -1;
		for (int i = 0; i < mWordList.size(); i++) {
			if (mWordList.get(i).value.equals(value)) {
				index = i;
				break;
			}
		}

		return index;
	}

	private void addWord() {
		Word wToAdd = new Word();
		// Words enter at the right edge of the canvas.
		wToAdd.mDrawX = mStsView.getCanvasWidth();
		int y = -1;
		synchronized (usedY) {
			// When every row is taken the word is skipped, and this check is what lets the retry
			// loop below find a free row.
			if (usedY.size() >= yDivision) {
				// no free vertical position left
				return;
			}
			
			//find a y that hasn't been used previously
			do {
				// Rejection sampling: at 40 px text, row 3 maps to y 120, and a row already in use
				// is drawn again.
				y = mRandom.nextInt(yDivision);
				//compute the real y from the word height (size+spacer)
				y = (int) (y * mStsView.getWordTextSize());
			} while (usedY.contains(y));
			
			wToAdd.mDrawY = y;
			usedY.add(y);
		}

		String w = null;
		// Hard and child mode take words from the whole dictionary, easy takes short words, and
		// any other difficulty takes average ones.
		if (mIsChildMode) {
			w = mDico.getRandomWord();
		} else {
			if (mDifficulty.equals(mHard)) {
				w = mDico.getRandomWord();
			} else if (mDifficulty.equals(mEasy)) {
				w = mDico.getRandomSmallWord();
			} else {
				w = mDico.getRandomAverageWord();
			}
		}
		
		wToAdd.value = w;
		mWordList.add(wToAdd);
	}

	/**
	 * Each move shifts every word left by one text size; on a 400 px canvas with 40 px text, a
	 * word survives 10 moves and is lost on the 11th, when x becomes -40.
	 */
	private void updateWords() {
		Iterator<Word> itWord = mWordList.iterator();
		while (itWord.hasNext()) {
			final Word w = itWord.next();
			w.mDrawX -= mStsView.getWordTextSize();
			if (w.mDrawX < 0) {
				// A word leaving the screen costs a life and frees its row; removing through the
				// iterator keeps the iteration valid.
				mLife--;
				itWord.remove();
				usedY.remove(w.mDrawY);
			}
		}

		// The loss takes effect on the next tick, which saves the score and shows the retry
		// button.
		if (mLife <= 0) {
			setState(STATE_LOSE);
		}
	}

    /**
     * Pauses the game puts into pause state
     */
    public void pause() {
        if ((mState == STATE_RUNNING)) {
        	setState(STATE_PAUSE);
        	// Cancelling stops word posts, and clearing the task makes the next running tick
        	// schedule a new one delayed by mPausedDelay.
        	if (mAddWordTask != null) {
        		mAddWordTask.cancel();
        	}
        	mLastPauseTime = System.currentTimeMillis();
        	mAddWordTask = null;
        	((GameActivity) mContext).disableKeyboard();
        }
    }
    
    /**
     * Restore the game from the Pause state
     */
    public void unPause() {
    	if (mState == STATE_PAUSE) {
    		setState(STATE_RUNNING);
    		long lastUnpauseTime = System.currentTimeMillis();
    		// Example: the last word came at 0, the pause at 2000 and the resume at 6000, with a
    		// 5000 ms period; paused time is 4000 and real elapsed time 2000, so the next word
    		// comes 3000 ms after resuming.
    		deltaPausedTime += (lastUnpauseTime - mLastPauseTime); 
    		long trueElapsedTime = lastUnpauseTime - mLastPostedWordTime  - deltaPausedTime;
    		mPausedDelay = mNewWordDelay - trueElapsedTime;
    		Log.d(TAG, "Delay before next word = "+mPausedDelay);
    		((GameActivity) mContext).enableKeyboard();
    	}
    }
    
    public GameRunnable(Context c, SimpleTypeSpeedView v, SurfaceHolder surfaceHolder) {
    	super();
    	 mContext = c;
    	 mStsView = v;
    	 mSurfaceHolder =surfaceHolder;
    	 // Options must be loaded before the difficulty and child mode are read at the end.
    	 GameOptions.getInstance().load((GameActivity)mContext);
    	 mDico = Dico.getInstance();
    	 // A parse or read failure is only printed, and construction continues.
    	 try {
			mDico.loadXml(c);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 
    	 //localized difficulties
    	Resources res = mContext.getResources();
		// Labels are taken by position in the localized array: easy, medium, hard.
		mEasy = res.getStringArray(R.array.difficulty)[0];
    	mMedium = res.getStringArray(R.array.difficulty)[1];
    	mHard = res.getStringArray(R.array.difficulty)[2];
    	mDifficulty = GameOptions.getInstance().getDifficultyOption();
    	mIsChildMode = GameOptions.getInstance().getChildMode();
	}
    
    public int getmState() {
		return mState;
	}
    
    /**
     * Sets the current game state.
     */
    public void setState(int state) {
            if (mState != state) {
            	mState = state;
            }
    }
    
    public void setRunning(boolean b) {
        mRun = b;
        // Stopping cancels only the task; initGame or setHasBeenDestroyed cancels the timer
        // itself.
        if ((mRun == false) && (mAddWordTask != null)) {
        	mAddWordTask.cancel();
        }
    }

	public long getScore() {
		return mScore;
	}
	
	public boolean isReDraw() {
		return reDraw;
	}
	
	/**
	 * Returns the live list, which the view draws from under the surface holder's lock.
	 */
	public ArrayList<Word> getWordList() {
		return mWordList;
	}
	
	/* Callback invoked when the user enters a word */
	public void sendGameEvent(EnterWordGameEvent gameEvent) {
		mEventQueue.add(gameEvent);
		// Dropping the pending delayed tick and posting one now handles the typed word at once;
		// that tick then reposts with the normal delay.
		mLoopHandler.removeCallbacks(this);
		mLoopHandler.post(this);
	}
	
	/**
	 *@return true if the last ended game was a new high score
	 */
	public boolean isNewHighScore() {
		return newHighScore;
	}
	
	/**
	 * This method is called when the SurfaceHolder has changed its dimension (canvas height changed).
	 * So we need to adapt the different variables
	 */
	public void onHeightChanged() {
		// Locks are taken in the order surface holder, usedY, word list; words whose row no longer
		// fits are dropped without costing a life, and their rows are freed.
		synchronized (mSurfaceHolder) {
			int newHeight = mStsView.getCanvasHeight();
			synchronized (usedY) {
				yDivision = (int) (mStsView.getCanvasHeight() / mStsView.getWordTextSize());
				synchronized (mWordList) {
					Iterator<Word> itWord = mWordList.iterator();
					while (itWord.hasNext()) {
						final Word w = itWord.next();
						if (w.mDrawY >= newHeight) {
							itWord.remove();
							usedY.remove(w.mDrawY);
						}
					}
				}
			}
		}
	}
	
	public void setHasBeenDestroyed(boolean b) {
		mHasBeenDestroyed = b;
		// A destroyed activity adds no more words, so the timer's thread is stopped.
		if (b && mAddWordTimer != null) {
			mAddWordTimer.cancel();
		}
	}
	
	public boolean hasBeenDestroyed() {
		return mHasBeenDestroyed;
	}
	
	public void setInBackground(boolean b) {
		// Also marks a redraw so the surface is repainted when the game comes back.
		mInBackground = b;
		reDraw = true;
	}
	
	public boolean isInBackground() {
		return mInBackground;
	}
}
