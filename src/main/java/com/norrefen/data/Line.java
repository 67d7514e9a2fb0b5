package com.norrefen.data;

/**
 * A segment between two points, in the coordinates of the DrawView that draws it.
 */
public class Line {
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;

    public Line(float startX, float startY, float stopX, float stopY) {
        this.startX = startX;
        this.startY = startY;
        this.stopX = stopX;
        this.stopY = stopY;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getStopX() {
        return stopX;
    }

    public float getStopY() {
        return stopY;
    }
}
