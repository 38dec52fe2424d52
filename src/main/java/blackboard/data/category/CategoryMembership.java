/*
 * Abstract base for membership records that keep a category id, an availability flag, a data
 * source id and a batch uid in the inherited attribute map; subclasses add the member's own id.
 */
package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.persist.Id;

/*  
 * Base class for category memberships.
 */
public abstract class CategoryMembership extends BbObject
{

	public CategoryMembership()
	{
		// Ids start unset and availability starts true, so a new membership is available until
		// cleared.
		_bbAttributes.setId(CategoryMembershipDef.CATEGORY_ID, Id.UNSET_ID);
		_bbAttributes.setBoolean(CategoryMembershipDef.IS_AVAILABLE, true);
		_bbAttributes.setId(CategoryMembershipDef.DATA_SOURCE_ID, Id.UNSET_ID);
		_bbAttributes.setString(CategoryMembershipDef.BATCH_UID, null);

	}

	public void setCategoryId(Id categoryId)
	{
		_bbAttributes.setId(CategoryMembershipDef.CATEGORY_ID, categoryId);
	}

	public Id getCategoryId()
	{
		return _bbAttributes.getSafeId(CategoryMembershipDef.CATEGORY_ID); 
	}

	public Id getDataSourceId() {
		return _bbAttributes.getSafeId(CategoryMembershipDef.DATA_SOURCE_ID); 
	}

/**
*  Sets the data source id without marking the attribute dirty.
*/
	public void setDataSourceId(Id iDataSourceId) {
		_bbAttributes.setId(CategoryMembershipDef.DATA_SOURCE_ID, iDataSourceId);
		// The flag is cleared after setId on purpose; in the other order the set would leave the
		// attribute dirty again.
		_bbAttributes.getBbAttribute(CategoryMembershipDef.DATA_SOURCE_ID).setIsDirty(false);
	}
	
/**
 * @return Boolean <I>model isAvailable</I>
 */
	public boolean getIsAvailable() {
		return _bbAttributes.getSafeBoolean(CategoryMembershipDef.IS_AVAILABLE); 
	}
	public void setIsAvailable(boolean bIsAvailable) {
		_bbAttributes.setBoolean(CategoryMembershipDef.IS_AVAILABLE, bIsAvailable);
	}	

	public String getBatchUID() {
		// Unlike the other getters this uses getString rather than a safe variant, so it can
		// return the null set in the constructor.
		return _bbAttributes.getString(CategoryMembershipDef.BATCH_UID);
	}
	public void setBatchUID(String batchUID) {
		_bbAttributes.setString(CategoryMembershipDef.BATCH_UID, batchUID);
	}

}
