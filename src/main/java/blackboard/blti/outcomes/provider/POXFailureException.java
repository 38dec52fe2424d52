/*
 * Carries the status and description from a reply whose status was not success.
 */
package blackboard.blti.outcomes.provider;

public class POXFailureException extends Exception {

	public POXFailureException(POXResponse.Status status, String description) {
		// For example, status FAILURE with description "bad id" gives "POX Operation did not
		// succeed, status: FAILURE; bad id".
		super("POX Operation did not succeed, status: " + status.toString() + "; " + description);
		_status = status;
		_description = description;
	}

	public POXResponse.Status getStatus() {
		return _status;
	}
	
	public String getDescription() {
		return _description;
	}

	private static final long serialVersionUID = 1L;

	private POXResponse.Status _status;
	private String _description;

}
