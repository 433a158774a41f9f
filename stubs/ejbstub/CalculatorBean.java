package ejbstub;

/**
 * STAND-IN, not part of the product: the plain bean that CalculatorHome.create() returns.
 */
public class CalculatorBean {
    public int add(int a, int b) {
        return a + b;
    }

    public void remove() {
    }
}
