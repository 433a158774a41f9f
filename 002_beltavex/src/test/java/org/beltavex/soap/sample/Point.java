/*
 * A plain mutable bean with two int properties, x and y, each starting at 0 and read or written
 * through a getter and setter.
 */
package org.beltavex.soap.sample;

/**
 * Sample bean for the tools' tests.
 */
public class Point {

    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
