package blackboard.platform.plugin;

import blackboard.data.BbObject;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.ToolSettings;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.PlatformUtil;

import java.util.List;
import java.util.Vector;

/**
 * ContentHandler is a data object that describes the configuration of a plugin middleware component.
 *
 */
public class ContentHandler extends BbObject
{
  /**
   * This enumeration specifies the types a content handler may be.
   */
  public static enum ActionType
  { none, 
    build,
    evaluate,
    collaborate,
    more }
  
  /**
   * This enumeration specifies the create text options of a content handler.
   */
  public static enum CreateText
  { none,
    create,
    link,
    add }
  
  /**
   * The strings below are property names for the _bbAttributes Map object.
   */
  private static final String NAME_CAM_STRING            = "Name";
  private static final String HANDLE_CAM_STRING          = "Handle";
  private static final String CREATE_ACTION_CAM_STRING   = "HttpActionCreate";
  private static final String MODIFY_ACTION_CAM_STRING   = "HttpActionModify";
  private static final String REMOVE_ACTION_CAM_STRING   = "HttpActionRemove";
  private static final String AVAILABLE_ACTION_CAM_STRING   = "Available";
  private static final String CANCOPY_ACTION_CAM_STRING  = "CanCopy";
  
  private static final String ICON_LIST_CAM_STRING       = "IconList";
  private static final String ICON_TOOLBAR_CAM_STRING    = "IconToolbar";
  
  private static final String PLUGIN_CAM_STRING      = "PlugInId";
  private static final String PROXY_TOOL_CAM_STRING = "ProxyToolId";
  
  public static final String RESOURCE_BUNDLE = "content_handlers";
  
  Id _pluginId;
  String _name;
  String _handle;
  boolean _available = true;
  List<ContentHandlerType> _types;
  String _pinHandle;
  String _actionCreate;
  String _actionModify;
  String _actionRemove;
  String _iconToolbar;
  String _iconList;
  String _actionView;  
  String _actionCpView;
  String _applicationHandle;
  
  static final private String HTTP_ACTION_VIEW = "HttpActionView";
  static final private String HTTP_ACTION_CP_VIEW = "HttpActionCPView"; 
  
  private static final String APPLICATION_HANDLE = "Application";
  
  Vector<ValidationWarning> _warnings = new Vector<ValidationWarning>();

  public static final DataType DATA_TYPE = new DataType(ContentHandler.class);
  
  /**
   * ContentHandler constructor
   * 
   */
  public ContentHandler() {
    super();
    // Default values: empty strings, not available, copyable, and unset plug-in and proxy tool
    // ids.
    this._bbAttributes.setString(NAME_CAM_STRING, "");
    this._bbAttributes.setString(HANDLE_CAM_STRING, "");
    this._bbAttributes.setString(CREATE_ACTION_CAM_STRING, "");
    this._bbAttributes.setString(MODIFY_ACTION_CAM_STRING, "");
    this._bbAttributes.setString(REMOVE_ACTION_CAM_STRING, "");
    this._bbAttributes.setBoolean(AVAILABLE_ACTION_CAM_STRING, Boolean.FALSE);
    this._bbAttributes.setBoolean(CANCOPY_ACTION_CAM_STRING, Boolean.TRUE);
    this._bbAttributes.setString(ICON_LIST_CAM_STRING, "");
    this._bbAttributes.setString(ICON_TOOLBAR_CAM_STRING, "");
    this._bbAttributes.setId(PLUGIN_CAM_STRING, Id.UNSET_ID);
    this._bbAttributes.setId(PROXY_TOOL_CAM_STRING, Id.UNSET_ID);
    this._bbAttributes.setString(HTTP_ACTION_VIEW, "");
    this._bbAttributes.setString(HTTP_ACTION_CP_VIEW, ""); 
    // The application handle starts as null rather than empty, unlike the other string attributes.
    this._bbAttributes.setString(APPLICATION_HANDLE, null);    
  }

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {    
    return ContentHandler.DATA_TYPE;
  }

  /**
   * Returns the name of the object which can be either a literal or a key into a bundle.
   * @return the name
   */
  public String getPersistentName()
  {
    return (this._bbAttributes.getSafeString(NAME_CAM_STRING));
  }

