package com.obdelia.message.free.row;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One message in a conversation view. Only id, mms, sendState and marginLayout can change after
 * construction.
 */
public class RowContent implements Serializable {

    private int id;
    private String body;
    private long date;
    private boolean mySms;
    private int marginLayout;
    private boolean dateChange;
    private Bitmap bitmapMMS;
    private int sendState;
    private boolean mms;

    /**
     * Argument order differs from field order: sendState comes fifth, before marginLayout, while
     * its field is declared last.
     */
    public RowContent(int id, String body, long date, boolean mySms, int sendState, int marginLayout, boolean dateChange, Bitmap bitmapMMS) {
        this.id = id;
        this.body = body;
        this.date = date;
        this.sendState = sendState;
        this.mySms = mySms;
        this.marginLayout = marginLayout;
        this.dateChange = dateChange;
        this.bitmapMMS = bitmapMMS;
    }

    public Bitmap getBitmapMMS(){
        return bitmapMMS;
    }

    public String getBody(){
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * True for a row read from the MMS table, whose id is an MMS id and not an SMS id.
     */
    public boolean isMms() {
        return mms;
    }

    public void setMms(boolean mms) {
        this.mms = mms;
    }

    public boolean isMySms() {
        return mySms;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getMarginLayout() {
        return marginLayout;
    }

    public void setMarginLayout(int marginLayout) {
        this.marginLayout = marginLayout;
    }

    public boolean isDateChange() {
        return dateChange;
    }
}
