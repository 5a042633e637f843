package weblogic.sca.binding.ejb.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import weblogic.rmi.extensions.PortableRemoteObject;

/**
 * This is the remote service handler for an EJB3 service. When calls are
 * received, they are passed to the service delegate and invoked, and
 * the result is returned.
 *
 */
public class Ejb3RemoteServiceHandler extends BaseServiceHandler
    implements Serializable {

    /**
     * Not transient, but serialized by hand in writeObject and readObject below.
     */
    EjbServiceDelegate delegate;

    /**
     * Creates a generic EJB3 remote service handler to use with a proxy.
     *
     * @param delegate The ejb service delegate through which all invocations
     *                 will be dispatched
     */
    public Ejb3RemoteServiceHandler(EjbServiceDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    protected Object invoke(Method method, Object[] args)
        throws EjbServiceException, RemoteException {
            // Dispatch is by method name and parameter types, which keeps overloads apart.
            return delegate.invoke(
                    method.getName(),
                    method.getParameterTypes(),
                    args);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        ClassLoader clSave = Thread.currentThread().getContextClassLoader();
        // the stub will potentially come from a different CL, so the
        // delegate interface's class loader is used while reading it.
        try {
            Thread.currentThread().setContextClassLoader(
                EjbServiceDelegate.class.getClassLoader());
            delegate = (EjbServiceDelegate)
                PortableRemoteObject.narrow(in.readObject(), EjbServiceDelegate.class);
        } finally {
            // Restored in finally so the thread keeps its own loader even when reading fails.
            Thread.currentThread().setContextClassLoader(clSave);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only the delegate is written; this must match the single read in readObject.
        out.writeObject(delegate);
    }

}
