/*
 * Callback that runs once a MediaPlaySms sound has finished playing.
 */
package com.obdelia.message.free.adapter;

public interface PlayComplete {
    void complete();
}
