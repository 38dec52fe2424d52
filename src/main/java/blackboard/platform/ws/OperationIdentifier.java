package blackboard.platform.ws;

public class OperationIdentifier {

	/**
	 * the name of the service operation
	 */
	public String name;
	/**
	 * true if the operation requires authentication. this defaults to false for a new operation.
	 */
	public boolean requiresAuthentication;
	/**
	 * some operations require special permissions to perform (e.g. only access a particular group's
	 * data).
	 */
	public String requiredEntitlements[];
}
