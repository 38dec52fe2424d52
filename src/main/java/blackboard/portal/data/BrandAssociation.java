/*
 * Attribute-backed record that ties a host name to a portal branding id and a portal role id, with
 * an availability flag. Every value lives in the inherited _bbAttributes map under the keys from
 * BrandAssociationDef.
 */
package blackboard.portal.data;

import static blackboard.portal.data.BrandAssociationDef.*;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class BrandAssociation extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(BrandAssociation.class);
  public static final String DEFAULT_HOSTNAME = "DEFAULT";
  
  public BrandAssociation() {
    // A new association starts available, with no host name and both ids null.
    _bbAttributes.setString(HOSTNAME, null);
    _bbAttributes.setBoolean(AVAILABLE_IND, true);
    _bbAttributes.setId(VIRTUAL_HOST_ID, null);
    _bbAttributes.setId(INSTITUTION_ROLE_ID, null);
  }
  
  public String getHostName()
  {
    String name = _bbAttributes.getSafeString(HOSTNAME);
    return name;
  }
  
  public void setHostName(String hostName)
  {
    _bbAttributes.setString(HOSTNAME, hostName);
  }
  
  public Boolean getIsAvailable()
  {
    return _bbAttributes.getBoolean(AVAILABLE_IND);
  }
  
  public void setIsAvailable(Boolean ind)
  {
    _bbAttributes.setBoolean(AVAILABLE_IND, ind);
  }
  
  public Id getPortalBrandingId()
  {
    // The branding id is stored under VIRTUAL_HOST_ID ("PortalBranding") and the role id under
    // INSTITUTION_ROLE_ID ("PortalRole"). The key names differ from the accessor names, so check
    // both when renaming.
    return _bbAttributes.getId(VIRTUAL_HOST_ID);
  }
  
  public void setPortalBrandingId(Id brandingId)
  {
    _bbAttributes.setId(VIRTUAL_HOST_ID, brandingId);
  }
  
  public Id getPortalRoleId()
  {
    // The id getters use getId rather than getSafeId, unlike Channel and ChannelItem.
    return _bbAttributes.getId(INSTITUTION_ROLE_ID);
  }
  
  public void setPortalRoleId(Id roleId)
  {
    _bbAttributes.setId(INSTITUTION_ROLE_ID, roleId);
  }
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
}
