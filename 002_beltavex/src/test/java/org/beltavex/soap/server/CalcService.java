package org.beltavex.soap.server;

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

    /** A bean mapped through the WSDD's TypeMappings. */
    public static class Point {
        private int x, y;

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
}
