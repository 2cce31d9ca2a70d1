/*
 * Base game event that records the wall-clock milliseconds at the moment it is constructed.
 */
package com.bradadex.android.simpletypespeed.game.event;

public class GameEvent
{
    public long eventTime;
    
    public GameEvent()
    {
        eventTime = System.currentTimeMillis();
    }
}
