package ejbstub;

/**
 * STAND-IN, not part of the product: the home interface bound by StandInContextFactory.
 */
public interface CalculatorHome {
    CalculatorBean create();
}
