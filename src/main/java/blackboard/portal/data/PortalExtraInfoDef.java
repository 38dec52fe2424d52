package blackboard.portal.data;

import blackboard.data.BbObjectDef;

/**
 * PortalExtraInfo object metadata definition.<br/><br/>
 * 
 * Metadata keeps the attribute name-to-column name mapping information.<br/><br/>
 * 
 */

public interface PortalExtraInfoDef extends BbObjectDef 
{
  /**
   * The Id of the module to which these extra info data is attached.
   */
  public static final String MODULE_ID = "ModuleId";


  /**
   * The Id of the PortalViewer from whom these extra info data is created.
   */
  public static final String PORTAL_VIEWER_ID = "PortalViewerId";

  /** The extra information. */
  public static final String EXTRA_INFO = "ExtraInfo";

  /** The folder name. */
  public static final String FOLDER_NAME = "FolderName";
}//end interface
