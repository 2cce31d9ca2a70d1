/*
 * Game event that carries one entered word and the time it was created.
 */
package com.bradadex.android.simpletypespeed.game.event;

public class EnterWordGameEvent extends GameEvent
{
    public String word;
    
    public EnterWordGameEvent(String arg)
    {
        super();
        word = arg;
    }

}
