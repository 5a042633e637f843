/*
 * Exports a greeting bean with Java RMI and calls it through a Greeter proxy that has been written
 * to bytes and read back. GreeterDelegate turns each call's method name, parameter types and
 * arguments into a reflective call on its bean. main exports the delegate and wraps the resulting
 * stub in an Ejb3RemoteServiceHandler behind a proxy. After serialization, each call runs through
 * the handler that was read back, then the stub, the delegate and the bean. The finally block
 * unexports the delegate even if a call fails.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;

import weblogic.sca.binding.ejb.service.Ejb3RemoteServiceHandler;
import weblogic.sca.binding.ejb.service.EjbServiceDelegate;
import weblogic.sca.binding.ejb.service.EjbServiceException;

/**
 * A caller's part: a bean behind a delegate exported with Java RMI, reached
 * through a proxy that was passed on as bytes and read back.
 */
public class Example {

    public interface Greeter {
        String greet(String name) throws EmptyNameException;
        String greet(String name, String greeting) throws EmptyNameException;
    }

    public static class EmptyNameException extends Exception {
        EmptyNameException() {
            super("a name is needed");
        }
    }

    static class GreeterBean implements Greeter {
        public String greet(String name) throws EmptyNameException {
            // The one-argument overload supplies the greeting, so greet("Ada") yields "Hello,
            // Ada".
            return greet(name, "Hello");
        }

        public String greet(String name, String greeting) throws EmptyNameException {
            if (name.isEmpty()) {
                throw new EmptyNameException();
            }
            return greeting + ", " + name;
        }
    }

    static class GreeterDelegate implements EjbServiceDelegate {
        final Greeter bean = new GreeterBean();

        public Object invoke(String methodName, Class[] parameterTypes, Object[] args)
            throws EjbServiceException {
            try {
                // getMethod picks the overload from the parameter types, so [String] reaches
                // greet(String) and [String, String] reaches greet(String, String).
                return Greeter.class.getMethod(methodName, parameterTypes).invoke(bean, args);
            } catch (InvocationTargetException e) {
                // The cause is the bean's own exception, such as EmptyNameException, so the caller
                // can get that exception back rather than the reflective wrapper.
                throw new EjbServiceException("the bean failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                // Lookup and access failures have no bean exception to pass on, so only the
                // message is kept.
                throw new EjbServiceException(e.toString());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Stubs made after this point carry localhost as the host to connect to, so the call that
        // follows stays on this machine.
        System.setProperty("java.rmi.server.hostname", "localhost");
        GreeterDelegate delegate = new GreeterDelegate();
        // Port 0 lets RMI pick a free port; the stub implements EjbServiceDelegate because that
        // interface extends Remote, which makes the cast hold.
        EjbServiceDelegate stub = (EjbServiceDelegate) UnicastRemoteObject.exportObject(delegate, 0);
        try {
            Object sent = Proxy.newProxyInstance(Greeter.class.getClassLoader(),
                new Class[] {Greeter.class}, new Ejb3RemoteServiceHandler(stub));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream flushes it, so the byte array is complete before it is read.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(sent);
            }
            // Reading the bytes builds a new proxy and handler, whose stub still points at the
            // delegate exported above.
            Greeter greeter = (Greeter) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

            System.out.println(greeter.greet("Ada"));
            System.out.println(greeter.greet("Bob", "Good day"));
            try {
                // An empty name makes the bean throw, and the catch below expects that same
                // exception type to reach the caller.
                greeter.greet("");
            } catch (EmptyNameException e) {
                System.out.println("the bean refused: " + e);
            }
            // Equality is decided by the handler without reaching the bean, as the handler tests
            // check.
            System.out.println("equals itself: " + greeter.equals(greeter)
                + ", equals the proxy sent: " + greeter.equals(sent));
            System.out.println("toString: " + greeter);
        } finally {
            UnicastRemoteObject.unexportObject(delegate, true);
        }
    }
}
