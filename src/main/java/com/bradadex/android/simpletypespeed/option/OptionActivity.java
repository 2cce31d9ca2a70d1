/*
 * Screen for editing difficulty, language and child mode. Spinner selections and checkbox clicks
 * only stage values in the shared GameOptions singleton through its setters. The save button calls
 * GameOptions.save, which promotes the staged values and writes them to preferences. It then
 * reloads the dictionary only if the dictionary's language differs from the saved one, and closes
 * the screen. Child mode disables the difficulty spinner, both when the screen opens and whenever
 * the checkbox is toggled.
 */
package com.bradadex.android.simpletypespeed.option;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bradadex.android.simpletypespeed.dico.Dico;
import com.bradadex.free.android.simpletypespeed.R;

public class OptionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private static final String TAG = "OptionActivity";
    
    private GameOptions mGameOptions;
    private Spinner mDifficultySpinner;
    private Spinner mLangSpinner;
    private Button mSaveButton;
    private CheckBox mChildModeBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
         
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_activity_layout);
        
        // Get game option
        mGameOptions = GameOptions.getInstance();
        
        // Get view
        mDifficultySpinner = findViewById(R.id.optionDifficultySpinnerId);
        mLangSpinner = findViewById(R.id.optionLangSpinnerId);
        mSaveButton = findViewById(R.id.optionButtonId);
        mChildModeBox = findViewById(R.id.childCheckBox);

        
        // Add listener
        mSaveButton.setOnClickListener(this);
        // Checkbox changes arrive through onClick, so only user taps stage a child-mode value; the
        // setChecked call further down does not trigger this listener.
        mChildModeBox.setOnClickListener(this);
        
        // Set difficulty adapter
        ArrayAdapter<CharSequence> diffAdapter = ArrayAdapter.createFromResource(
                this, R.array.difficulty, android.R.layout.simple_spinner_item);
        diffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries come from the same resource array that GameOptions.load uses for its default, so
        // a stored difficulty can be found by value with getPosition.
        mDifficultySpinner.setAdapter(diffAdapter);
        
        // Add listener
        mDifficultySpinner.setOnItemSelectedListener(this);
        
        // Set default diff value
        mDifficultySpinner.setSelection(diffAdapter.getPosition(mGameOptions.getDifficultyOption()));
        
        // Set lang adapter
        ArrayAdapter<CharSequence> langAdapter = ArrayAdapter.createFromResource(
                this, R.array.lang, android.R.layout.simple_spinner_item);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLangSpinner.setAdapter(langAdapter);
        
        // Add listener
        mLangSpinner.setOnItemSelectedListener(this);
        
        // Set default lang value
        mLangSpinner.setSelection(langAdapter.getPosition(mGameOptions.getLangOption()));
        
        // Set initial child mode, and stage it so a flag left by an unsaved visit is dropped
        mChildModeBox.setChecked(GameOptions.getInstance().getChildMode());
        mGameOptions.setChildMode(mChildModeBox.isChecked());
        
        // Repeats the click handler's enable logic so the spinner matches the restored flag when
        // the screen opens.
        if(mChildModeBox.isChecked())
        {
            mDifficultySpinner.setEnabled(false);
            Log.d(TAG, "Child mode has been set");
        }
        else
        {
            Log.d(TAG, "Child mode disable");
            mDifficultySpinner.setEnabled(true);
        }
        
    
    }

    /**
     * Dispatches on view identity. The spinner branches stay empty because spinner choices arrive
     * through onItemSelected.
     */
    @Override
    public void onClick(View v)
    {
        if(v == mSaveButton)
        {
            // Saving first means getLangOption returns the newly chosen language, which the
            // comparison below depends on.
            mGameOptions.save(this);
            Dico d = Dico.getInstance();
            String currentLang = d.getLang();
            
            try {
                Log.d(TAG,"lang in option = " + mGameOptions.getLangOption());
                Log.d(TAG,"lang dico = " + currentLang);
                Log.d(TAG,"is child mode ? " + mGameOptions.getChildMode());
                
                // A null dictionary language also forces a load. An equal language skips the
                // reload.
                if(currentLang == null || !currentLang.equals(mGameOptions.getLangOption()))
                { // load new dico
                    d.loadXml(this);
                }
                
            } catch (Exception e) {
                // Any failure from loadXml is rethrown unchecked after the options were already
                // saved, so finish is never reached.
                throw new RuntimeException(e);
            }
            
            Log.d(TAG, "SAVED");
            finish();
        }
        else if(v == mChildModeBox)
        {
            // By the time the click listener runs, isChecked already reflects the new state.
            if(mChildModeBox.isChecked())
            {
                mDifficultySpinner.setEnabled(false);
                mGameOptions.setChildMode(true);
                Log.d(TAG, "Child mode has been set");
            }
            else
            {
                mDifficultySpinner.setEnabled(true);
                mGameOptions.setChildMode(false);
                Log.d(TAG, "Child mode disable");
            }
        }
        else if(v == mDifficultySpinner)
        {
            
        }
        else if(v == mLangSpinner)
        {
            
        }
        
    }

    /**
     * Called for each spinner selection, including the initial one. The chosen string is only
     * staged until save is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id)
    {
        String res = (String) parent.getItemAtPosition(position);
        if(parent == mDifficultySpinner)
        {
            mGameOptions.setDifficultyOption(
                    res
                    );
            Log.d(TAG, res + " has been set as difficulty.");
        }
        else if(parent == mLangSpinner)
        {
            mGameOptions.setLangOption(
                    res
            );
           Log.d(TAG, res + " has been set as langage." );
            
        }
    }

    /**
     * When the selection is cleared, the previously staged value stays in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        
    }
    
}
