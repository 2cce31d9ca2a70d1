/*
 * Game event with no payload beyond the creation time from its base class.
 */
package com.bradadex.android.simpletypespeed.game.event;

public class MoveWordsEvent extends GameEvent
{
    public MoveWordsEvent()
    {
    }    
}
