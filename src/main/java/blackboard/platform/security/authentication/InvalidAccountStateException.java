package blackboard.platform.security.authentication;

/**
 * This exception is thrown when an account is not in a valid state for use in authentication. For example,
 * an account which is disabled, etc.
 */
public class InvalidAccountStateException extends BbAuthenticationFailedException {
    /**
     * Creates the exception with the given message.
     */
    public InvalidAccountStateException(String strMsg) { super(strMsg); }

    /**
     * Creates the exception with the given message and stores the given cause with the exception.
     */
    public InvalidAccountStateException(String strMsg, Throwable cause) { super(strMsg, cause); }

    /**
     * Stores the given cause in the exception.
     */
    public InvalidAccountStateException(Throwable cause) { super(cause); }
}
