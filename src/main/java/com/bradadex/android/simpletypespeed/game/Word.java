/*
 * Mutable holder for one on-screen word: its text and its draw position in pixels.
 */
package com.bradadex.android.simpletypespeed.game;

public class Word {
	public String value;
	public int mAniIndex = 0;
	public int mDrawY = 0;
	public int mDrawX = 0;
	public boolean mTyped = false;
	public long mStartTime = 0;
}
