/*
 * Tests Ejb3RemoteServiceHandler by driving Service proxies over delegates that are either lambdas
 * or Stored, which is the serializable one. The tests check dispatch by method name and parameter
 * types, Object methods answered locally, the unwrapping of exceptions, and reading a proxy back
 * from bytes. The last test changes the thread's context class loader and puts it back in a
 * finally block, so the tests that run after it are not affected.
 */
package weblogic.sca.binding.ejb.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.ejb.EJBException;

import org.junit.jupiter.api.Test;

class Ejb3RemoteServiceHandlerTest {

    interface Service {
        String call(String s);
        String call(String s, int n);
    }

    /** A delegate that survives a round trip and notes the context class loader it was read under. */
    static class Stored implements EjbServiceDelegate, Serializable {
        /**
         * A null reply is written out normally, but readObject rejects it, which lets a test force
         * a failure during reading.
         */
        final String reply;
        /**
         * Being transient, this field is never written and is set only while the object is read.
         */
        transient ClassLoader readUnder;

        Stored(String reply) {
            this.reply = reply;
        }

        public Object invoke(String methodName, Class[] parameterTypes, Object[] args) {
            return reply;
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // The default read comes first so reply is filled in; the loader is recorded before
            // the null check so it is known even when reading fails.
            in.defaultReadObject();
            readUnder = Thread.currentThread().getContextClassLoader();
            if (reply == null) {
                throw new InvalidObjectException("no reply");
            }
        }
    }

    /**
     * Taking a handler lets a test put one handler behind several proxies.
     */
    static Service proxyOn(InvocationHandler handler) {
        return (Service) Proxy.newProxyInstance(Service.class.getClassLoader(),
            new Class[] {Service.class}, handler);
    }

    static Service proxy(EjbServiceDelegate delegate) {
        return proxyOn(new Ejb3RemoteServiceHandler(delegate));
    }

    static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void callsReachTheDelegateByNameAndParameterTypes() {
        // The reply echoes what the delegate received: call("a", 2) gives "call" + "[class
        // java.lang.String, int]" + "[a, 2]", with the int showing up as a primitive type.
        Service service = proxy((name, types, args) -> name + Arrays.toString(types) + Arrays.toString(args));
        assertEquals("call[class java.lang.String][a]", service.call("a"));
        assertEquals("call[class java.lang.String, int][a, 2]", service.call("a", 2));
    }

    @Test
    void objectMethodsAreAnsweredByTheHandler() {
        // The delegate fails the test if it is ever reached, so passing proves that Object methods
        // never get to it.
        Ejb3RemoteServiceHandler handler = new Ejb3RemoteServiceHandler((name, types, args) -> fail(name));
        Service service = proxyOn(handler);
        // Two proxies over the same handler are expected to be equal.
        assertEquals(service, proxyOn(handler));
        assertEquals(handler.hashCode(), service.hashCode());
        assertEquals(handler.toString(), service.toString());
    }

    @Test
    void aProxyIsUnequalToAnythingButAProxyWithItsHandler() {
        Service service = proxy((name, types, args) -> fail(name));
        Service plain = new Service() {
            public String call(String s) { return s; }
            public String call(String s, int n) { return s; }
        };
        // Handlers that behave the same but are distinct objects are expected to make their
        // proxies unequal.
        assertNotEquals(service, proxy((name, types, args) -> fail(name)));
        assertFalse(service.equals(plain));
        assertFalse(service.equals(null));
    }

    @Test
    void aNestedServiceExceptionGivesItsInnermostCause() {
        IllegalStateException cause = new IllegalStateException();
        Service service = proxy((name, types, args) -> {
            // The chain runs outer, then a middle exception made from a cause alone, then inner,
            // then the IllegalStateException, which is expected to be thrown as the same object.
            throw new EjbServiceException("outer", new EjbServiceException(new EjbServiceException("inner", cause)));
        });
        assertSame(cause, assertThrows(IllegalStateException.class, () -> service.call("a")));
    }

    @Test
    void otherFailuresGiveAnEJBException() {
        Service refused = proxy((name, types, args) -> {
            // With no cause to unwrap, the message is expected to carry over to an EJBException.
            throw new EjbServiceException("refused");
        });
        assertEquals("refused", assertThrows(EJBException.class, () -> refused.call("a")).getMessage());

        RemoteException remote = new RemoteException("down");
        Service down = proxy((name, types, args) -> {
            // A RemoteException is expected to come back as the cause of an EJBException.
            throw remote;
        });
        assertSame(remote, assertThrows(EJBException.class, () -> down.call("a")).getCause());
    }

    @Test
    void aProxyReadBackCallsThroughToItsDelegate() throws Exception {
        Service service = (Service) roundTrip(proxy(new Stored("stored")));
        assertEquals("stored", service.call("a"));
    }

    @Test
    void readingUsesTheDelegateLoaderAndRestoresTheThreadLoader() throws Exception {
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        // A loader with no URLs is told apart by identity alone, both from the test's saved loader
        // and from the delegate's loader.
        ClassLoader own = new URLClassLoader(new URL[0]);
        Thread.currentThread().setContextClassLoader(own);
        try {
            Object read = roundTrip(proxy(new Stored("stored")));
            Ejb3RemoteServiceHandler handler = (Ejb3RemoteServiceHandler) Proxy.getInvocationHandler(read);
            // While the proxy was being read, the context loader is expected to have been the one
            // that loaded EjbServiceDelegate, not own.
            assertSame(EjbServiceDelegate.class.getClassLoader(), ((Stored) handler.delegate).readUnder);
            assertSame(own, Thread.currentThread().getContextClassLoader());

            // Stored rejects its null reply during reading, and the check below expects the
            // thread's loader to be restored even then.
            assertThrows(InvalidObjectException.class, () -> roundTrip(proxy(new Stored(null))));
            assertSame(own, Thread.currentThread().getContextClassLoader());
        } finally {
            Thread.currentThread().setContextClassLoader(saved);
        }
    }
}
