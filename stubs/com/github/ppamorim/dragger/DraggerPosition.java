/*
 * Stand-in for the Dragger library, which no package registry serves: the side a screen opens
 * from and is dragged back to.
 */
package com.github.ppamorim.dragger;

public enum DraggerPosition {
    LEFT, RIGHT, TOP, BOTTOM
}
