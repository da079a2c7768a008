/*
 * Groups one note's name and pitch with a Rectangle and a PointF center, like the name, pitch,
 * rect and center of a layout note entry. The fields are final, but the getters hand out the same
 * Rectangle and PointF objects.
 */
package com.landavan.zampona.model;

import android.graphics.PointF;

import com.landavan.zampona.util.Rectangle;

public class NoteInfo {

    private final String name;
    private final int pitch;
    private final Rectangle rect;
    private final PointF center;

    public NoteInfo(String name, int pitch, Rectangle rect, PointF center) {
        this.name = name;
        this.pitch = pitch;
        this.rect = rect;
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public int getPitch() {
        return pitch;
    }

    public Rectangle getRect() {
        return rect;
    }

    public PointF getCenter() {
        return center;
    }

}
