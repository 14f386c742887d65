/*
 * A phone contact: display name and number, set at construction and read only.
 */
package com.obdelia.message.free.row;

/**
 * A phone contact: display name and number.
 */
public class ItemContact {
    private String name;
    private String num;

    public ItemContact(String name, String num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }
}
