/*
 * Runs the typing game screen. It connects the SimpleTypeSpeedView and its GameRunnable to the
 * score labels, pause and retry buttons, input field, ad and an on-screen keyboard. The keyboard
 * layout is AZERTY for "fr" and QWERTY otherwise, following the saved language. Keys reach sendKey
 * either from the custom keyboard with a null event or from the device through onKeyDown. Letters
 * build the word in the input field, and Enter sends it to the runnable as an EnterWordGameEvent.
 * Methods that change views post their work to the main looper so they can be called off the UI
 * thread, and lifecycle callbacks report backgrounding and destruction to the runnable.
 */
package com.bradadex.android.simpletypespeed.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradadex.android.simpletypespeed.game.event.EnterWordGameEvent;
import com.bradadex.android.simpletypespeed.option.GameOptions;
import com.bradadex.free.android.simpletypespeed.R;

import java.util.HashMap;

public class GameActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GameActivity";
    private SimpleTypeSpeedView mStsView;
    private TextView mCurrentScore, mHighScore;
    private Button mPauseButton, mRetryButton;
    private MyKeyboardView mMyKeyboardView;
    private Keyboard mKeyboard;
    private EditText mEditText;
    private GameRunnable mRunnable;
    private AdView adView;
    
    /**
     * Incremented on every onPause and decremented on onResume, never going below zero.
     */
    public  int pauseCount=0;
    /**
     * When false, sendKey drops all input; disableKeyboard and enableKeyboard toggle it.
     */
    private boolean mEnableKeyBoard = true;

    /**
     * Maps each custom key's first code to its label, so a code from the custom keyboard can be
     * turned back into the text it types.
     */
    private HashMap<Integer, CharSequence> keyMap = new HashMap<Integer, CharSequence>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity_layout);
        this.mStsView = this.findViewById(R.id.simpleTypeSpeedViewId);
        this.mCurrentScore = this.findViewById(R.id.currentScoreId);
        this.mCurrentScore.setText("0");
        this.mHighScore = this.findViewById(R.id.highScoreId);
        SharedPreferences sp = getSharedPreferences("scorePrefs", MODE_PRIVATE);
        long currentHighScore = sp.getLong("highScore", 0L);
        this.mHighScore.setText("" + currentHighScore);
        this.mRunnable = this.mStsView.getRunnable();
        this.mPauseButton = this.findViewById(R.id.pauseButtonId);
        this.mPauseButton.setOnClickListener(this);
        this.mRetryButton = this.findViewById(R.id.retryButtonId);
        this.mRetryButton.setOnClickListener(this);
        this.mEditText = this.findViewById(R.id.inputWordText);
        this.adView = this.findViewById(R.id.gameAdViewId);
        this.mMyKeyboardView = this.findViewById(R.id.myKeyboardView);
        GameOptions.getInstance().load(this);
        if (GameOptions.getInstance().getLangOption().equals("fr")) {
            mKeyboard = new Keyboard(this, R.xml.azerty);
        } else {
            mKeyboard = new Keyboard(this, R.xml.qwerty);
        }
        mMyKeyboardView.setKeyboard(mKeyboard);

        // Only codes[0] is mapped, so a key with several codes is found only through its first.
        for (Keyboard.Key k : mKeyboard.getKeys()) {
            keyMap.put(k.codes[0], k.label);
        }

     // transfer to the simpleTypeSpeedView the views
        // which potentially have to be updated
        this.mStsView.setButtonView(mPauseButton);
        this.mStsView.setEditTextView(mEditText);
        this.mStsView.setKeyBoardView(mMyKeyboardView);
        this.mStsView.setCurrentScoreView(mCurrentScore);
        this.mStsView.setHighScoreView(mHighScore);
        this.mStsView.setAdView(adView);
        
        AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID")  // Make sure to replace this value.
		.build();  
        adView.loadAd(adRequest);    
        View rootView=findViewById(R.id.rootActivityId);
        mStsView.setRootView(rootView);
    }


    @Override
    public void onClick(View v) {
        if (v == mPauseButton) {
            // Pause acts as a toggle: a paused game resumes and shows the pause icon, and a
            // running game pauses and shows the play icon. Any other state leaves the button
            // without effect.
            if (this.mRunnable.getmState() == GameRunnable.STATE_PAUSE) {
                this.mRunnable.unPause();
                setPauseButton();
            } else if (mStsView.getRunnable().getmState() == GameRunnable.STATE_RUNNING) {
                this.mRunnable.pause();
                setPlayButton();
            }
        } else if (v == mRetryButton) {
            // Retry works only after a loss. The input is cleared, and the state and running flag
            // are set before run() is called on this thread; then the retry button is hidden.
            if (mRunnable.getmState() == GameRunnable.STATE_LOSE) {
                mEditText.setText("");
                mRunnable.setState(GameRunnable.STATE_PLAY);
                mRunnable.setRunning(true);
                mRunnable.run();
                mRetryButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the play icon, which is used while the game is paused.
     */
    public void setPlayButton() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                mPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
            }
        });

    }

    public void setPauseButton() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
            }
        });

    }
    
    @Override
	protected void onResume() {
		super.onResume();
		if(pauseCount>0)pauseCount--;
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseCount++;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mRunnable.setInBackground(true);
	}
	
	@Override
	protected void onDestroy() {
		mRunnable.setHasBeenDestroyed(true);
		adView.destroy();
		super.onDestroy();
	}
    

    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
    
    
    public void sendText(CharSequence text){
    	this.mEditText.setText(text);
    }

   
    public void sendKey(int i, KeyEvent event) {
    	// case where we want to avoid to use the keyboard
    	if(!mEnableKeyBoard){
    		return ;
    	}
        // 10 is the custom keyboard's enter code ('\n')
        if (i == 10 && event == null || i == KeyEvent.KEYCODE_ENTER && event != null) {
            // Reached for custom code 10 with no event, or for device KEYCODE_ENTER with an event,
            // since && binds tighter than ||. The typed word goes to the runnable and the field is
            // cleared.
            EnterWordGameEvent gameEvent = new EnterWordGameEvent(mEditText.getText().toString());
            // send event to GameRunnable when GameActivity receive such kind of keyevent
            mRunnable.sendGameEvent(gameEvent);
            this.mEditText.setText("");
        } else if (i == Keyboard.KEYCODE_DELETE && event ==null
        		||(i == KeyEvent.KEYCODE_FORWARD_DEL || i == KeyEvent.KEYCODE_DEL) &&(event!=null)) {
            // Removes the last character and puts the cursor at the end, so "cats" becomes "cat"
            // with the cursor at 3. An empty field is left alone.
            if (mEditText.getText().length() > 0) {
                CharSequence text = mEditText.getText();
                int l = mEditText.getText().length() - 1;
                mEditText.setText(text.subSequence(0, l));
                mEditText.setSelection(l);
            }
        } else if (i != Keyboard.KEYCODE_SHIFT) {
        	// Every code except shift lands here. Custom keys append their label from keyMap,
        	// while device keys append only letters from getUnicodeChar, so digits, punctuation
        	// and keys with no character (which yield 0) are dropped.
        	if(event==null){
        		//custom keboard
            this.mEditText.append(keyMap.get(i));
        	} else{
        		// device keyboard
            char c=(char)event.getUnicodeChar();
            if(Character.isLetter(c)){
            this.mEditText.append(""+c);
        	}
        	
        }

     }
    }

    public void updateCurrentScore(long score) {
        // The string is built here so the posted runnable only touches the view, on the main
        // thread.
        final String sScore = "" + score;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                mCurrentScore.setText(sScore);

            }
        });

    }
    
    public void disableKeyboard (){
    	mEnableKeyBoard=false;
    }
    
    public void enableKeyboard(){
    	mEnableKeyBoard=true;
    }
    
    /**
     * Besides showing the button, this re-reads the stored high score so the label shows any
     * record saved during the game.
     */
    public void showRetryButton(){
    	Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
            	
                mRetryButton.setVisibility(View.VISIBLE);
                SharedPreferences sp = getSharedPreferences("scorePrefs", MODE_PRIVATE);
                long currentHighScore = sp.getLong("highScore", 0L);
                mHighScore.setText("" + currentHighScore);
            }
        });
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Every device key goes through sendKey and then to the default handling, so the
        // activity's normal key behaviour still runs.
        sendKey(keyCode,event);
        return super.onKeyDown(keyCode, event);
    }
    
}
