// Stand-in for the AndroidPlayer library: called when playing starts.
package com.eftimoff.androidplayer.listeners;

public interface PlayerStartListener {

    void onStart();
}
