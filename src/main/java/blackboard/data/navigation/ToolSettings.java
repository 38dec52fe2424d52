package blackboard.data.navigation;

import blackboard.base.NameValue;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.util.BundleUtil;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * Holds the effective settings of a Tool (or Content Handler) in a certain context:
 * the "enabled", "guest allowed" and "observer allowed" traits, each as a {@link SettingsAttribute}
 * tied to the hierarchy node where the setting occurs.
 * <p>
 * ToolSettings combine two "sets" of attributes, those for a "real" tool (application),
 * and those for a "content handler" - a Blackboard plugin. To simplify handling, they are
 * combined into one collection.  For Content Handlers only the "enabled" setting applies;
 * the guest and observer settings stay inapplicable.
 */
@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public class ToolSettings
{
  /**
   * Exactly one of _application and _contentHandler is non-null: the application constructors null
   * the handler, and the handler constructors null the application.
   */
  private final NavigationApplication _application;
  private final ContentHandler _contentHandler;
  
  protected Type _type;
  protected String _applicationLabel;
  protected String _identifier;
  protected Id _applicationId;
  /**
   * This field has no default, so it stays null if the explicit constructor gets a null
   * toolSetting or the handler constructor gets a null enabled.
   */
  protected SettingsAttribute _enabled;
  /**
   * Guest and observer start inapplicable. They stay that way for content handlers, and for
   * applications that cannot allow guests or observers, because their setters ignore the value in
   * those cases.
   */
  protected SettingsAttribute _guestAllowed = SettingsAttribute.INAPPLICABLE_SETTING;
  protected SettingsAttribute _observerAllowed = SettingsAttribute.INAPPLICABLE_SETTING;
  
  /**
   * Constructor taking the settings explicitly.
   * 
   * @param application
   *          The Bb Application (definition) for the tool
   * @param type
   *          The type of the hierarchy node containing the tool setting (Course, Org, System)
   * @param toolSetting
   *          A {@link SettingsAttribute} describing the 'tool enabled' aspect of the tool
   * @param guestSetting
   *          A {@link SettingsAttribute} describing the 'guest access' aspect of the tool
   * @param observerSetting
   *          A {@link SettingsAttribute} describing the 'observer access' aspect of the tool
   */
  public ToolSettings(NavigationApplication application, Type type, 
                      SettingsAttribute toolSetting, SettingsAttribute guestSetting,
                      SettingsAttribute observerSetting)
  {
    // _application must be assigned before the guest and observer setters run, since they read it
    // to decide whether to store the value.
    _application = application;
    _contentHandler = null;
    setupCoreApplicationAttributes(application, type);
    setToolEnabledSetting(toolSetting);
    setGuestAllowedSetting(guestSetting);
    setObserverAllowedSetting(observerSetting);
  }
  
  /**
   * Constructor taking the settings from the application's statuses for the given type,
   * located at the hierarchy root node.
   * @param application
   *          The Bb Application (definition) for the tool
   * @param type
   *          The type of the hierarchy node containing the tool setting (Course, Org, System)
   */
  public ToolSettings(NavigationApplication application, Type type)
  {
    _application = application;
    _contentHandler = null;
    setupCoreApplicationAttributes(application, type);
    // Every setting built here sits at the hierarchy root, so the root node is loaded once and
    // shared by all three attributes.
    Node rootNode = NodeManagerFactory.getHierarchyManager().loadRootNode();
    if (type == Type.System)
    {
      setToolEnabledSetting(new SettingsAttribute(application.getSystemEnabledStatus(), 
                                                  rootNode.getNodeId()));
      setGuestAllowedSetting(new SettingsAttribute(application.getSystemGuestAccessEnabledStatus(),
                                                   rootNode.getNodeId()));
      setObserverAllowedSetting(new SettingsAttribute(application.getSystemObserverAccessEnabledStatus(),
                                                      rootNode.getNodeId()));
    }
    else
    {
      // Any type other than System or Course, including ContentHandler, reads the org statuses.
      setToolEnabledSetting(new SettingsAttribute((type == Type.Course) ? application.getCourseEnabledStatus() :
                                                    application.getOrgEnabledStatus(), rootNode.getNodeId()));
      setGuestAllowedSetting(new SettingsAttribute((type == Type.Course) ? 
                                                    application.getCourseGuestAccessEnabledStatus() :
                                                    application.getOrgGuestAccessEnabledStatus(),
                                                   rootNode.getNodeId()));
      setObserverAllowedSetting(new SettingsAttribute((type == Type.Course) ? 
                                                    application.getCourseObserverAccessEnabledStatus() :
                                                    application.getOrgObserverAccessEnabledStatus(),
                                                   rootNode.getNodeId()));
    }
  }
  
  /**
   * Constructor for a Content Handler
   * @param cHandler
   *          The Bb Content Handler for this tool.
   * @param enabled
   *          The (current) hierachy setting for this handler
   */
  public ToolSettings(ContentHandler cHandler, SettingsAttribute enabled)
  {
    _application = null;
    _contentHandler = cHandler;
    // The value is stored directly, so a null is kept, unlike setToolEnabledSetting, which ignores
    // null.
    _enabled = enabled;
    setupCoreContentHandlerAttributes(cHandler);
  }

  /**
   * Constructor for a Content Handler
   * @param cHandler
   *          The Bb Content Handler for this tool.
   */
  public ToolSettings(ContentHandler cHandler)
  {
    _application = null;
    _contentHandler = cHandler;
    // The handler's own availability becomes the root-level enabled setting, while guest and
    // observer keep their inapplicable defaults.
    setupCoreContentHandlerAttributes(cHandler);
    // content handler setting is available or not.
    _enabled = new SettingsAttribute(cHandler.getAvailability(),
                                     NodeManagerFactory.getHierarchyManager().loadRootNode().getNodeId());
  }

  /**
   * @return The 'enabled' aspect of the ToolSettings (relevant for all tools!)
   */
  public SettingsAttribute getToolEnabledSetting()
  {
    return _enabled;
  }

  /**
   * @return The 'guest allowed' aspect of the ToolSettings, or the inapplicable setting if there is no such setting
   * (e.g. content handlers)
   */
  public SettingsAttribute getGuestAllowedSetting()
  {
    return _guestAllowed;
  }

  /**
   * @return The 'observer allowed' aspect of the ToolSettings, or the inapplicable setting if there is no such setting
   * (e.g. content handlers)
   */
  public SettingsAttribute getObserverAllowedSetting()
  {
    return _observerAllowed;
  }
  
  /**
   * Set the setting for the tool when used in a particular context.  Note that the setting
   * should already have its Node location set.  A 'null' value is ignored.
   * @param value The Setting that controls whether the value can be accessed in this context.
   */
  protected void setToolEnabledSetting(SettingsAttribute value)
  {
    // Ignoring null keeps the previous value, which is null only if nothing was set before.
    if (null != value)
    {
      _enabled = value;
    }
  }

  /**
   * Set the setting for whether a guest can access the tool when used in a particular context.
   * Once again, the setting should already have its Node location set.
   * @param guestAccessSetting The Setting that controls whether the value can be accessed in this context.
   */
  protected void setGuestAllowedSetting(SettingsAttribute guestAccessSetting)
  {
    // if we can't ever set this value (could be a tool that doesn't have a guest view at all), skip the setting 
    // Similarly, if we pass a 'null' value to the setter, don't really set anything.
    if (_application != null && 
        _application.getCanAllowGuest() && 
        null != guestAccessSetting)
    {
      _guestAllowed = guestAccessSetting;
    }
  }
  
  /**
   * Set the setting for whether a observer can access the tool when used in a particular context.
   * Once again, the setting should already have its Node location set.
   * @param observerAccessSetting The Setting that controls whether the value can be accessed in this context.
   */
  protected void setObserverAllowedSetting(SettingsAttribute observerAccessSetting)
  {
    // if we can't ever set this value (could be a tool that doesn't have an observer view at all), skip the setting 
    // Similarly, if we pass a 'null' value to the setter, don't really set anything.
    if (_application != null &&
        _application.getCanAllowObserver() && 
        null != observerAccessSetting)
    {
      _observerAllowed = observerAccessSetting;
    }
  }

  
  /**
   * @return The {@link Type} of the node (system, course, org) where the settings occur
   */
  public Type getType()
  {
    return _type;
  }


  /**
   * For a content handler, this is the handler name with the service-level placeholder replaced by
   * the bundle label.
   */
  public String getApplicationLabel()
  {
    return _applicationLabel;
  }

  /**
   * @return the Application identifier of the tool, or the handle of the content handler
   */
  public String getIdentifier()
  {
    return _identifier;
  }

  /**
   * For a content handler, this is the handler's id.
   */
  public Id getApplicationId()
  {
    return _applicationId;
  }
  
  /**
   * This is null for content handler settings, where getContentHandler applies instead.
   */
  public NavigationApplication getApplication()
  {
    return _application;
  }

  public ContentHandler getContentHandler()
  {
    return _contentHandler;
  }

  /**
   * A class that represents the four primary attributes that can be set when a Bb Application
   * or Bb ContentHandler is configured:<p>
   * <uL>
   * <li>LockedOn : The tool is enabled, cannot be turned off</li>
   * <li>DefaultOn : The tool is enabled by default, can be turned off</li>
   * <li>LockedOff : The tool is disabled, nothing can turn it on</li>
   * <li>DefaultOff : The tool is disabled by default, can be turned on</li>
   * </ul>
   */
  public enum Availability
  {
    LockedOn(new NameValue("tool_links", "tool.availability.alwayson")), 
    DefaultOn(new NameValue("tool_links", "tool.availability.defaulton")), 
    LockedOff(new NameValue("tool_links", "tool.availability.alwaysoff")),
    DefaultOff(new NameValue("tool_links", "tool.availability.defaultoff"));
    
    private final NameValue _displayAvailabilityNameKey;
    
    Availability(NameValue displayAvailabilityNameKey)
    {
      _displayAvailabilityNameKey = displayAvailabilityNameKey;
    }

    /**
     * @return The localized string representation of the availability enum.
     */
    public String getDisplayAvailability()
    {
      // The NameValue holds the bundle name as its name and the message key as its value.
      return BundleUtil.getMessage(_displayAvailabilityNameKey.getName(),
                                   _displayAvailabilityNameKey.getValue());
    }
    
    /**
     * @return 'true' if this availability represents a Hierarchy-locked value, i.e. LockedOn or
     * LockedOff, and 'false' if the value is Default On/Off.
     */
    public boolean isLocked()
    {
      // Only LockedOn and LockedOff count as locked, and enum equals compares identity.
      return equals(LockedOn) || equals(LockedOff);
    }

  }
  
  /**
   * The possible types for the location of ToolSettings - System-wide, Course, Org, or a Content Handler
   */
  public static enum Type
  {
    System(new NameValue("tool_links", "tool.type.system")), 
    Course(new NameValue("tool_links", "tool.type.course")),
    Organization(new NameValue("tool_links", "tool.type.org")),
    /**
     * ContentHandler is assigned only by the content handler constructors.
     */
    ContentHandler(new NameValue("tool_links", "tool.type.content"));
    
    private final NameValue _displayTypeNameKey;
    
    Type(NameValue displayTypeNameKey)
    {
      _displayTypeNameKey = displayTypeNameKey;
    }
    
    /**
     * @return The localized string representation of the type enum.
     */
    public String getDisplayType()
    {
      return BundleUtil.getMessage(_displayTypeNameKey.getName(),
                                   _displayTypeNameKey.getValue());
    }
  }
  

  /**
   * Represents one of the attributes that is stored in the Hierarchy.  The attribute contains
   * <ul>
   * <li>An {@link Availability} value</li>
   * <li>The Id of the node where the setting occurs in Blackboard's Hierarchy</li>
   * <li>Optionally, the {@link Node} itself</li>
   * </ul>
   * 
   * Note that a SettingsAttribute can <i>also</i> represent a "setting not applicable" - this 
   * case occurs where the tool + nav item combination doesn't have any implications (e.g. a content
   * handler doesn't have "the guest can use the tool" aspect).
   */
  public static class SettingsAttribute
  {
    /**
     * An attribute setting that is not applicable for certain tools.  This occurs when creating a ToolSettings
     * instance for a Content Handler, or for a Tool that does not authorize Guest or Observer access.
     * The Availability of this setting is LockedOff, the Node is the root node, and the attribute is marked as Inapplicable.
     */
    public static final SettingsAttribute INAPPLICABLE_SETTING = new SettingsAttribute(Availability.LockedOff, 
        NodeManagerFactory.getHierarchyManager().loadRootNode().getNodeId(), false);

    
    /**
     * A null availability makes isAvailable return true and isLocked throw NullPointerException.
     */
    protected Availability _availability;
    protected Id _nodeId;
    protected Node _node;
    protected boolean _isApplicable = true;
    
    public SettingsAttribute(Availability availability, Id nodeId)
    {
      _availability = availability;
      _nodeId = nodeId;
      _isApplicable = true;
    }
    
    /**
     * Only INAPPLICABLE_SETTING is built through this constructor, and it is the one instance with
     * _isApplicable false. That constant is created when the class initializes and loads the root
     * node at that point, so the hierarchy manager must be reachable then.
     */
    private SettingsAttribute(Availability availability, Id nodeId, boolean isApplicable)
    {
      _availability = availability;
      _nodeId = nodeId;
      _isApplicable = isApplicable;
    }
    
    public boolean isAvailable()
    {
      // Only LockedOff counts as unavailable, so DefaultOff gives true, and so does a null
      // availability.
      return Availability.LockedOff != _availability;
    }
    
    public boolean isLocked()
    {
      return _availability.isLocked();
    }

    /**
     * @return Whether the setting is even applicable to the Tool / NavigationItem combination.  For example,
     * "Guest Access" is never an applicable setting for a Content Handler.
     */
    public boolean isApplicable()
    {
      return _isApplicable;
    }
    
    public Availability getAvailability()
    {
      return _availability;
    }
    
    /**
     * The setters change the instance in place. INAPPLICABLE_SETTING is one shared instance held
     * by many ToolSettings, so changing it changes them all.
     */
    public void setAvailability(Availability availability)
    {
      _availability = availability;
    }
    
    /**
     * @return The Id of the node the attribute setting
     */
    public Id getNodeId()
    {
      return _nodeId;
    }
    
    /**
     * Changing the id after setNode leaves _node pointing at a node with a different id, so set
     * the id first.
     */
    public void setNodeId(Id nodeId)
    {
      _nodeId = nodeId;
    }
    
    /**
     * @return The Node (at 'nodeId') providing the location of the setting in the hierarchy.
     */
    public Node getNode()
    {
      return _node;
    }

    /**
     * @param node A hierarchy Node that determines the location of the setting in the hierarchy.
     *        Note that the nodeId of this node <b>must</b> be the same as the nodeId for the attribute.
     * @throws IllegalArgumentException if the nodeId of the passed Node is different than
     *         the existing (stored) nodeId.
     */
    public void setNode(Node node)
    {
      // A null node is accepted and clears _node, but a non-null node with a null _nodeId throws
      // NullPointerException.
      if (null != node && !_nodeId.equals(node.getNodeId()))
      {
        throw new IllegalArgumentException("Id of node doesn't match existing nodeId");
      }
      _node = node;
    }
    
    /**
     * @return The node's name, or the empty string if no node has been set.
     */
    public String getNodeName()
    {
      // This returns empty when no node was set, which is the case for attributes built only from
      // an id.
      return (_node != null) ? _node.getName() : "";
    }
  }
  
  /**
   * Represent the String handle used to identify the Navigation Item category (Family)
   * used for modifying Tool Settings using the Course/Organization options
   */
  public static enum SettingNavItemFamily
  {
    /**
     * These family handles are passed to NavigationItemDbLoader.loadByFamily.
     */
    courseSetting("course_settings"), 
    
    organizationSetting("comm_settings");
    
    private String _navItemFamily;
    
    SettingNavItemFamily(String navItemFamily)
    {
      _navItemFamily = navItemFamily;
    }
    
    public String getNavItemFamily()
    {
      return _navItemFamily;
    }
    
    public List<NavigationItem> getNavItems() throws PersistenceException
    {
      return NavigationItemDbLoader.Default.getInstance().loadByFamily(_navItemFamily);
    }
  }

  
  /**
   * Represent the String handle used to identify a specific Navigation Item ('nav_item')
   * used for setting special "system-wide" tool settings.
   */
  public static enum SettingNavItem
  {
    /**
     * These internal handles are passed to NavigationItemDbLoader.loadByInternalHandle.
     */
    systemTools("tool_manager"),
    
    systemCourseTools("admin_course_enable_tools"),
    
    systemOrgTools("admin_club_enable_tools");
    
    
    private String _navItemHandle;
    
    SettingNavItem(String navItemHandle)
    {
      _navItemHandle = navItemHandle;
    }
    
    public String getNavItemHandle()
    {
      return _navItemHandle;
    }
    
    public NavigationItem getNavItem() throws PersistenceException
    {
      return NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(_navItemHandle);
    }
  }

  /**
   * Only the application constructors call this, and the caller's type is kept as given.
   */
  private void setupCoreApplicationAttributes(NavigationApplication application, Type type)
  {
    _type = type;
    _applicationLabel = application.getLabel();
    _identifier = application.getApplication();
    _applicationId = application.getId();
  }

  @Override
  public String toString() {
    return "ToolSettings [_application=" + _application + ", _contentHandler="
        + _contentHandler + ", _type=" + _type + ", _applicationLabel="
        + _applicationLabel + ", _identifier=" + _identifier
        + ", _applicationId=" + _applicationId + ", _enabled=" + _enabled
        + ", _guestAllowed=" + _guestAllowed + ", _observerAllowed="
        + _observerAllowed + "]";
  }

  private void setupCoreContentHandlerAttributes(ContentHandler cHandler)
  {
    _applicationLabel = cHandler.getName();
    // A label may hold a parameterized service level label;
    // replace it with the static equivalent from the bundle.
    String parameterizedServiceLevelLabel = "@X@course.service_level_label@X@";
    // indexOf > -1 means the placeholder occurs somewhere in the name, and a null name throws
    // NullPointerException here.
    if (_applicationLabel.indexOf(parameterizedServiceLevelLabel) > -1)
    {
      String serviceLevelLabel = BundleManagerFactory.getInstance().getBundle("tool_links").getString("service.level.undetermined.label");
      _applicationLabel = StringUtil.replace(_applicationLabel, parameterizedServiceLevelLabel, serviceLevelLabel);
    }
    _identifier = cHandler.getHandle();
    _applicationId = cHandler.getId();

    // Content handler settings always report Type.ContentHandler.
    _type = Type.ContentHandler;
  }
}
