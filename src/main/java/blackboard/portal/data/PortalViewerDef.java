package blackboard.portal.data;

import blackboard.data.BbObjectDef;

/**
 * PortalViewer object metadata definition.<br/><br/>
 * 
 * Metadata keeps the attribute name-to-column name mapping information.<br/><br/>
 * 
 */

public interface PortalViewerDef extends BbObjectDef
{
  /**
   * The Id of the user to whom this portal viewer belongs.
   */
  public static final String USER_ID = "UserId";


  /**
   * The Id of the course to which this portal viewer belongs.
   */
  public static final String COURSE_ID = "CourseId";

  /** The portal viewer type. */
  public static final String PORTAL_VIEWER_TYPE = "PortalViewerType";
}//end interface
