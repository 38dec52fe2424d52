package blackboard.data;

import blackboard.base.ListFilter;

public class AvailabilityFilter extends ListFilter
{
	private boolean _targetAvailability;

	public static boolean AVAILABLE_ONLY = true;
	/**
	 * Always the opposite of AVAILABLE_ONLY, so it is false.
	 */
	public static boolean NOT_AVAILABLE_ONLY = !AvailabilityFilter.AVAILABLE_ONLY;

	//-----------------------------------
	// PRIVATE STATIC VARIABLES
	//-----------------------------------
	private static boolean INCLUDE_IF_UNKNOWN = !AvailabilityFilter.AVAILABLE_ONLY;

	//-----------------------------------
	// PUBLIC FUNCTIONS
	//-----------------------------------
	/**
	 * Constructor.
	 *
	 * @param targetAvailability The availability value that will pass the filter
	 */
	public AvailabilityFilter( boolean targetAvailability )
	{
		_targetAvailability = targetAvailability;
	}

	//-----------------------------------
	// PROTECTED OVERRIDDEN FUNCTIONS
	//-----------------------------------
	/**
	 * Filters objects based on whether or not they are available
	 *
	 * @param obj The object to check to see if it is available
	 * @return True if the object's availability matches the target availability
	 */
	protected boolean passesFilter( Object obj )
	{
		if ( !(obj instanceof Available) )
			return INCLUDE_IF_UNKNOWN;

		boolean isAvailable = ((Available)obj).getIsAvailable();

		// true keeps only available objects; false keeps only unavailable ones.
		if ( isAvailable == _targetAvailability )
			return true;

		return false;
	}
}
