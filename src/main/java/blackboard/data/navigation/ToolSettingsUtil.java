package blackboard.data.navigation;

import blackboard.data.course.Course;
import blackboard.data.navigation.NavigationApplicationSetting.SettingType;
import blackboard.data.navigation.ToolSettings.Availability;
import blackboard.data.navigation.ToolSettings.SettingsAttribute;
import blackboard.data.navigation.ToolSettings.Type;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.institutionalhierarchy.ContextualizedNodeAffiliate;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.plugin.ContentHandlerSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolSettingsUtil
{

  /**
   * Convert a List of application settings to the equivalent ToolSettings, grouped per
   * application for courses and for organizations.  Settings of unknown applications are skipped.
   * @param settings A collection of ContextualizedNodeAffiliates
   * @return A map from Type (Course, Organization) to a map of application identifier to ToolSettings
   */
  public static Map<Type, Map<String, ToolSettings>> convertToToolSettings(List<ContextualizedNodeAffiliate<NavigationApplicationSetting>> settings)
  {
    // PersistenceException from loading applications is rethrown as an unchecked RuntimeException.
    try
    {
      NavigationApplicationDbLoader loader = NavigationApplicationDbLoader.Default.getInstance();
      
      HashMap<String, ToolSettings> courseToolSettingsMap = new HashMap<String, ToolSettings>();
      HashMap<String, ToolSettings> orgToolSettingsMap = new HashMap<String, ToolSettings>();
      
      for(ContextualizedNodeAffiliate<NavigationApplicationSetting> setting : settings)
      {
        ToolSettings toolSettings;
        if(setting.getNodeAffiliate().isCourse()) {
          // Settings are grouped per application identifier, separately for courses and orgs. The
          // first setting for an application seeds a ToolSettings from the application's own
          // statuses at the root.
          toolSettings = courseToolSettingsMap.get(setting.getNodeAffiliate().getApplication());
        } else {
          toolSettings = orgToolSettingsMap.get(setting.getNodeAffiliate().getApplication());
        }
        
        if (toolSettings == null)
        { 
          NavigationApplication tool = loader.loadByApplication(setting.getNodeAffiliate().getApplication());
          // Unknown applications are skipped and not cached, so each of their settings triggers
          // another load.
          if(null == tool) continue;
          
          toolSettings = new ToolSettings(tool, setting.getNodeAffiliate().isCourse()?Type.Course:Type.Organization);
          
          if(setting.getNodeAffiliate().isCourse()) {
            courseToolSettingsMap.put(setting.getNodeAffiliate().getApplication(), toolSettings);
          } else {
            orgToolSettingsMap.put(setting.getNodeAffiliate().getApplication(), toolSettings);
          }
        }
        
        // Later settings of the same application and setting type replace earlier ones, so list
        // order decides the result. Setting types other than TOOL, GUEST and OBSERVER are ignored.
        switch(setting.getNodeAffiliate().getSettingType()) {
          case TOOL:
            toolSettings.setToolEnabledSetting(getSettingsAttribute(setting));
            break;
          case GUEST:
            // This is ignored for applications that cannot allow guests.
            toolSettings.setGuestAllowedSetting(getSettingsAttribute(setting));
            break;
          case OBSERVER:
            toolSettings.setObserverAllowedSetting(getSettingsAttribute(setting));
            break;
        }
      }
      // Both keys are always present, with empty maps when no setting matched.
      Map<Type, Map<String, ToolSettings>> result = new HashMap<Type, Map<String,ToolSettings>>();
      result.put(Type.Course, courseToolSettingsMap);
      result.put(Type.Organization, orgToolSettingsMap);
      return result;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException("Error getting tool", e);
    }
  }

  private static SettingsAttribute getSettingsAttribute(ContextualizedNodeAffiliate<NavigationApplicationSetting> setting)
  {
    Availability avail = convertToAppAvailability(setting);
    SettingsAttribute attribute = new SettingsAttribute(avail, setting.getContext().getNodeId());
    // The node must carry the context's node id, or setNode throws IllegalArgumentException.
    attribute.setNode(setting.getNode());
    
    return attribute;
  }
  

  /**
   * Convert the individual tool/guest/observer settings to application settings
   * @param settings ToolSettings to be converted
   * @return A list of NavigationApplicationSettings representing the same settings;
   *         inapplicable guest and observer settings are left out
   */
  public static List<NavigationApplicationSetting> buildToolSettingsBundle(
      ToolSettings settings)
  {
    ArrayList<NavigationApplicationSetting> affiliates = new ArrayList<NavigationApplicationSetting>();
    // This needs an application-backed ToolSettings, because getApplication() is null for content
    // handlers and would throw here.
    Availability enabledAttribute = settings.getToolEnabledSetting().getAvailability();

    // Only on or off is written, and the lock is dropped: LockedOn and DefaultOn give true, while
    // LockedOff and DefaultOff give false.
    NavigationApplicationSetting enabledSetting = 
        new NavigationApplicationSetting(
            settings.getApplication().getApplication(), 
            SettingType.TOOL,
            (enabledAttribute == Availability.DefaultOn) || (enabledAttribute == Availability.LockedOn),
            settings.getType() == Type.Course);
    affiliates.add(enabledSetting);
    
    SettingsAttribute guestAllowedSetting = settings.getGuestAllowedSetting();
    // SettingsAttribute does not override equals, so only the shared INAPPLICABLE_SETTING instance
    // itself is skipped.
    if (!guestAllowedSetting.equals(SettingsAttribute.INAPPLICABLE_SETTING))
    {
      NavigationApplicationSetting guestSetting = 
          new NavigationApplicationSetting(
              settings.getApplication().getApplication(), 
              SettingType.GUEST,
              guestAllowedSetting.isAvailable(),
              settings.getType() == Type.Course);
      affiliates.add(guestSetting);
    }
    
    SettingsAttribute observerAllowedSetting = settings.getObserverAllowedSetting();
    if (!observerAllowedSetting.equals(SettingsAttribute.INAPPLICABLE_SETTING))
    {
      NavigationApplicationSetting observerSetting = 
          new NavigationApplicationSetting(
              settings.getApplication().getApplication(), 
              SettingType.OBSERVER,
              observerAllowedSetting.isAvailable(),
              settings.getType() == Type.Course);
      affiliates.add(observerSetting);
    }
    
    return affiliates;
  }


  public static Availability convertToAppAvailability(
      ContextualizedNodeAffiliate<NavigationApplicationSetting> nodeSetting)
  {
    // The context's lock flag picks Locked or Default, and the enabled flag picks On or Off, so
    // locked and disabled gives LockedOff.
    Availability availability  = nodeSetting.getContext().isNodeLocked() ? 
        (nodeSetting.getNodeAffiliate().isEnabled() ? Availability.LockedOn : Availability.LockedOff) :
          (nodeSetting.getNodeAffiliate().isEnabled() ? Availability.DefaultOn : Availability.DefaultOff);
    return availability;
  }

  public static Availability convertToContentHandlerAvailability(
      ContextualizedNodeAffiliate<ContentHandlerSetting> nodeSetting)
  {
    Availability availability  = nodeSetting.getContext().isNodeLocked() ? 
        (nodeSetting.getNodeAffiliate().isAvailable() ? Availability.LockedOn : Availability.LockedOff) :
          (nodeSetting.getNodeAffiliate().isAvailable() ? Availability.DefaultOn : Availability.DefaultOff);
    return availability;
  }

  public static Availability convertToGuestObserverAccessAvailability(boolean enabled)
  {
    // disabled access maps to LockedOff rather than DefaultOff
    return enabled ? Availability.DefaultOn :  Availability.LockedOff;
  }

  public static Availability convertToSystemAppAvailability(boolean enabled)
  {
    // system apps are either locked 'on' or locked 'off', no defaults
    return enabled ? Availability.LockedOn :  Availability.LockedOff;
  }

 
  /**
   * Obtain the id of the appropriate "primary node" context when dealing with a 
   * specific course or organization.
   * @param course The course that identifies whether the primary node is needed for a course
   *        vs. organization.
   * @param returnDefault if <b>true</b>, provide the root node if the hierarchy is not available or
   *        the primary node can't be determined.  Otherwise 'null' is returned if the primary node can't be determined
   * @return The Id of the primary node for the course/org
   * @throws PersistenceException if the backing DB has a problem 
   */
  public static Id getPrimaryNodeId(Course course, boolean returnDefault) throws PersistenceException
  {
    NodeManager nodeManager = NodeManagerFactory.getHierarchyManager();

    // The root is returned early only when the hierarchy is unavailable and a default is wanted;
    // otherwise the association lookup still runs.
    if (!nodeManager.isInstitutionalHierarchyAvailable() && returnDefault)
    {
      return nodeManager.loadRootNode().getNodeId();
    }

    Id primaryNodeId = (!course.isOrganization()) ?
                  NodeManagerFactory.getAssociationManager().loadCoursePrimaryNodeId(course.getId()) :
                    NodeManagerFactory.getAssociationManager().loadOrganizationPrimaryNodeId(course.getId());

    // Without returnDefault, a missing primary node is returned as null.
    if (null == primaryNodeId && returnDefault)
    {
      primaryNodeId = nodeManager.loadRootNode().getNodeId();
    }
    return primaryNodeId;
  }

}
