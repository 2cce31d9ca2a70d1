/*
 * Game event that carries an addWord flag and the creation time from its base class.
 */
package com.bradadex.android.simpletypespeed.game.event;

public class NewWordEvent extends GameEvent
{
    public boolean addWord;
    
    public NewWordEvent(boolean add)
    {
        addWord = add;
    }
}
