package blackboard.data;

/**
 * <P>Implement and designate Availability for Objects.</P>
 *
 */
public interface Available
{
	/** Return the current availability of the Object.
	 *
	 * @return True if the Object is available to be used, False otherwise
	 */
	boolean getIsAvailable();
	/** Set the availability of the Object.<br>
	 * If the Object is not available, it should not be returned to the user
	 * as an Object to be used.  Don't call this method unless you really
	 * intend to change the availability for the object.
	 *
	 * @param available Boolean indicating if this Object is available for use
	 */
	void setIsAvailable( boolean available );
}
