package blackboard.portal.data;

import blackboard.data.BbObjectDef;

/**
 * Metadata definition for the moduletype data table.
 * 
 */

public interface ModuleTypeDef extends BbObjectDef 
{
  /**
   * The TITLE table field description
   */
  public static final String TITLE = "Title";

  /**
   * The CLASS_NAME table field description
   */
  public static final String CLASS_NAME = "ClassName";

  /**
   * The JSP_DIR table field description
   */
  public static final String JSP_DIR = "JspDir";

  /**
   * The VIEW_JSP table field description.
   */
  public static final String VIEW_JSP = "ViewJsp";

  /**
   * The EDIT_JSP table field description.
   */
  public static final String EDIT_JSP = "EditJsp";

  /**
   * The ADMIN_JSP table field description.
   */
  public static final String ADMIN_JSP = "AdminJsp";

  /**
   * The UI_CREATABLE_IND table field description.
   */
  public static final String UI_CREATABLE_IND = "UICreatableInd";

  /**
   * The ENABLED_IND table field description.
   */
  public static final String ENABLED_IND = "EnabledInd";

  /**
   * The EXT_REF table field description
   */
  public static final String EXT_REF = "ExtRef";

  /**
   * The webapp context the JSP was installed in.  This tells us where to pull the JSP from.
   */
  public static final String WEBAPP_CONTEXT = "WebappContext";
  
  /**
   * The id of the plugin, usually used for locallization
   */
  public static final String PLUG_IN_ID = "PlugInId";

}//end interface
