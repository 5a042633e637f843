package weblogic.sca.binding.ejb.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * Base invocation handler for service proxies. The <code>Object</code> methods
 * <code>equals</code>, <code>hashCode</code> and <code>toString</code> are
 * handled locally; every other method is passed to the abstract
 * {@link #invoke(Method, Object[])} of the subclass.
 *
 **/
abstract class BaseServiceHandler implements InvocationHandler {

    /**
     * Hook for every method not answered locally; the public invoke below turns its service and
     * remote exceptions into what the proxy caller sees.
     */
    protected abstract Object invoke(Method method, Object[] args)
        throws EjbServiceException, RemoteException;

    /**
     * Invoke the method for the specified <code>proxy</code>.
     * Two proxies are equal if their invocation handlers are equal.
     * Service exceptions are unwrapped and their underlying cause is thrown;
     * remote exceptions are wrapped in an <code>EJBException</code>.
     */
    @Override
    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable {

        /*
         * Cheat and handle "Object" methods locally
         */
        Class<?> declaringClass = method.getDeclaringClass();

        if (declaringClass.equals(Object.class)) {
            if (method.getName().equals("equals")) {

                if (args.length != 1) {
                    throw new AssertionError("Equals method has multiple args!");
                }
                if (args[0] == null)
                    return false;

                // Only a proxy has an invocation handler to compare, so any other object is
                // unequal even if it implements the same interface.
                if (!Proxy.isProxyClass(args[0].getClass())) {
                    return false;
                }
                // Equality is decided by the handlers, so hashCode also comes from the handler to
                // keep the two consistent.
                return this.equals(Proxy.getInvocationHandler(args[0]));

            } else if (method.getName().equals("hashCode")) {
                return this.hashCode();
            } else if (method.getName().equals("toString")) {
                return this.toString();
            }
        }

        try {

           return invoke(method, args);

        } catch(EjbServiceException ex) {

            EjbServiceException cause = ex;
            // unwrap the "service" exceptions
            while(cause.getCause() instanceof EjbServiceException) {
              cause = (EjbServiceException)cause.getCause();
            }

            Throwable actual = cause.getCause();

            // Without an underlying cause, turn it into a EJBException and throw it
            if(actual == null) {
                throw new EJBException(cause.getMessage());
            }
            // The cause is thrown as is, not wrapped again.
            throw actual;
        } catch(RemoteException re) {
            // Remote failures reach the caller unchecked, with the RemoteException kept as the
            // cause.
            throw new EJBException(re);
        }
    }
}
