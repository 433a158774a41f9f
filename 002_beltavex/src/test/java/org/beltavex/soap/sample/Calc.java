package org.beltavex.soap.sample;

/**
 * Sample service for the tools' tests: primitives, a bean, an array and an operation without
 * input.
 */
public class Calc {

    public int add(int a, int b) {
        return a + b;
    }

    public Point move(Point p, int dx) {
        // Changes the given bean and returns the same instance, so the caller's point is shifted
        // too.
        p.setX(p.getX() + dx);
        return p;
    }

    public int[] twice(int[] values) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Doubling follows int arithmetic, so values past half of Integer.MAX_VALUE wrap
            // around.
            result[i] = 2 * values[i];
        }
        return result;
    }

    public int answer() {
        return 42;
    }
}
