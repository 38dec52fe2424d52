package blackboard.platform.security.authentication;

/**
 * This exception is thrown when an user id does not correspond with a password. This
 * is used when the authentication module can get the user id, but the password
 * does not correspond with the user id.
 */
public class InvalidCredentialsException extends BbAuthenticationFailedException {
    /**
     * Creates the exception with the given message.
     */
    public InvalidCredentialsException(String strMsg) { super(strMsg); }

    /**
     * Creates the exception with the given message and stores the given cause with the exception.
     */
    public InvalidCredentialsException(String strMsg, Throwable cause) { super(strMsg, cause); }

    /**
     * Stores the given cause in the exception.
     */
    public InvalidCredentialsException(Throwable cause) { super(cause); }
}
