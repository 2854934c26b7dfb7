// Stand-in for the AndroidPlayer library: called when the last action has ended.
package com.eftimoff.androidplayer.listeners;

public interface PlayerEndListener {

    void onEnd();
}
