// Stand-in for the AndroidPlayer library: plays groups of property actions one group after another.
package com.eftimoff.androidplayer;

import android.os.Handler;
import android.os.Looper;

import com.eftimoff.androidplayer.actions.property.PropertyAction;
import com.eftimoff.androidplayer.listeners.PlayerEndListener;
import com.eftimoff.androidplayer.listeners.PlayerStartListener;

import java.util.ArrayList;
import java.util.List;

public class Player {

    private final List<List<PropertyAction>> groups = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStartListener startListener;
    private PlayerEndListener endListener;

    private Player() {
        groups.add(new ArrayList<PropertyAction>());
    }

    public static Player init() {
        return new Player();
    }

    public Player setPlayerStartListener(PlayerStartListener listener) {
        startListener = listener;
        return this;
    }

    public Player setPlayerEndListener(PlayerEndListener listener) {
        endListener = listener;
        return this;
    }

    // Actions in the same group play together.
    public Player animate(PropertyAction action) {
        groups.get(groups.size() - 1).add(action);
        return this;
    }

    // The actions added after this start when the ones before have ended.
    public Player then() {
        groups.add(new ArrayList<PropertyAction>());
        return this;
    }

    public void play() {
        if (startListener != null) {
            startListener.onStart();
        }
        playGroup(0);
    }

    private void playGroup(final int index) {
        if (index == groups.size()) {
            if (endListener != null) {
                endListener.onEnd();
            }
            return;
        }
        long length = 0;
        for (PropertyAction action : groups.get(index)) {
            length = Math.max(length, action.play());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playGroup(index + 1);
            }
        }, length);
    }
}
