package com.bradadex.android.simpletypespeed.option;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.bradadex.free.android.simpletypespeed.R;

/*
 * This class is a singleton containing user game's options.
 */
public class GameOptions
{
    private static final String TAG = "GameOptions";
    
    public static final String PREFS_NAME = "stsPrefs";
    
    /**
     * Created on first getInstance() call. Difficulty and language stay null until load() runs.
     */
    private static GameOptions instance;
    
    private String mDifficultyOption;
    
    private String mTmpDifficulty;
    
    private String mLangOption;
    
    private String mTmpLang;
    
    private boolean mIsChildMode;
    
    private boolean mTmpChildMode;
    
    private static final String CHILD_MODE_KEY = "isChildMode";
    
    private GameOptions()
    {
        mIsChildMode = false;
    }
    
    /**
     * 
     * @return type: GameOptions an instance of GameOption available throughout the entire application
     */
    public static GameOptions getInstance()
    {
        if(instance == null)
            instance = new GameOptions();
        
        return instance;
    }
    
    /**
     * 
     * @return type: String, the current difficulty level
     */
    public String getDifficultyOption()
    {
        return mDifficultyOption;
    }
    /**
     * 
     * @param newDiff the new difficulty level to be set
     */
    public void setDifficultyOption(String newDiff)
    {
       // Setters only stage values in the mTmp fields. Getters keep returning the committed values
       // until save() copies the staged ones over.
       mTmpDifficulty = newDiff;
    }
    
    /**
     * 
     * @return type : String, the current user language
     */
    public String getLangOption()
    {
        return mLangOption;
    }
    
    /**
     * 
     * @param newLang the new language to be set
     */
    public void setLangOption(String newLang)
    {
        
        mTmpLang = newLang;
    }
    /**
     * 
     * @param b is child mode activated ?
     */
    public void setChildMode(boolean b)
    {
        mTmpChildMode = b;
    }
    /**
     * 
     * @return true if child mode is activated, else false
     */
    public boolean getChildMode()
    {
        return mIsChildMode;
    }
    
    /**
     * Save options not already permanently set.
     */
    public void save(Activity parent)
    {
        // Staged values are committed before writing, so what is persisted always matches what the
        // getters return afterwards.
        mLangOption = mTmpLang;
        mDifficultyOption = mTmpDifficulty;
        mIsChildMode = mTmpChildMode;
        
        // Get preferences
        SharedPreferences settings = parent.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // load() must use the same PREFS_NAME.
        SharedPreferences.Editor editor = settings.edit();
        
        // Get string resources (xml) array
        Resources res = parent.getResources();
        
        // Keys are the resource entry names of the arrays. Renaming an array in xml changes its
        // key, and load() then falls back to defaults.
        editor.putString(res.getResourceEntryName(R.array.difficulty),  mDifficultyOption);
        editor.putString(res.getResourceEntryName(R.array.lang),  mLangOption);
        editor.putBoolean(CHILD_MODE_KEY,  mIsChildMode);
        
        
        // Commit the edits
        editor.commit();
    }
    
    /**
     * Retrieve game preference.
     * If no preference already recorded, default values are the first entries of the resource arrays.
     * @param parent activity used to read the preferences
     */
    public void load(Activity parent)
    {
        

        // Restore preferences
        SharedPreferences settings = parent.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        
        // Get string resources (xml) array
        Resources res = parent.getResources();
        
        
        // When no value is stored, the first entry of each resource array is the default.
        String tmpDiff = settings.getString(res.getResourceEntryName(R.array.difficulty), res.getStringArray(R.array.difficulty)[0]);
        String tmpLang = settings.getString(res.getResourceEntryName(R.array.lang), res.getStringArray(R.array.lang)[0]);

        // TODO: check if tmpDiff and tmpLang are valid (i.e: Are they defined in xml array?)
        
        mDifficultyOption = tmpDiff;
        mLangOption = tmpLang;
        
        // Update tmp value
        mTmpLang = mLangOption;
        // Staged values are reset to the loaded ones, so a save() with no setter calls writes the
        // same values back.
        mTmpDifficulty = mDifficultyOption;
        
        // Set child mode
        mIsChildMode = settings.getBoolean(CHILD_MODE_KEY, false);
        // Child mode is off when never saved.
        mTmpChildMode = mIsChildMode;
    }
    
}
