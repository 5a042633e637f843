package weblogic.sca.binding.ejb.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The delegate through which a service handler dispatches every call. It is
 * the caller's to implement, and may be the stub of a remote object.
 *
 */
public interface EjbServiceDelegate extends Remote {

    /**
     * Invokes the service method with the given name and parameter types.
     *
     * @return the value the service method returned
     */
    Object invoke(String methodName, Class[] parameterTypes, Object[] args)
        throws EjbServiceException, RemoteException;
}
