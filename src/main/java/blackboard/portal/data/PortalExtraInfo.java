package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A data object containing a portal extra info data object.
 * 
 */

public class PortalExtraInfo
extends BbObject
{
  /**
   * The data type.
   */
  public static final DataType DATA_TYPE = new DataType(PortalExtraInfo.class);

  /**
   * Default constructor.
   */
  public PortalExtraInfo()
  {
    _bbAttributes.setId( PortalExtraInfoDef.MODULE_ID, Id.UNSET_ID );
    _bbAttributes.setId( PortalExtraInfoDef.PORTAL_VIEWER_ID, Id.UNSET_ID );
    // Starts with an empty ExtraInfo so getExtraInfo has an object before one is set; setExtraInfo
    // can still store null.
    _bbAttributes.setObject( PortalExtraInfoDef.EXTRA_INFO, new ExtraInfo());
    _bbAttributes.setString( PortalExtraInfoDef.FOLDER_NAME, null);
  }//end constructor

  /**
   * Copy constructor: takes the keys and a copy of the extra info of the given record, not its id.
   */
  public PortalExtraInfo(PortalExtraInfo other)
  {
    this();
    setModuleId(other.getModuleId());
    setPortalViewerId(other.getPortalViewerId());
    setFolderName(other.getFolderName());
    ExtraInfo extraInfo = other.getExtraInfo();
    setExtraInfo(extraInfo == null ? null : ExtraInfo.fromExternalString(extraInfo.toExternalString()));
  }

  /**
   * @return the moduleId
   */
  public Id getModuleId()
  {
    return _bbAttributes.getSafeId( PortalExtraInfoDef.MODULE_ID );
  }

  /**
   * @param moduleId the moduleId to set
   */
  public void setModuleId(Id moduleId)
  {
    _bbAttributes.setId( PortalExtraInfoDef.MODULE_ID, moduleId);
  }


  /**
   * @return the portalViewerId
   */
  public Id getPortalViewerId()
  {
    return _bbAttributes.getSafeId( PortalExtraInfoDef.PORTAL_VIEWER_ID );
  }

  /**
   * @param portalViewerId the portalViewerId to set
   */
  public void setPortalViewerId(Id portalViewerId)
  {
    _bbAttributes.setId( PortalExtraInfoDef.PORTAL_VIEWER_ID, portalViewerId);
  }

  
  /**
   * @return the folderName
   */
  public String getFolderName()
  {
    return _bbAttributes.getSafeString( PortalExtraInfoDef.FOLDER_NAME );
  }

  /**
   * @param folderName the folderName to set
   */
  public void setFolderName(String folderName)
  {
    _bbAttributes.setString( PortalExtraInfoDef.FOLDER_NAME, folderName);
  }

  /**
   * @return the ExtraInfo object saved.
   */
  public ExtraInfo getExtraInfo()
  {
    // The cast assumes only ExtraInfo objects are stored under this key.
    return (ExtraInfo) _bbAttributes.getObject( PortalExtraInfoDef.EXTRA_INFO );
  }

  /**
   * @param extraInfo the extraInfo to set
   */
  public void setExtraInfo(ExtraInfo extraInfo)
  {
    _bbAttributes.setObject( PortalExtraInfoDef.EXTRA_INFO, extraInfo);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }//end getDataType()
}//end class
