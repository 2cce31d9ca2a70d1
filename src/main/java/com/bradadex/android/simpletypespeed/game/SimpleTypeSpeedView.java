/*
 * Hosts the game on a SurfaceView whose constructor builds the GameRunnable and a Thread around
 * it. The surface callbacks drive that runnable: the first creation starts the thread, a return
 * from background re-runs the loop directly, destruction pauses and joins, and size changes are
 * passed on so off-screen words are dropped. The runnable's loop calls onDraw on a locked canvas,
 * which paints either the game-over text or the words, colored by how far left they have moved.
 * onMeasure gives the view whatever height the root leaves after the keyboard, the top and bottom
 * control rows and the optional ad, so each of those setters except setAdView must run before the
 * first measure.
 */
package com.bradadex.android.simpletypespeed.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.bradadex.free.android.simpletypespeed.R;

import java.util.ArrayList;

/**
 * View that draws the simple Type Speed game.
 */
public class SimpleTypeSpeedView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "SimpleTypeSpeedView";

	private AdView mAdView;
	
	private KeyboardView mMyKeyBoardView;

	private Button mPauseButton;
	
	private TextView mHighScoreView;
	
	private TextView mCurrentScoreView;

	private View mRootView;
	
	private Paint wordPaint = new Paint();
	
	private Paint clearPaint = new Paint();
	
	private Paint loosePaint = new Paint();
	
	private Paint newScorePaint = new Paint();

	private EditText mEditText;
	
	/**
	 * Placeholder size until surfaceChanged supplies the real one.
	 */
	private int mCanvasHeight = 1;

	private int mCanvasWidth = 1;

	/**
	 * Text size of a word, which GameRunnable also uses as the row height and as the distance a
	 * word moves per step.
	 */
	private float wordTextSize;

	private SurfaceHolder mSurfaceHolder;
	
	private Context mContext;

	/**
	 * Its run() executes only the runnable's first tick; after that, the loop lives on the
	 * runnable's Handler.
	 */
	private Thread gameThread;
	
	private GameRunnable mRunnable;

	public SimpleTypeSpeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// The runnable is built before wordTextSize is loaded, which works because it reads the
		// size only when a game starts.
		mRunnable = new GameRunnable(context, this, mSurfaceHolder);
		gameThread = new Thread(mRunnable);
		mContext = context;
		Resources res = context.getResources();
		wordTextSize = res.getDimension(R.dimen.wordSize);
		wordPaint.setColor(Color.RED);
		wordPaint.setTextSize(wordTextSize);
		wordPaint.setAntiAlias(true);
		
		clearPaint.setColor(Color.BLACK);
		
		loosePaint.setColor(res.getColor(R.color.looseColor));
		loosePaint.setTextSize(res.getDimension(R.dimen.looseTextSize));
		loosePaint.setAntiAlias(true);
		
		newScorePaint.setColor(res.getColor(R.color.winColor));
		newScorePaint.setTextSize(res.getDimension(R.dimen.winTextSize));
		newScorePaint.setAntiAlias(true);
		setFocusable(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The loop checks this flag on every tick, so it is set before any tick runs.
		mRunnable.setRunning(true);
		if (!gameThread.isAlive()) {
			//In case the thread has just been retrieved from background
			if (mRunnable.isInBackground()) {
				mRunnable.setInBackground(false);
				// Calls the runnable on this thread instead of starting the thread again, which
				// restarts the Handler loop after a return from background.
				gameThread.run();
				if (mRunnable.getmState() == GameRunnable.STATE_PAUSE) {
					((GameActivity) mContext).setPlayButton();
				}
			}
			
			// The destroyed flag starts true, so the first surface creation starts the thread.
			if (mRunnable.hasBeenDestroyed()) {
				gameThread.start();
				mRunnable.setHasBeenDestroyed(false);
			}
		}
		Log.d(TAG, "Surface created");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Written under the lock that onDraw and updateGameState take, so they do not see a
		// half-updated size.
		synchronized (mSurfaceHolder) {

			mCanvasWidth = width;
			mCanvasHeight = height;
		}
		// The row count is recomputed, and words now below the bottom are removed.
		mRunnable.onHeightChanged();
		Log.d(TAG, "Surface changed,  widht = " + mCanvasWidth
				+ ", height = " + mCanvasHeight);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pausing first cancels the word task and records the pause time for unPause.
		mRunnable.pause();
		boolean retry = true;
        mRunnable.setRunning(false);
        // join is retried until it completes without interruption; the thread runs a single tick,
        // so it ends quickly.
        while (retry) {
            try {
            	terminateThread();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        Log.d(TAG, "Surface destroyed");
	}

	public GameRunnable getRunnable() {
		return mRunnable;
	}

	public void setGameState(int state) {
		mRunnable.setState(state);
	}
	
	/**
	 * @return the canvas width
	 */
	public int getCanvasWidth() {
		return mCanvasWidth;
	}

	/**
	 * @return the canvas height
	 */
	public int getCanvasHeight() {
		return mCanvasHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (mSurfaceHolder) {
			// After a loss the surface is cleared and the lose text is centered at mid height,
			// with the high-score text one line below when the game set a new record.
			if (mRunnable.getmState() == GameRunnable.STATE_LOSE) {
				canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, clearPaint);
				String looseText = mContext.getString(R.string.loseText);
				String scoreText = mContext.getString(R.string.newHighScore);

				Rect bounds = new Rect();
				loosePaint.getTextBounds(looseText, 0, looseText.length(),
						bounds);

				float looseW = bounds.width();
				float looseH = bounds.height();
				newScorePaint.getTextBounds(scoreText, 0,
						scoreText.length(), bounds);
				float scoreW = bounds.width();
				float scoreH = bounds.height();
				canvas.drawText(looseText, ((mCanvasWidth / 2) - looseW/2), mCanvasHeight / 2, loosePaint);
				Log.d(TAG, "drawing game over");
				if (mRunnable.isNewHighScore()) {
					canvas.drawText(scoreText, ((mCanvasWidth / 2) - scoreW / 2),
							((mCanvasHeight/2) + looseH + scoreH), newScorePaint);
				}
			} 
			//only if the view should be redrawn
			else if (mRunnable.isReDraw()) {
				// Words are drawn at their baseline y and colored by position; on a 900 px canvas,
				// x below 300 is red, below 450 orange, otherwise green.
				canvas.drawRect(0, 0, mCanvasWidth, mCanvasHeight, clearPaint);
				
				synchronized (mRunnable.getWordList()) {
					ArrayList<Word> wordList = mRunnable.getWordList();
					for (Word w : wordList) {
						if (w.mDrawX < (mCanvasWidth / 3)) {
							wordPaint.setColor(mContext.getResources().getColor(R.color.red));
							canvas.drawText(w.value, w.mDrawX, w.mDrawY,
									wordPaint);
						} else if (w.mDrawX < (mCanvasWidth / 2)) {
							wordPaint.setColor(mContext.getResources().getColor(R.color.orange));
							canvas.drawText(w.value, w.mDrawX, w.mDrawY,
									wordPaint);
						} else {
							wordPaint.setColor(mContext.getResources().getColor(R.color.green));
							canvas.drawText(w.value, w.mDrawX, w.mDrawY,
									wordPaint);
						}
					}
				}
			}
		}
		super.onDraw(canvas);
	}

	public float getWordTextSize() {
		return wordTextSize;
	}

	public void setButtonView(Button button) {
		mPauseButton = button;
	}

	public void setEditTextView(EditText editText) {
		mEditText = editText;
	}

	public void setKeyBoardView(MyKeyboardView myKeyboardView) {
		mMyKeyBoardView = myKeyboardView;
	}
	
	public void setHighScoreView(TextView view) {
		mHighScoreView = view;
	}
	
	public void setCurrentScoreView(TextView view) {
		mCurrentScoreView = view;
	}

	public void setRootView(View view) {
		mRootView = view;
	}

	/**
	 * Passes a height computed elsewhere through surfaceChanged, so the runnable also drops words
	 * that no longer fit.
	 */
	public void setGoodHeight(int height) {
		Log.d(TAG, "Calculate good size = " + height);
		surfaceChanged(mSurfaceHolder, 0, mCanvasWidth, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// These views must all be set before measuring; only the ad view may be missing.
		int pauseHeight = mPauseButton.getMeasuredHeight();
		int highscoreHeight = mHighScoreView.getMeasuredHeight();
		int editHeight = mEditText.getMeasuredHeight();
		int currentScoreHeight = mCurrentScoreView.getMeasuredHeight();
		
		int topMaxHeight = max(pauseHeight, highscoreHeight);
		int bottomMaxHeight = max(editHeight, currentScoreHeight);
		
		int adViewHeight = 0;
		
		if (mAdView == null) {
			adViewHeight = 0;
		} else {
			adViewHeight = mAdView.getMeasuredHeight();
		}
		
		// Example: a 1200 px root, 400 px keyboard, 60 px top row, 80 px bottom row and 100 px ad
		// leave a 560 px game view; the incoming measure specs are ignored.
		int mH = mRootView.getMeasuredHeight()
				- (mMyKeyBoardView.getMeasuredHeight()
				+ topMaxHeight
				+ bottomMaxHeight
				+ adViewHeight);
		setMeasuredDimension(mRootView.getMeasuredWidth(), mH);
	}
	
	private int max(int a, int b) {
		if (a > b) {
			return a;
		}
		
		return b;
	}

	public void setAdView(AdView adView) {
		mAdView = adView;
	}

	public void terminateThread() throws InterruptedException {
		// Waits for the game thread, which returns once its single tick has finished.
		gameThread.join();
	}
}
