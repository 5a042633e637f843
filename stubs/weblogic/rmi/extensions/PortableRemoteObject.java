/*
 * Stand-in for the application server's class of the same name, which no registry serves:
 * only the narrowing that the service handler calls.
 */
package weblogic.rmi.extensions;

public class PortableRemoteObject {

    /**
     * Returns the object when it is null or already of the wanted type.
     *
     * @throws ClassCastException when it is not
     */
    public static Object narrow(Object narrowFrom, Class narrowTo) {
        if (narrowFrom == null || narrowTo.isInstance(narrowFrom)) {
            return narrowFrom;
        }
        throw new ClassCastException(
            narrowFrom.getClass().getName() + " cannot be narrowed to " + narrowTo.getName());
    }
}
