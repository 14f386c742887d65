/*
 * Data holder for one SMS entry: thread id, message id, number, photo, body, date, contact name, a
 * new-message flag and an int checkBox state. Every value comes from the constructor. Only newSms
 * and checkBox have setters, so list code can change them in place. Because the class is
 * Serializable, a whole instance can go into an Intent or Bundle extra.
 */
package com.obdelia.message.free.row;

import java.io.Serializable;

public class ItemSms implements Serializable{

    private int thread_id;
    private int id, checkBox;
    private String number;
    private String photo, body;
    private long date;
    private String name;
    private boolean newSms;

    /**
     * Body is the fifth argument but is assigned last, so callers must follow the argument order,
     * not the field order.
     */
    public ItemSms(int thread_id, int id, String number,  String photo, String body, long date, String name,boolean newSms, int checkBox) {
        this.thread_id = thread_id;
        this.id = id;
        this.number = number;
        this.photo = photo;
        this.date = date;
        this.name = name;
        this.newSms = newSms;
        this.checkBox = checkBox;
        this.body = body;
    }

    public String getBody(){
        return body;
    }

    public int getThread_id(){
        return thread_id;
    }

    public int  getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public boolean isNewSms() {
        return newSms;
    }

    public void setNewSms(boolean newSms){
        this.newSms = newSms;
    }

    public int getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(int  checkBox){
        this.checkBox = checkBox;
    }

}
