package com.bradadex.android.simpletypespeed.game;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * On-screen keyboard of the game screen. Each key press goes to the GameActivity's sendKey with no
 * KeyEvent, and typed text to its sendText.
 */
public class MyKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyboardActionListener(this);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        ((GameActivity) getContext()).sendKey(primaryCode, null);
    }

    @Override
    public void onText(CharSequence text) {
        ((GameActivity) getContext()).sendText(text);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
