/*
 * Row state for one sound entry: a fixed name and int id, plus play and choose flags that can be
 * changed through setters after construction.
 */
package com.obdelia.message.free.row;

public class ItemSound {

    private boolean choose;
    private boolean play;
    private String name;
    private int id;

    public ItemSound(String name, int id, boolean play, boolean choose){
        this.name = name;
        this.id = id;
        this.play = play;
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }


}
