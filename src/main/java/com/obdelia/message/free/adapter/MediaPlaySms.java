/*
 * Plays one short sound at a time and reports when it ends. play releases any earlier player, then
 * builds a new one from a resource id or from the default notification sound. The completion
 * handler releases that player and notifies the PlayComplete callback, if one was given.
 */
package com.obdelia.message.free.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class MediaPlaySms {
    private MediaPlayer mMediaPlayer;
    private PlayComplete playComplete;
    public MediaPlaySms(PlayComplete complete){
        playComplete = complete;
    }

    /**
     * Does nothing when no player exists, so it can run before every play and again on completion.
     */
    public void stop(){
        if(mMediaPlayer!=null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    public void play(Context context,int rid){
        stop();
        // A rid of 0 selects the system default notification sound instead of a resource.
        if(rid!= 0) {
            mMediaPlayer = MediaPlayer.create(context, rid);
        }else {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mMediaPlayer = MediaPlayer.create(context, notification);
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if(playComplete!=null)
                 playComplete.complete();
            }
        });
        mMediaPlayer.start();
    }
}
