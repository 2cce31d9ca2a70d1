/*
 * Shows the start screen: it wires the start and option buttons to launch the game or option
 * activities, shows the stored high score, and loads the word list for the selected language
 * before a game starts. Options are loaded into the GameOptions singleton first because
 * Dico.loadXml reads the language and child mode from it. The high score is read again in onResume
 * so that a score saved during the game appears when the user returns.
 */
package com.bradadex.android.simpletypespeed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradadex.android.simpletypespeed.dico.Dico;
import com.bradadex.android.simpletypespeed.game.GameActivity;
import com.bradadex.android.simpletypespeed.option.GameOptions;
import com.bradadex.android.simpletypespeed.option.OptionActivity;
import com.bradadex.free.android.simpletypespeed.R;

public class HomeActivity extends Activity implements View.OnClickListener {
private static final String TAG=HomeActivity.class.getName();

	
	private static  final String TAP_FOR_TAP_ID="YOUR_TAP_FOR_TAP_ID";

	private static  final String ADMOB_ID="YOUR_ADMOB_ID";
	private static  final String MEDIATION_ID="YOUR_MEDIATION_ID";
	private AdView adView;

	
	private Button mStartButton, mOptionButton;
	private TextView mHighscoreTextView;
	private GameOptions mGameOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity_layout);
		mStartButton=findViewById(R.id.homeStartButton);
		mStartButton.setOnClickListener(this);
		mOptionButton=findViewById(R.id.homeOptionButton);
		mOptionButton.setOnClickListener(this);
		mHighscoreTextView=findViewById(R.id.homeHighScoreInput);
		// The high score comes from the private "scorePrefs" file under "highScore" and shows as 0
		// when nothing has been stored yet.
		SharedPreferences sp=getSharedPreferences("scorePrefs", MODE_PRIVATE);
		long hScore=sp.getLong("highScore", 0L);
		mHighscoreTextView.setText(""+hScore);
		mGameOptions=GameOptions.getInstance();
		mGameOptions.load(this);
		Dico d=Dico.getInstance();
		String lang=d.getLang();
		// A fresh Dico has no language until loadXml runs, so the first launch loads the list
		// here. Checked exceptions from parsing are rethrown unchecked because onCreate cannot
		// declare them.
		try{
		Log.d(TAG,"lang in option = "+mGameOptions.getLangOption());
		Log.d(TAG,"lang dico = "+lang);
		if(lang!=mGameOptions.getLangOption()){
		d.loadXml(this);
		}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		
		adView=findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		  .addTestDevice("TEST_DEVICE_ID")  // Make sure to replace this value.
		  .build();
		adView.loadAd(adRequest);

				
	}
	
	@Override
	public void onClick(View v) {
		if(v==mStartButton){
			Intent intent=new Intent (this,GameActivity.class);
			startActivity(intent);
		}else if(v==mOptionButton){
			Intent intent=new Intent (this,OptionActivity.class);
			startActivity(intent);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is read again here because the game activity runs on top of this screen and may
		// change the stored record while this screen is hidden.
		SharedPreferences sp=getSharedPreferences("scorePrefs", MODE_PRIVATE);
		long hScore=sp.getLong("highScore", 0L);
		mHighscoreTextView.setText(""+hScore);
	}
	
	 @Override
	  public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	  }
}
