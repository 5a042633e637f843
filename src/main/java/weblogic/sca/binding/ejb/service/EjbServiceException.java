package weblogic.sca.binding.ejb.service;

/**
 * Generic exception representing unexpected behavior from the EJB Binding Service.
 * Will typically wrap other exceptions that of a more specific nature.
 *
 */
public class EjbServiceException extends Exception {
	/**
	 * Constructor for the EjbServiceException object
	 */
	public EjbServiceException() {
		super();
	}

	/**
	 * Constructor for the EjbServiceException object
	 *
	 * @param s Message string
	 * @param e Wrapped Exception
	 */
	public EjbServiceException(String s, Throwable e) {
		// The proxy handler unwraps nested instances and throws the innermost cause, so the
		// original exception should be passed here.
		super(s, e);
	}

	/**
	 * Constructor for the EjbServiceException object
	 *
	 * @param s Message string
	 */
	public EjbServiceException(String s) {
		// Without a cause, a proxy caller gets an EJBException carrying only this message.
		super(s);
	}

	/**
	 * Constructor for the EjbServiceException object
	 *
	 * @param e Wrapped exception
	 */
	public EjbServiceException(Throwable e) {
		super(e);
	}
}
