/*
 * Sends a picture and its text as one MMS to a single number through the klinker send_message
 * library. sendMessage builds the library's Settings and Message, decodes the picture from its
 * content URI and hands all of it to a Transaction with the given thread id.
 */
package com.obdelia.message.free.mms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a picture with its text as an MMS through the system's MMS sending.
 */
public class SendMMS {
    private Context mContext;

    public SendMMS(Context mContext) {
        this.mContext = mContext;
    }

    public void sendMessage(String number, String text, Uri image, long threadId) {
        Settings settings = new Settings();
        // System sending is switched on, so the platform's MMS sending carries the message.
        settings.setUseSystemSending(true);
        Message message = new Message(text, number);
        message.setImage(getImage(image));
        // The message is posted under the given thread id.
        new Transaction(mContext, settings).sendNewMessage(message, threadId);
    }

    /**
     * Returns null when the URI cannot be opened or its bytes do not decode to an image.
     */
    private Bitmap getImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream input = mContext.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
