package blackboard.ls.ews;

/**
 * Maintain base course tracking rule item attribute
 * 
 */
public class TrackingRuleData implements NotificationRuleData
{
	/**
	 * This holds a count of days since the last access, despite the getter and setter names.
	 */
	private Integer _daysSinceCourseLastAccess; 

	/**
	 * @return the sinceCourseLastAccess
	 */
	public Integer getCourseLastAccess()
	{
		return _daysSinceCourseLastAccess;
	}

	/**
	 * @param sinceCourseLastAccess the sinceCourseLastAccess to set
	 */
	public void setCourseLastAccess(Integer sinceCourseLastAccess)
	{
		_daysSinceCourseLastAccess = sinceCourseLastAccess;
	}
}
