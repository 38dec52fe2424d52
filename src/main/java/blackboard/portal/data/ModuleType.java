package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;

/**
 * This represents a Module type within the system
 */
public class ModuleType extends BbObject 
{
  /**
   * DataType object for the ModuleType
   */
  public static final DataType DATA_TYPE = new DataType(ModuleType.class);
  public static final String RESOURCE_BUNDLE = "module_type";
  /**
   * Default constructor
   */
  public ModuleType()
  {
    // Every attribute is registered here with a default; CLASS_NAME defaults to the JSP module
    // class, and both indicators start false, so a new type is neither enabled nor creatable from
    // the UI.
    _bbAttributes.setString(ModuleTypeDef.EXT_REF,null);
    _bbAttributes.setString(ModuleTypeDef.TITLE,null);
    _bbAttributes.setString(ModuleTypeDef.CLASS_NAME,"blackboard.portal.servlet.JspModuleClass");
    _bbAttributes.setString(ModuleTypeDef.JSP_DIR,null);
    _bbAttributes.setString(ModuleTypeDef.VIEW_JSP,null);
    _bbAttributes.setString(ModuleTypeDef.EDIT_JSP,null);
    _bbAttributes.setString(ModuleTypeDef.ADMIN_JSP,null);
    _bbAttributes.setBoolean(ModuleTypeDef.UI_CREATABLE_IND,false);
    _bbAttributes.setBoolean(ModuleTypeDef.ENABLED_IND,false);
    // UNSET_ID marks a type with no plug-in, and getTitle tests for it to choose its bundle.
    _bbAttributes.setId(ModuleTypeDef.PLUG_IN_ID,Id.UNSET_ID);
    _bbAttributes.setString(ModuleTypeDef.WEBAPP_CONTEXT,null);
  }

  /**
   * Returns the external reference ID name
   * 
   * @return String the external reference ID for this portal type
   */
  public String getExtRef() { return _bbAttributes.getSafeString(ModuleTypeDef.EXT_REF); }

  /**
   * Sets the external reference ID name
   * 
   * @param   extRef The new external reference ID description for this portal type
   */
  public void setExtRef(String extRef)
  {
    _bbAttributes.setString(ModuleTypeDef.EXT_REF,extRef);
  }

  /**
   * Returns the plug-in ID
   * @return the plug-in ID
   */
  public Id getPlugInId() { return _bbAttributes.getSafeId(ModuleTypeDef.PLUG_IN_ID);  }

  /**
   * Sets the plug-in ID
   * @param id
   */
  public void setPlugInId( Id id )
  {
    _bbAttributes.setId(ModuleTypeDef.PLUG_IN_ID,id);
  }
  
  /**
   * Returns the title name as stored in persistent.  If you want
   * the "display" title you must use getTitle() which will take
   * into account this is localized or not.
   * 
   * @return the persistent title
   */
  public String getPersistentTitle() { return _bbAttributes.getSafeString(ModuleTypeDef.TITLE); }
  
