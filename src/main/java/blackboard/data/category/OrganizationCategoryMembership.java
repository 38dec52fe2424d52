/*
 * Membership of an organization in a category, stored under the same course id attribute that
 * course memberships use.
 */
package blackboard.data.category;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class OrganizationCategoryMembership extends CategoryMembership {

	public static final DataType DATA_TYPE = new DataType(OrganizationCategoryMembership.class);

	public OrganizationCategoryMembership()
	{
		// These repeat the defaults the base constructor already set and add the unset member id;
		// batch uid keeps its base value of null.
		_bbAttributes.setId(CategoryMembershipDef.CATEGORY_ID, Id.UNSET_ID);
		_bbAttributes.setId(CategoryMembershipDef.COURSE_ID, Id.UNSET_ID);
		_bbAttributes.setBoolean(CategoryMembershipDef.IS_AVAILABLE, true);
		_bbAttributes.setId(CategoryMembershipDef.DATA_SOURCE_ID, Id.UNSET_ID);

	}

	// the organization id is stored in the course id attribute
	public void setOrganizationId(Id orgId)
	{
		_bbAttributes.setId(CategoryMembershipDef.COURSE_ID, orgId);
	}

	public Id getOrganizationId()
	{
		return _bbAttributes.getSafeId(CategoryMembershipDef.COURSE_ID);
	}

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

}
