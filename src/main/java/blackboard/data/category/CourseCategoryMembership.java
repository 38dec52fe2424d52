/*
 * Membership of a course in a category, adding a course id that starts unset and reporting its own
 * data type.
 */
package blackboard.data.category;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/*  
 * Membership of a course in a course category.
 */
public class CourseCategoryMembership extends CategoryMembership {

	public static final DataType DATA_TYPE = new DataType(
			CourseCategoryMembership.class);

	public CourseCategoryMembership()
	{
		// Runs after the base constructor, which has already set the shared defaults.
		_bbAttributes.setId(CategoryMembershipDef.COURSE_ID, Id.UNSET_ID);
	}

	public void setCourseId(Id crsId)
	{
		_bbAttributes.setId(CategoryMembershipDef.COURSE_ID, crsId);
	}

	public Id getCourseId()
	{
		return _bbAttributes.getSafeId(CategoryMembershipDef.COURSE_ID);
	}

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}
	
}