  /**
   * Returns the title name
   * 
   * @return the portal type title
   */
  public String getTitle() { 
    String title;
    Id id = getPlugInId();
    // Compared by reference against Id.UNSET_ID, so only that exact instance counts as "no
    // plug-in".
    if(id!=Id.UNSET_ID) {
      PlugInManager manager = PlugInManagerFactory.getInstance();
      // Titles of localized plug-ins are looked up as keys in the plug-in's own "common" bundle;
      // all other titles, with or without a plug-in, use the module_type bundle.
      if(manager.isPlugInLocalized(id)) {
        title = LocalizationUtil.getBundleString("common", getPersistentTitle(), id);
      } else {
        title = LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle() );
      }
    } else {
      title = LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle() );
    }
    return title;
  }

  /**
   * Sets the title name
   * 
   * @param   title The new portal title name
   */
  public void setTitle(String title)
  {
    _bbAttributes.setString(ModuleTypeDef.TITLE,title);
  }

  /**
   * Returns the class name
   * 
   * @return String The class name for this portal type
   */
  public String getClassName() { return _bbAttributes.getSafeString(ModuleTypeDef.CLASS_NAME); }

  /**
   * Sets the class name
   * 
   * @param   className   The new class name for this portal type
   */
  public void setClassName(String className)
  {
    _bbAttributes.setString(ModuleTypeDef.CLASS_NAME,className);
  }

  /**
   * Returns the JSP directory for the module type
   * 
   * @return String The the JSP directory for the module type
   */
  public String getJspDir() { return _bbAttributes.getSafeString(ModuleTypeDef.JSP_DIR); }

  /**
   * Sets the JSP directory for the module type
   * 
   * @param   jspDir   The new JSP directory for this portal type
   */
  public void setJspDir(String jspDir)
  {
    _bbAttributes.setString(ModuleTypeDef.JSP_DIR,jspDir);
  }

  /**
   * Returns the view JSP for the module type
   * 
   * @return String The the view JSP for the module type
   */
  public String getViewJsp() { return _bbAttributes.getSafeString(ModuleTypeDef.VIEW_JSP); }

  /**
   * Sets the view JSP for the module type
   * 
   * @param   viewJsp   The view JSP for the module type
   */
  public void setViewJsp(String  viewJsp)
  {
    _bbAttributes.setString(ModuleTypeDef.VIEW_JSP,viewJsp);
  }

  /**
   * Returns the edit JSP for the module type
   * 
   * @return String The the edit JSP for the module type
   */
  public String getEditJsp() { return _bbAttributes.getSafeString(ModuleTypeDef.EDIT_JSP); }

  /**
   * Sets the edit JSP for the module type
   * 
   * @param   editJsp   The edit JSP for the module type
   */
  public void setEditJsp(String editJsp)
  {
    _bbAttributes.setString(ModuleTypeDef.EDIT_JSP,editJsp);
  }

  /**
   * Returns the admin JSP for the module type
   * 
   * @return String The the admin JSP for the module type
   */
  public String getAdminJsp() { return _bbAttributes.getSafeString(ModuleTypeDef.ADMIN_JSP); }

  /**
   * Sets the admin JSP for the module type
   * 
   * @param   adminJsp   The admin JSP for the module type
   */
  public void setAdminJsp(String adminJsp)
  {
    _bbAttributes.setString(ModuleTypeDef.ADMIN_JSP,adminJsp);
  }

  /**
   * Returns the UI creatable ind for the module type
   * 
   * @return boolean The the UI creatable ind for the module type
   */
  public boolean getUICreatableInd() { return _bbAttributes.getSafeBoolean(ModuleTypeDef.UI_CREATABLE_IND); }

  /**
   * Sets the UI creatable ind for the module type
   * 
   * @param   uiCreatableInd   The UI creatable ind for the module type
   */
  public void setUICreatableInd(boolean uiCreatableInd)
  {
    _bbAttributes.setBoolean(ModuleTypeDef.UI_CREATABLE_IND,uiCreatableInd);
  }

  /**
   * Returns the Enabled ind for the module type
   * 
   * @return boolean True if the module enabled, otherwise returns false
   */
  public boolean getEnabledInd() { return _bbAttributes.getSafeBoolean(ModuleTypeDef.ENABLED_IND); }

  /**
   * Sets the Enabled ind for the module type
   * 
   * @param   enabledInd Sets the module enabled value
   */
  public void setEnabledInd(boolean enabledInd)
  {
    _bbAttributes.setBoolean(ModuleTypeDef.ENABLED_IND,enabledInd);
  }

  /**
   * Returns the webapp context the used to pull the JSPs from
   * 
   * @return webapp context
   */
  public String getWebappContext() { return _bbAttributes.getSafeString(ModuleTypeDef.WEBAPP_CONTEXT); }

  /**
   * Sets the webapp context the used to pull the JSPs from
   * 
   * @param webappContext
   */
  public void setWebappContext(String webappContext)
  {
    _bbAttributes.setString(ModuleTypeDef.WEBAPP_CONTEXT,webappContext);
  }

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}  //end class
