package blackboard.platform.batch.userenroll;

import blackboard.data.BbAttributes;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.batch.BatchUtil;

import java.util.Calendar;

/**
 * This class is used to hold the data from a given line in a BatchUserEnroll line
 *  The intent is to provide get/set methods such that data may be access via a table style
 */

public class BatchUserEnrollment extends User
{	
	public static final DataType	DATA_TYPE = new DataType(BatchUserEnrollment.class);
	public static final String		COURSE_AVAILABILITY = "Course Availablity";
	
	public BatchUserEnrollment()
	{
		super();
		_bbAttributes.setBoolean(COURSE_AVAILABILITY, true);
	}
	
	/**
	 * @see blackboard.data.user.User#getDataType()
	 */
	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}
	
	/**
	 * @see blackboard.data.user.User#getBbAttributes()
	 */
	@Override
	public BbAttributes getBbAttributes() {
		return _bbAttributes;
	}
	
	/**
	 * @see blackboard.data.user.User#getCreatedDate()
	 */
	@Override
	public Calendar getCreatedDate()
	{
		return null;
	}

	/**
	 * @see blackboard.data.user.User#getModifiedDate()
	 */
	@Override
	public Calendar getModifiedDate()
	{
		return null;
	}

	/**
	 * @see blackboard.data.user.User#setCreatedDate(Calendar createdDate)
	 */
	@Override
	public void setCreatedDate(Calendar createdDate)
	{
		/* Do nothing */
	}

	/**
	 * @see blackboard.data.user.User#setModifiedDate(Calendar modifiedDate)
	 */
	@Override
	public void setModifiedDate(Calendar modifiedDate)
	{
		/* Do nothing */
	}

	/**
	 * @see blackboard.data.user.User#getId()
	 */
	@Override
	public Id getId()
	{
		return null;
	}

	/**
	 * @see blackboard.data.user.User#setId(Id id)
	 */
	@Override
	public void setId(Id id)
	{
		/* Do nothing */
	}

	/**
	 * Returns the InstitutionRole field EXACTLY as the user specified it.
	 * @return  The InstitutionRole field EXACTLY as the user specified it.
	 */
	public String getRawRole()
	{
		return _bbAttributes.getString("InstitutionRole");
	}
	
	/**
	 * Uses the "InstitutionRole" value provided by the user to figure out the
	 *  course membership role to enroll this user with.
	 * @return the matching course membership role, or null if none matches
	 */
	public CourseMembership.Role getRole(boolean isOrg) {
		return BatchUtil.getRoleFromString(getRawRole(), isOrg);
	}
	
	public boolean getCourseAvailable() {
		return _bbAttributes.getBoolean(COURSE_AVAILABILITY);
	}
	
}