  /**
   * Return the name with localization for display purposes.
   * @return the name of the ContentHandler with localization applied, if needed.
   */
  public String getName()
  {   
    String key = this.getPersistentName();
    Id plugInId = this.getPlugInId();
    // Compares by reference with UNSET_ID, so only that exact instance counts as unset.
    if (plugInId != Id.UNSET_ID)
    {
      PlugInManager plgMgr = PlugInManagerFactory.getInstance();
      if (plgMgr.isPlugInLocalized(plugInId))
      {  
        // Localized plug-ins resolve the name from their "common" bundle. Other plug-ins fall
        // through to the service bundle at the end.
        return LocalizationUtil.getBundleString("common", key, plugInId); 
      }
    }
    else
    {
      Id proxyToolId = this.getProxyToolId();
      if (proxyToolId != Id.UNSET_ID)
      {
        // A proxy tool lookup that returns null falls back to the content handler bundle.
        String localizedValue = LocalizationUtil.getBundleString(key, proxyToolId);
        if (localizedValue != null)
          return localizedValue;
      }
    }

    // Fallback: the stored name is used as a key into the "content_handlers" bundle.
    return (LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, key));
  }

  /**
   * Sets the name
   * 
   * @param name
   *          name
   */
  public void setName(String name)
  {
    this._bbAttributes.setString(NAME_CAM_STRING, name);
  }

  /**
   * Returns the handle
   * 
   * @return String
   */
  public String getHandle()
  {
    return (this._bbAttributes.getSafeString(HANDLE_CAM_STRING));
  }

  /**
   * Sets the handle
   * 
   * @param handle
   *          handle
   */
  public void setHandle(String handle)
  {
    this._bbAttributes.setString(HANDLE_CAM_STRING, handle);
  }

  /**
   * Returns whether this content item is linked to an Assignment
   * 
   * @return Boolean
   */
  public boolean isAssignment()
  {
    return ContentHandlerInfo.Assignment.getHandle().equals(getHandle());
  }

  /**
   * Returns whether this content item is linked to a Survey
   * 
   * @return Boolean
   */
  public boolean isSurvey()
  {
    return ContentHandlerInfo.Survey.getHandle().equals(getHandle());
  }

  /**
   * Returns whether this content item is linked to a Test
   * 
   * @return Boolean
   */
  public boolean isTest()
  {
    return ContentHandlerInfo.Test.getHandle().equals(getHandle());
  }
  
  /**
   * Returns if content handler is available.
   * 
   * @return Boolean
   */
  public boolean isAvailable() {
    return this._bbAttributes.getSafeBoolean(AVAILABLE_ACTION_CAM_STRING);
  }
  
  /**
   * Sets if handle is available.
   * 
   * @param isAvail
   *          availability
   */
  public void isAvailable(boolean isAvail) {
    this._bbAttributes.setBoolean(AVAILABLE_ACTION_CAM_STRING, isAvail);
  }

  /**
   * Returns the availability as a tool setting. Only on/off is stored (available_ind), so the
   * value is DefaultOn or DefaultOff.
   */
  public ToolSettings.Availability getAvailability() {
    return isAvailable() ? ToolSettings.Availability.DefaultOn : ToolSettings.Availability.DefaultOff;
  }

  /**
   * Sets the availability from a tool setting; only whether it is on is stored.
   */
  public void setAvailability(ToolSettings.Availability availability) {
    isAvailable(ToolSettings.Availability.DefaultOn == availability || ToolSettings.Availability.LockedOn == availability);
  }

  /**
   * Sets the kinds of content (actions and create texts) the handler offers, as read from the
   * plug-in manifest.
   */
  public void setTypes(List<ContentHandlerType> types) {
    _types = types;
  }
  
  /**
   * Returns if content handler can be copied.
   * 
   * @return Boolean
   */
  public boolean canCopy() {
    return this._bbAttributes.getSafeBoolean(CANCOPY_ACTION_CAM_STRING);
  }
  
  /**
   * Sets if the content handler can be copied.
   * 
   * @param canCopy
   *          copyable
   */
  public void canCopy(boolean canCopy) {
    this._bbAttributes.setBoolean(CANCOPY_ACTION_CAM_STRING, canCopy);
  }
  
  /**
   * Returns the HTTP create action of this content item.
   * 
   * @return String The HTTP create action.
   */
  public String getHttpActionCreate()
  {
    return (this._bbAttributes.getSafeString(CREATE_ACTION_CAM_STRING));
  }

  /**
   * Sets the http action create.
   * 
   * @param action
   *          create action
   */
  public void setHttpActionCreate(String action)
  {
    this._bbAttributes.setString(CREATE_ACTION_CAM_STRING, action);
  }

  /**
   * Returns the HTTP modify action of this content item.
   * 
   * @return String The HTTP modify action.
   */
  public String getHttpActionModify()
  {
    return (this._bbAttributes.getSafeString(MODIFY_ACTION_CAM_STRING));
  }

  /**
   * Sets the http action modify.
   * 
   * @param action
   *          modify action
   */
  public void setHttpActionModify(String action)
  {
    this._bbAttributes.setString(MODIFY_ACTION_CAM_STRING, action);
  }

  /**
   * Returns the HTTP remove action of this content item.
   * 
   * @return String The HTTP remove action.
   */
  public String getHttpActionRemove()
  {
    return (this._bbAttributes.getSafeString(REMOVE_ACTION_CAM_STRING));
  }

  /**
   * Sets the http action remove.
   * 
   * @param action
   *          remove action
   */
  public void setHttpActionRemove(String action)
  {
    this._bbAttributes.setString(REMOVE_ACTION_CAM_STRING, action);
  }

  /**
   * Returns the HTTP view action of this content item.
   * 
   * @return String The HTTP view action.
   */
  public String getHttpActionView()
  {
    return (this._bbAttributes.getSafeString(HTTP_ACTION_VIEW));
  }

  /**
   * Sets the http action view.
   * 
   * @param action
   *          view action
   */
  public void setHttpActionView(String action)
  {
    this._bbAttributes.setString(HTTP_ACTION_VIEW, action);
  }

  /**
   * Returns the HTTP Course Portal view action of this content item.
   * 
   * @return String The HTTP view action.
   */
  public String getHttpActionCpView()
  {
    return (this._bbAttributes.getSafeString(HTTP_ACTION_CP_VIEW));
  }

  /**
   * Sets the http action view.
   * 
   * @param action
   *          view action
   */
  public void setHttpActionCpView(String action)
  {
    this._bbAttributes.setString(HTTP_ACTION_CP_VIEW, action);
  }

  /**
   * Returns the application handle associated with this Content Handler, if there is one.
   * 
   * @return String The application handle.
   */
  public String getApplication()
  {
    return (this._bbAttributes.getSafeString(APPLICATION_HANDLE));
  }

  /**
   * Sets the application handle.
   * 
   * @param appHandle An application handle.
   */
  public void setApplication(String appHandle)
  {
    this._bbAttributes.setString(APPLICATION_HANDLE, appHandle);
  }

  /**
   * Returns the IconToolbar
   * 
   * @return String
   */
  public String getIconToolbar()
  {
    return this._bbAttributes.getSafeString(ICON_TOOLBAR_CAM_STRING);
  }

  /**
   * Sets the iconToolbar
   * 
   * @param iconToolbar
   *          iconToolbar
   */
  public void setIconToolbar(String iconToolbar)
  {
    this._bbAttributes.setString(ICON_TOOLBAR_CAM_STRING, iconToolbar);
  }

  /**
   * Returns the IconList
   * 
   * @return String
   */
  public String getIconList()
  {
    return this._bbAttributes.getSafeString(ICON_LIST_CAM_STRING);
  }

  /**
   * Sets the iconList
   * 
   * @param iconList
   *          icon list
   */
  public void setIconList(String iconList)
  {
    this._bbAttributes.setString(ICON_LIST_CAM_STRING, iconList);
  }

  /**
   * Returns the plug-in id
   * 
   * @return Id
   */
  public Id getPlugInId()
  {
    return this._bbAttributes.getSafeId(PLUGIN_CAM_STRING);
  }

  /**
   * Sets the plug-in id
   * 
   * @param id
   *          plug-in id
   */
  public void setPlugInId(Id id)
  {
    this._bbAttributes.setId(PLUGIN_CAM_STRING, id);
  }

  /**
   * Gets the ProxyToolId
   * @return proxy tool id
   */
  public Id getProxyToolId()
  {
    return this._bbAttributes.getSafeId(PROXY_TOOL_CAM_STRING);
  }

  /**
   * Sets the ProxyToolId
   * @param id The Proxy Tool Id
   */
  public void setProxyToolId(Id id)
  {
    this._bbAttributes.setId(PROXY_TOOL_CAM_STRING, id);
  }
  
  /**
   * Returns a message listing the required attributes that are empty
   * 
   * @return String
   */
  public String getValidationMessage()
  {
    StringBuffer strMessage = new StringBuffer("");
    String strLineSep = PlatformUtil.EOL();
    
    BbResourceBundle _bundle = this.getPluginBundle(null);
    
    // Every message gets the display name and a line separator as its arguments, so the entries
    // for missing fields run on one after another.
    Object[] argList = new Object[] 
       { 
         this.getName(),
         strLineSep 
       };
    
    // This checks the localized name, while validate() checks the stored name.
    if (ContentHandler.stringIsEmpty(this.getName()))
    {                  
      strMessage.append(_bundle.getString(
          "content.message.name", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getHandle()))
    {
      strMessage.append(_bundle.getString(
          "content.message.handle", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getHttpActionCreate()))
    {
      strMessage.append(_bundle.getString(
          "content.message.http.create", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getHttpActionModify()))
    {
      strMessage.append(_bundle.getString(
          "content.message.http.modify", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getHttpActionRemove()))
    {
      strMessage.append(_bundle.getString(
          "content.message.http.remove", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getIconList()))
    {
      strMessage.append(_bundle.getString(
          "content.message.listitem", argList));
    }

    if (ContentHandler.stringIsEmpty(this.getIconToolbar()))
    {
      strMessage.append(_bundle.getString(
          "content.message.toolbar", argList));
    }

    return strMessage.toString();
  }

  /**
   * Gets the resource bundle
   * @param bundle bundle
   * @return bundle bundle
   */
  private BbResourceBundle getPluginBundle(BbResourceBundle bundle)
  {
    if (bundle != null)
    {
      return bundle; 
    } 
    else 
    {
      // Loads the shared "plugin" bundle when no bundle has been loaded yet.
      return BundleManagerFactory.getInstance().getBundle("plugin");
    }
  }
  
  /**
   * validate validates the attributes used by the content handler
   * 
   * 
   */
  @Override
  public void validate()
  {
    BbResourceBundle bundle = null;
    // Stored name: required, with at most 50 characters.
    String testString = this.getPersistentName();

    if (stringIsEmpty((testString)) || testString.length() > 50)
    {
      // The bundle is loaded only when the first warning is found, and then reused for the rest.
      bundle = getPluginBundle(bundle);
      // Warnings are added to any already held. Calling validate() again without
      // clearValidationWarnings() adds duplicates.
      _warnings.add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.handle.name")));
    }

    testString = this.getHandle();

    // Handle: required, with at most 65 characters.
    if (stringIsEmpty(testString) || testString.length() > 65)
    {
      bundle = getPluginBundle(bundle);
      _warnings.add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.handle.string", 
          new String[] { testString })));
    }

    testString = this.getHttpActionCreate();

    // The create, modify and remove actions are each required, with at most 512 characters.
    if (stringIsEmpty(testString) || testString.length() > 512)
    {
      bundle = getPluginBundle(bundle);
      _warnings
          .add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.http.create",
          new String[] { testString })));
    }

    testString = this.getHttpActionModify();

    if (stringIsEmpty(testString) || testString.length() > 512)
    {
      bundle = getPluginBundle(bundle);
      _warnings
          .add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.http.modify",
          new String[] { testString })));
    }

    testString = this.getHttpActionRemove();

    if (stringIsEmpty(testString) || testString.length() > 512)
    {
      bundle = getPluginBundle(bundle);
      _warnings
          .add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.http.remove",
          new String[] { testString })));
    }

    testString = this.getIconList();

    // Both icon paths are required, with at most 255 characters.
    if (stringIsEmpty(testString) || testString.length() > 255)
    {
      bundle = getPluginBundle(bundle);
      _warnings
          .add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.list.icon",
          new String[] { testString })));
    }

    testString = this.getIconToolbar();

    if (stringIsEmpty(testString) || testString.length() > 255)
    {
      bundle = getPluginBundle(bundle);
      _warnings
          .add(new ValidationWarning(bundle
          .getString("content.warning.handle"), bundle
          .getString("content.warning.toolbar.icon",
          new String[] { testString })));
    }

  }

  /**
   * getValidationWarnings returns the Vector of ValidationWarning objects
   * 
   * @return Vector
   */
  public Vector<ValidationWarning> getValidationWarnings()
  {
    return this._warnings;
  }

  /**
   * clearValidationWarnings clears out the Vector of warnings.
   * 
   */
  public void clearValidationWarnings()
  {
    this._warnings.clear();
  }

  /**
   * stringIsEmpty checks for a valid string
   * 
   * @param str
   *          input string
   * @return boolean
   */
  public static boolean stringIsEmpty(String str)
  {
    // Whitespace-only strings are not treated as empty.
    return ((str == null) || (str.equals("")));
  }

  /**
   * toString for ContentHandler.
   * 
   * @return String
   */
  @Override
  public String toString()
  {
    StringBuffer strMessage = new StringBuffer("");
    String strLineSep = PlatformUtil.EOL();

    strMessage.append("PK: " + this.getId() + strLineSep);
    strMessage.append("PlugIn PK: " + this.getPlugInId() + strLineSep);
    strMessage.append("ProxyTool PK: " + this.getProxyToolId() + strLineSep);
    strMessage.append("Name: " + this.getName() + strLineSep);
    strMessage.append("Handle: " + this.getHandle() + strLineSep);
    strMessage.append("HTTP Action Create: " + this.getHttpActionCreate() 
        + strLineSep);
    strMessage.append("HTTP Action Modify: " + this.getHttpActionModify() 
        + strLineSep);
    strMessage.append("HTTP Action Remove: " + this.getHttpActionRemove() 
        + strLineSep);
    strMessage.append("Icon Toolbar: " + this.getIconToolbar() + strLineSep);
    strMessage.append("Icon List: " + this.getIconList() + strLineSep);
    strMessage.append("Available: " + this.isAvailable() + strLineSep);

    return strMessage.toString();
  }
}
