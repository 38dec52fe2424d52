package blackboard.persist;

import blackboard.data.ValidationException;

/**
 * PersistenceRuntimeException is an unchecked exception for errors in the persistence layer
 * 
 */
public class PersistenceRuntimeException extends RuntimeException {

	/**
	 * Required for Serializable interface
	 */
	private static final long serialVersionUID = 172089624810274933L;

	/**
	 * Constructor for creating an PersistenceRuntimeException with no message parameter
	 */
	public PersistenceRuntimeException() {
	}

	/**
	 * Constructor for creating an PersistenceRuntimeException with a message parameter
	 * 
	 * @param message
	 *            The message to pass to Throwable
	 */
	public PersistenceRuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructor for creating an PersistenceRuntimeException with a cause parameter
	 * 
	 * @param cause
	 *            The Throwable to create the exception with
	 */
	public PersistenceRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for creating an PersistenceRuntimeException with a message parameter
	 * 
	 * @param message
	 *            The message to pass to Throwable
	 * @param cause
	 *            The Throwable to create the exception with
	 */
	public PersistenceRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * True only when the direct cause is a KeyNotFoundException; a cause wrapped deeper is not
	 * detected.
	 */
	public boolean getIsKeyNotFoundException() {
		return (getCause() instanceof KeyNotFoundException);
	}

	public boolean getIsValidationException() {
		return (getCause() instanceof ValidationException);
	}

	private boolean getIsPersistenceException() {
		return (getCause() instanceof PersistenceException);
	}

	/**
	 * Rethrows the wrapped validation error itself rather than this wrapper, so callers see the
	 * original type.
	 */
	private void checkValidationException() throws ValidationException {
		if (getIsValidationException()) {
			throw (ValidationException) getCause();
		}
	}

	private void checkPersistenceException() throws PersistenceException {
		if (getIsPersistenceException()) {
			throw (PersistenceException) getCause();
		}
	}

	/**
	 * Always throws: the wrapped PersistenceException when the cause is one, otherwise a new one
	 * that keeps this exception as its cause.
	 */
	public void convertToCheckedPE() throws blackboard.persist.PersistenceException {
		checkPersistenceException();
		throw new blackboard.persist.PersistenceException(getMessage(), this);
	}

	/**
	 * Validation causes take precedence; every other cause ends in a checked PersistenceException.
	 */
	public void convertToCheckedPEorVE() throws blackboard.persist.PersistenceException, ValidationException {
		checkValidationException();
		convertToCheckedPE();
	}
}
