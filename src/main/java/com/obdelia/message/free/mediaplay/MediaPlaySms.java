/*
 * Plays one sound at a time, either a raw resource or the default notification tone. The player is
 * released when playback finishes or when stop is called. On completion the player is released
 * first and only then is the optional PlayComplete callback told.
 */
package com.obdelia.message.free.mediaplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.obdelia.message.free.adapter.PlayComplete;

public class MediaPlaySms {
    private MediaPlayer mMediaPlayer;
    private PlayComplete playComplete;

    public MediaPlaySms(PlayComplete playComplete) {
        this.playComplete = playComplete;


    }

    /**
     * Releasing and then nulling the field makes a second call do nothing, so stop can run from
     * both play and the completion listener.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * rid is a raw resource id; 0 selects the device's default notification sound.
     */
    public void play(Context mContext, int rid) {
        // Any sound still playing is released before a new player is built, so at most one player
        // exists.
        stop();
        if (rid != 0) {
            mMediaPlayer = MediaPlayer.create(mContext, rid);
        } else {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mMediaPlayer = MediaPlayer.create(mContext, notification);
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                if (playComplete != null) {
                    playComplete.complete();
                }
            }
        });
        mMediaPlayer.start();
    }
}
