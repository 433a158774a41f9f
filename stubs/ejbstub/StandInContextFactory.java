package ejbstub;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN, not part of the product: takes the place of an EJB container's JNDI client for the
 * EJB provider's test. Its context binds one home object, CalculatorHome, under the name
 * "CalculatorHome"; lookup and close work, every other Context method throws
 * OperationNotSupportedException. The environment (PROVIDER_URL) is not read.
 */
public class StandInContextFactory implements InitialContextFactory {
    public Context getInitialContext(Hashtable environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
                new Class[] { Context.class }, (proxy, method, args) -> {
                    if (method.getName().equals("close"))
                        return null;
                    if (!method.getName().equals("lookup"))
                        throw new OperationNotSupportedException(method.getName());
                    if (!"CalculatorHome".equals(String.valueOf(args[0])))
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    return (CalculatorHome) () -> new CalculatorBean();
                });
    }
}
