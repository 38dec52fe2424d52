/*
 * Unchecked exception that operation handlers throw when an operation fails, with or without a
 * wrapped cause.
 */
package blackboard.platform.dataintegration.operationdefinition;

public class OperationHandlerException extends RuntimeException {

    private static final long serialVersionUID = 8976813271123876246L;

    public OperationHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationHandlerException(String message) {
        super(message);
    }

}
