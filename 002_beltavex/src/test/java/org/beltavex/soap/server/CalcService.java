/*
 * Gives the rpc/encoded tests one operation per kind of mapped value: an int sum, a new string
 * array in reverse order, and a new Point with x and y swapped. It also has one operation that
 * always throws, so the server must answer it with a fault.
 */
package org.beltavex.soap.server;

import org.beltavex.soap.sample.Point;

/**
 * An rpc/encoded test service (WSDL: CalcService.wsdl).
 */
public class CalcService {
    public int add(int a, int b) {
        return a + b;
    }

    public String[] reverse(String[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = values[values.length - 1 - i];
        return result;
    }

    public Point mirror(Point p) {
        Point result = new Point();
        result.setX(p.getY());
        result.setY(p.getX());
        return result;
    }

    public int fail(int code) throws Exception {
        throw new IllegalStateException("failed with " + code);
    }
}
