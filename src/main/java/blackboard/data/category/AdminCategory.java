package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AdminCategory extends BbObject {
	/**
	 * Created and modified dates start null, so they stay unset until the persistence layer or a
	 * caller fills them.
	 */
	protected AdminCategory() {
		_bbAttributes.setString(AdminCategoryDef.BATCH_UID, null);
		_bbAttributes.setString(AdminCategoryDef.TITLE, null);
		// Row status is initialised here, but this class has no getter or setter for it.
		_bbAttributes.setInteger(AdminCategoryDef.ROW_STATUS, 0);		
		_bbAttributes.setBoolean(AdminCategoryDef.FRONTPAGE_IND, false);
		_bbAttributes.setBoolean(AdminCategoryDef.IS_AVAILABLE, true);
		_bbAttributes.setId(AdminCategoryDef.DATA_SOURCE_ID, Id.UNSET_ID);
		// The date attributes use literal keys instead of AdminCategoryDef constants, so those
		// literals must match exactly across the getters and setters below.
		_bbAttributes.setCalendar("modifiedDate", null);
		_bbAttributes.setCalendar("createdDate", null);
		_bbAttributes.setId(AdminCategoryDef.PARENT_ID, Id.UNSET_ID);
		_bbAttributes.setString(AdminCategoryDef.DESCRIPTION, null);
		// Each category gets its own empty, mutable list so roles can be added through
		// getPortalRoles without a setter.
		_bbAttributes.setObject(AdminCategoryDef.PORTAL_ROLES, new ArrayList < PortalRole > ());
		_bbAttributes.setBoolean(AdminCategoryDef.IS_RESTRICTED, false);
	}
/**
 * @return String <I>batchUid</I> - unique Id string given from external source
 */
	public String getBatchUid() {
		return _bbAttributes.getSafeString(AdminCategoryDef.BATCH_UID); 
	}
	public void setBatchUid(String batchUid) {
		_bbAttributes.setString(AdminCategoryDef.BATCH_UID, batchUid);
	}
/**
 * @return Id <I>parentId</I>
 */
	public Id getParentId() {
		return _bbAttributes.getSafeId(AdminCategoryDef.PARENT_ID); 
	}
	public void setParentId(Id id) {
		_bbAttributes.setId(AdminCategoryDef.PARENT_ID, id); 
	}
/**
 * @return String <I>title</I>
 */
	public String getTitle() { 
		return _bbAttributes.getSafeString(AdminCategoryDef.TITLE);
	}
	public void setTitle(String title) {
		_bbAttributes.setString(AdminCategoryDef.TITLE, title);
	}
/**
 * @return Boolean <I>model isAvailable</I>
 */
	public boolean getIsAvailable() {
		return _bbAttributes.getSafeBoolean(AdminCategoryDef.IS_AVAILABLE); 
	}
	public void setIsAvailable(boolean bIsAvailable) {
		_bbAttributes.setBoolean(AdminCategoryDef.IS_AVAILABLE, bIsAvailable);
	}
/**
 * @return Boolean <I>model FrontPageIndicator</I>
 */
	public boolean getFrontPageInd() {
		return _bbAttributes.getSafeBoolean(AdminCategoryDef.FRONTPAGE_IND); 
	}
	public void setFrontPageInd(boolean bFrontPageIndicator) {
		_bbAttributes.setBoolean(AdminCategoryDef.FRONTPAGE_IND, bFrontPageIndicator);
	}
	public Id getDataSourceId() {
		return _bbAttributes.getSafeId(AdminCategoryDef.DATA_SOURCE_ID); 
	}

/**
*  Sets the data source id without marking the attribute dirty.
*/
	public void setDataSourceId(Id iDataSourceId) {
		_bbAttributes.setId(AdminCategoryDef.DATA_SOURCE_ID, iDataSourceId);
		// Clearing the dirty flag means a change of data source alone is not treated as a
		// modification when saving.
		_bbAttributes.getBbAttribute(AdminCategoryDef.DATA_SOURCE_ID).setIsDirty(false);
	}
/**
*  getModifiedDate
* @return Calendar
*/  
  @Override
  public Calendar getModifiedDate()
  {
    return _bbAttributes.getCalendar("modifiedDate");
  }
  
/**
*  setModifiedDate
* @param modDate new date to be set 
*/  
  @Override
  public void setModifiedDate(Calendar modDate)
  {
	  _bbAttributes.setCalendar("modifiedDate",modDate);
  }
  
/**
*  getCreatedDate
* @return Calendar date set in the Category
*/  
  @Override
  public Calendar getCreatedDate()
  {
    return _bbAttributes.getCalendar("createdDate");
  }
  
/**
*  setCreatedDate
* @param crDate crDate to be set for the attribute 
*/ 
  @Override
  public void setCreatedDate(Calendar crDate)
  {
	  _bbAttributes.setCalendar("createdDate",crDate);
  }

/**
*  getDescription
* @return String of Description
*/  
  public String getDescription()
  {
	  return _bbAttributes.getSafeString(AdminCategoryDef.DESCRIPTION);
  }
  
/**
*  setDescription
* @param value to be set for the attribute 
*/
  public void setDescription(String value)
  {
	  _bbAttributes.setString(AdminCategoryDef.DESCRIPTION, value);
  }
  
/**
*  getPortalRoles
* @return List of portalRoles
*/  
  public List<PortalRole> getPortalRoles()
  {
	  // Returns the stored list itself, so changes made by the caller change this category's
	  // roles.
	  return (List<PortalRole>)_bbAttributes.getObject(AdminCategoryDef.PORTAL_ROLES);
  }
  
/**
*  getIsRestricted 
* @return the value of the getIsRestricted which is a boolean
*/  
  public boolean getIsRestricted()
  {
	  return _bbAttributes.getSafeBoolean(AdminCategoryDef.IS_RESTRICTED);
  }
  
/**
*  setIsRestricted
* @param bIsRestricted whether the category is restricted
*/  
  public void setIsRestricted(boolean bIsRestricted)
  {
	  _bbAttributes.setBoolean(AdminCategoryDef.IS_RESTRICTED,bIsRestricted);
  }
}
