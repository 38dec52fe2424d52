/*
 * Reads, filters, fills with defaults and saves two kinds of notification settings. Method
 * settings are stored per context, source type, event type and distributor key, and general
 * settings are stored per attribute name. Reading method settings uses an instance whose fields
 * hold one request: getMethodsSettings resets them and loads stored rows through the DAO. It keeps
 * only rows that pass the role, parent-tool, EWS-entitlement and email checks, then fills every
 * remaining source/event/distributor slot with a default or the matching admin value. The static
 * general-setting and save methods let user rows fall back to admin rows and admin rows fall back
 * to AdminAttribute defaults, and they write only values that differ from what is current. Both
 * DAOs and the event-type translation map are static and shared by every instance and every static
 * method.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseMembership.Role;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.EmailSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.SmsSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.T2vSettingValue;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.MiscellaneousMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.SettingLevel;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager.NotificationMethodEnabledInfo;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Instances carry per-request state in their fields, and each getMethodsSettings call overwrites
 * all of it; the static methods below read none of these instance fields.
 */
public class NotificationSettingsHelper
{
  /**
   * Method-setting DAO shared by all instances and static methods; every method-setting read,
   * persist, delete and bulk update in this class goes through it.
   */
  private final static NotificationMethodSettingsDAO _methodSettingsDao = new NotificationMethodSettingsDAO();
  /**
   * General-setting DAO shared in the same way, used by loadGeneralSetting, loadGeneralSettings,
   * saveGeneralSettings and resetGeneralSettings.
   */
  private final static NotificationGeneralSettingsDAO _generalSettingsDao = new NotificationGeneralSettingsDAO();
  /**
   * This key and the two below are resource keys in the "nautilus" bundle; getLocalizedString
   * turns them into the messages carried by NotificationException.
   */
  private static final String INVALID_ATTRIBUTE_NAME_ERROR = "nautilus.general.settings.invalid.attribute.name";
  private static final String INVALID_COURSE_MEMBER_ERROR = "nautilus.method.settings.invalid.course.user";
  private static final String FAILED_TO_SAVE_ERROR = "nautilus.settings.failed.to.save";
  /**
   * Nested map of source type to (event type to registered event type), filled once by the static
   * initializer and read only by getRegisteredEventType.
   */
  private static Map<String, Map<String, String>> _sourceTypeToEventTypeTranslationMap = null;
 
  /**
   * Result of the current load, nested four levels: context mapping key, then source type, then
   * event type, then distributor (method type) key, ending in one setting; for example [course
   * key][src][evt]["EM"] holds the email setting of event evt.
   */
  private final Map<String, Map<String, Map<String, Map<String, NotificationMethodSetting>>>> _methodSettings = new HashMap<String, Map<String, Map<String, Map<String, NotificationMethodSetting>>>>();
  
  /**
   * Source type to (event type to module event) for every combination that may be shown; it
   * supplies the roles, parent tool and localized name used by the filters. It stays null until a
   * load sets it, and userHasAccess reads it without a null check.
   */
  private Map<String, Map<String, DiscoverableModuleSettingEvent>> _localizedMethodNameMap;
  /**
   * Set when a user has no usable course-specific rows and the admin view stands in for them;
   * userHasAccess then clears each accepted row's id so the result reads as not yet stored.
   */
  private boolean _inherit;
  /**
   * The level the caller asked for, not the level of the rows being loaded: admin rows loaded on a
   * user's behalf are still checked with the user-level tool availability and EWS rules.
   */
  private NotificationMethodSetting.SettingLevel _settingLevel;
  /**
   * Context of the current request; its mapping key selects which part of _methodSettings is
   * returned and labels every default setting created.
   */
  private ContextType _contextType;
  private Id _userId;
  private Id _courseId;
  
  /**
   * Null turns role filtering off; otherwise an event is kept only when its declared roles share
   * at least one member with this set, and an event that declares no roles is dropped.
   */
  private Set<Role> _applicableRoles;
 
 
  
  /**
   * Runs once when the class is loaded, so later changes to the module registry are not seen by
   * getRegisteredEventType until the class is loaded again.
   */
  static 
  {
    _sourceTypeToEventTypeTranslationMap = DiscoverableModuleFactory.getEventTypeToSettingsEventTypeMap();
  }
  
  /**
   * Returns source type to event type to method key to setting for one context. The same
   * settingCache is handed to every email lookup, so repeated general-setting reads within the
   * call hit the database once.
   */
  public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(
                       final ContextType contextType,
                       final NotificationMethodSetting.SettingLevel settingLevel, 
                       final Id userId,final Id courseId,
                       final Set<Role> applicableRoles,
                       final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    NautilusToolbox.assertNotNull(contextType, "contextType");
    NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
  
    // All per-request state is reset before any loading, so nothing from an earlier call on this
    // instance leaks into the result; maps returned earlier stay intact because clear drops only
    // the outer entries.
    _localizedMethodNameMap = null;
    _methodSettings.clear();
    _inherit = false;
    _contextType = contextType;
    _settingLevel = settingLevel;
    _userId = userId;
    _courseId = courseId;
    _applicableRoles = applicableRoles;
    
    // Only ADMIN and USER_CONTEXT_SPECIFIC load anything; for any other level the map stays empty
    // and the call returns null.
    if (settingLevel.equals(NotificationMethodSetting.SettingLevel.ADMIN)) 
    {
      loadAdminMethodsSettings(settingCache);
    } 
    else if (settingLevel.equals(NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC))
    {
      loadUserSpecificMethodSettings(settingCache);
    }
  
    // Null when nothing was placed under this context, for example for a guest or non-member in
    // loadUserSpecificMethodSettings.
    return _methodSettings.get(contextType.getMappingKey());
  }

  /**
   * Builds the course-specific view for _userId in _courseId: the user's own rows plus filled
   * gaps, or the whole inherited admin view when the user has no usable rows.
   */
  private void loadUserSpecificMethodSettings(final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    // Both ids are required here because the membership lookup and the course-specific DAO query
    // both depend on them.
    NautilusToolbox.assertParam(Id.isValid(_userId), "userId", "Invalid user id");
    NautilusToolbox.assertParam(Id.isValid(_courseId), "courseId", "Invalid course id");
    
    // Loading course/org specific settings for the user.
    if (isAvailableToCourseRole(_userId, _courseId)) 
    { 
      // Loads the user's own rows for this course, keeping only those that pass userHasAccess.
      loadAndPopulateMethodSettings(_contextType, 
                                    NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC, 
                                    _userId, 
                                    _courseId);
      
      // Empty means either nothing is stored or every stored row was filtered out; in both cases
      // the admin view is shown with _inherit set, so the ids of accepted stored admin rows are
      // cleared and the rows read as not yet saved.
      if (_methodSettings.isEmpty()) 
      {
        _inherit = true;
        loadAdminMethodsSettings(settingCache); 
      }
      else
      {
        // If some settings were loaded from the database, we need to add in all the other settings 
        // from the _localizedMethodNameMap which represents all possible combination of methods available.
        addSettingsNotFoundInDatabase(settingCache);
      }
    }
    else 
    {
      // Guests and non-members get no settings at all; the map stays empty and getMethodsSettings
      // returns null.
      NautilusToolbox.logInfo("Returned null list of Course/Org Specific settings for Course Guest user with user id: " + _userId.toExternalString() + ", course id: " + _courseId.toExternalString());
    }
  }
  
  /**
   * True only when a membership row exists and its role is not a guest role. A missing membership
   * gives false, while any other persistence failure is logged and rethrown as
   * NotificationException with a localized message naming both ids.
   */
  private static boolean isAvailableToCourseRole(final Id userId, final Id courseId) 
  {
    boolean isAvailable = false;

    try
    {
      CourseMembership member = 
          CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
      // A null member and a guest role both yield false, the same result as a missing key.
      isAvailable =  (member != null) && !RoleUtil.isGuestRole(member.getRole());
    }
    catch (KeyNotFoundException knfe)
    {
      // Ignore exception, isAvailable is default value false.
    }
    catch (PersistenceException pe)
    {
      NautilusToolbox.logError("Failed to find course membership for userId=" + 
          userId.toExternalString() + ", and courseId=" + courseId.toExternalString(), pe);
      
      // The message receives the external forms of the user and course ids as its two arguments,
      // in that order.
      String message = getLocalizedString( INVALID_COURSE_MEMBER_ERROR, 
          new String[]{userId.toExternalString(), courseId.toExternalString()} );
      throw new NotificationException(message, pe);
    }
    
    return isAvailable;
  }
  
  /**
   * Loads rows at the given level and adds those the user may see to _methodSettings; with no rows
   * neither the result map nor _localizedMethodNameMap is touched.
   */
  private void loadAndPopulateMethodSettings(final ContextType contextType, 
                                             final NotificationMethodSetting.SettingLevel settingLevel, 
                                             final Id userId, 
                                             final Id courseId)
  {
    List<NotificationMethodSetting> methodSettingsList = loadMethodsSettings(contextType, settingLevel, userId, courseId);
    
    if (methodSettingsList != null && !methodSettingsList.isEmpty()) 
    {
      // Rebuilt before the loop because userHasAccess looks every row up in this map; when no rows
      // exist it stays null, which is why the empty branch in loadUserSpecificMethodSettings
      // reloads it through loadAdminMethodsSettings.
      _localizedMethodNameMap = DiscoverableModuleFactory.getSourceTypeToNotificationTypeMap();
      
      // add source type for non-event /misc methods
      _localizedMethodNameMap.put(
       "ZZ",
       NotificationMethodSetting.getLocalizedEventMapForMiscSettings());
      
      // Each accepted row goes into the four-level map under its own context, source, event and
      // method key; a later row with the same keys replaces an earlier one.
      for(NotificationMethodSetting setting : methodSettingsList)
      {
        if (userHasAccess(setting))
        { 
          addToMethodsMap(setting);
        }
      }
    }
  }
  
  /**
   * Builds the admin view: stored admin rows that pass the filters, then defaults for every empty
   * slot. The method locks this instance, not the class.
   */
  private synchronized void loadAdminMethodsSettings(
      final HashMap<SettingCacheKey, SettingHolder> settingCache)
  { 
    // Loaded unconditionally, unlike loadAndPopulateMethodSettings, because addDefaultsToAdminMap
    // walks this map even when no admin rows are stored.
    _localizedMethodNameMap = DiscoverableModuleFactory.getSourceTypeToNotificationTypeMap();
    _localizedMethodNameMap.put(
        "ZZ",
        NotificationMethodSetting.getLocalizedEventMapForMiscSettings());
    
    // Admin rows are stored without an owner or course, so null ids are passed.
    List<NotificationMethodSetting> methodSettingsList = loadMethodsSettings(_contextType, NotificationMethodSetting.SettingLevel.ADMIN, null, null);
    
    // Null and empty both mean nothing is stored; defaults are still added below.
    if (methodSettingsList != null && !methodSettingsList.isEmpty()) 
    {
      for(NotificationMethodSetting setting : methodSettingsList)
      {
        // if admin setting then filter based on what the admin has selected for all the modules
        if ( userHasAccess(setting))
        { 
          addToMethodsMap(setting);
        }
      }
    }
    
    // Add default values
    addDefaultsToAdminMap(settingCache);
  }
  
  
  /**
   * Returns the stored rows for a context and level, or null when the DAO reports the key as not
   * found. Any other PersistenceRuntimeException propagates to the caller unchanged.
   */
  public static List<NotificationMethodSetting> loadMethodsSettings(
      final ContextType contextType, final SettingLevel settingLevel, Id userId,
      Id courseId)
  {
    List<NotificationMethodSetting> methodSettingsList = null;
    
    try 
    {
      methodSettingsList = _methodSettingsDao.loadByContextAndSettingLevel(
          contextType, settingLevel, userId, courseId);
    } 
    catch (PersistenceRuntimeException pre) 
    {
      // Only the not-found flavour of the exception is treated as an empty result.
      if (!pre.getIsKeyNotFoundException()) 
      {
         throw pre;
      }
      else
      {
         methodSettingsList = null;
      }
    }
    return methodSettingsList;
  }

  /**
   * Fills every source type × event type × distributor slot that has no stored row with an admin
   * default. With 2 events and 3 distributors up to 6 slots exist; stored rows keep their slots,
   * and each missing one gets a new setting enabled per the distributor's isAvailableByDefault,
   * unless a filter drops it.
   */
  private void addDefaultsToAdminMap(final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
      String contextKey = _contextType.getMappingKey();
      
      Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeSettingsMap = 
          _methodSettings.get(contextKey);
      
      // Created even when nothing was stored, so the returned context map always exists after an
      // admin load, though some of its event maps may stay empty.
      if (sourceTypeSettingsMap == null) 
      {
        sourceTypeSettingsMap = new HashMap<String, Map<String, Map<String, NotificationMethodSetting>>>();
        _methodSettings.put(contextKey, sourceTypeSettingsMap);
      }
      
      // The "ZZ" entry added by the caller is walked here too, so non-event settings also receive
      // defaults.
      for (String sourceType : _localizedMethodNameMap.keySet()) 
      {
        Map<String, DiscoverableModuleSettingEvent> eventTypeToLocalizedNameMap = _localizedMethodNameMap.get(sourceType);
      
        Map<String, Map<String, NotificationMethodSetting>> eventTypeSettingsMap = sourceTypeSettingsMap.get(sourceType);
        if (eventTypeSettingsMap == null) 
        {
          eventTypeSettingsMap = new HashMap<String, Map<String, NotificationMethodSetting>>();
          sourceTypeSettingsMap.put(sourceType, eventTypeSettingsMap);
        }
        
        // Nested maps are created before filtering, so an event whose defaults are all dropped
        // still appears with an empty method map.
        for (Entry<String, DiscoverableModuleSettingEvent> entry : eventTypeToLocalizedNameMap.entrySet()) 
        {
          String eventType = entry.getKey();
          
          Map<String, NotificationMethodSetting> methodTypeSettingMap = eventTypeSettingsMap.get(eventType);
          if (methodTypeSettingMap == null) 
          {
            methodTypeSettingMap = new HashMap<String, NotificationMethodSetting>();
            eventTypeSettingsMap.put(eventType, methodTypeSettingMap);
          }
          
          // The distributor list is rebuilt for every event; its order decides nothing because
          // each entry has its own slot.
          for (DistributorCharacteristics characteristics : getDistributorCharacteristics()) 
          {
            NotificationMethodSetting setting = methodTypeSettingMap.get(characteristics.getKey());
            
            // Only empty slots are filled, so a stored row placed earlier by addToMethodsMap is
            // never overwritten by a default.
            if (setting == null) 
            {
              setting = new NotificationMethodSetting();
              setting.setId(null);
              setting.setSourceType(sourceType);
              setting.setEventType(eventType);
              setting.setMethodTypeKey(characteristics.getKey());
              setting.setIsEnabled(characteristics.isAvailableByDefault());
              setting.setContextType(_contextType);
              setting.setSettingLevel(NotificationMethodSetting.SettingLevel.ADMIN);
          
              DiscoverableModuleSettingEvent event = entry.getValue();
              
              // The event is read from the name map entry and may be null; with role filtering on,
              // a null event is excluded below.
              Set<Role> eventRoles = null;
              boolean includeProperty = true;
              // Example: event roles {A, B} and applicable roles {B} leave {B}, so the default is
              // kept; event roles {A} leave nothing and it is dropped; with _applicableRoles null
              // every event passes this step.
              if (_applicableRoles != null)
              {
                if (event != null && event.getApplicableRoles() != null)
                {
                  eventRoles = new HashSet<Role>(event.getApplicableRoles());
                }
                // if the event declares roles, keep only those that are applicable
                if(null != eventRoles)
                { 
                  eventRoles.retainAll(_applicableRoles); 
                  // if it is not empty, atleast one role matches, so allow this
                  includeProperty = !eventRoles.isEmpty();
                }
                else
                {
                  includeProperty = false;
                }
              }
              
              // if the above property determined to be true, verify further
              if (includeProperty)
              {
                // Checks the parent tool at the requested level and, for the EWS event at course
                // level, the user's entitlement.
                includeProperty = hasAccessToSettingTool(setting.getEventType(),
                                                            event.getParentToolType(),
                                                            _settingLevel,
                                                            _contextType, 
                                                            _userId,
                                                            _courseId);
                if (includeProperty)
                {
                  // if the method type is email then verify email is still enabled
                  GeneralSettingLevel generalSettingLevel = GeneralSettingLevel.USER_CONTEXT_GLOBAL;
                  // For an admin request the admin email setting is checked with no context; for a
                  // user request, the user's global email setting in this context is checked
                  // instead.
                  ContextType contextType = _contextType;
                  if (_settingLevel.equals(SettingLevel.ADMIN))
                  {
                    generalSettingLevel = GeneralSettingLevel.ADMIN;
                    contextType = null;
                  }
                  // Only the email distributor needs the general email setting; every other method
                  // key passes this step.
                  includeProperty = (!setting.getMethodTypeKey().equals("EM")
                                || isEmailEnabled(setting.getEventType(), generalSettingLevel, _userId, contextType, settingCache));
                  if (includeProperty)
                  {
                    // The default gets the event's localized name and is only stored once every
                    // check passes.
                    setting.setLocalizedMethodName(event.getLocalizedEventName());
                    methodTypeSettingMap.put(characteristics.getKey(), setting);
                  }
                }
              }
            }
          }
        }
      }
    }
  
  /**
   * Builds the lookup key for admin rows, such as "src::evt::EM" with the method type or
   * "src::evt" without it.
   */
  private String getSettingsKey(final NotificationMethodSetting setting, final boolean includeMethodType)
  {
    return setting.getSourceType()
        + "::" + setting.getEventType()
        + (includeMethodType ? "::" + setting.getMethodTypeKey() : "");
  }
  
  /**
   * Finds the admin row matching a setting: the exact source/event/method key first, then the key
   * without a method type, so an admin row stored with no method type applies to every method of
   * that event.
   */
  private NotificationMethodSetting getCorrespondingAdminSetting(final NotificationMethodSetting userSetting, 
      final HashMap<String, NotificationMethodSetting> map)
  {
    // A null method type on the user setting would give "src::evt::null", which never matches a
    // map key, so the second lookup decides in that case.
    NotificationMethodSetting adminSetting = map.get(getSettingsKey(userSetting, true));
    if(adminSetting == null)
    {
      adminSetting = map.get(getSettingsKey(userSetting, false));
    }
    return adminSetting;
  }
  
  /**
   * Like addDefaultsToAdminMap, but used when the user has stored rows: each missing slot starts
   * from the distributor default and then takes the enabled and can-user-change values of the
   * matching admin row, when one exists and passes userHasAccess.
   */
  private void addSettingsNotFoundInDatabase(final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    String contextKey = _contextType.getMappingKey();
    
    Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeSettingsMap =
        _methodSettings.get(contextKey);
    
    if(sourceTypeSettingsMap == null)
    {
      sourceTypeSettingsMap = new HashMap<String, Map<String, Map<String, NotificationMethodSetting>>>();
      _methodSettings.put(contextKey, sourceTypeSettingsMap);
    }
    
    // The admin rows are loaded once and keyed by getSettingsKey, with the method type when the
    // row has one, so each combination costs at most two map lookups.
    List<NotificationMethodSetting> adminMethodSettingsList = loadMethodsSettings(_contextType, NotificationMethodSetting.SettingLevel.ADMIN, null, null);
    // Admin rows are indexed by getSettingsKey; rows with a method type use the three-part key and
    // rows without one use the two-part key, and a later duplicate replaces an earlier one.
    HashMap<String, NotificationMethodSetting> adminSettingsMap = new HashMap<String, NotificationMethodSetting>();
    if(CollectionUtils.notEmpty(adminMethodSettingsList))
    {
      for(NotificationMethodSetting setting : adminMethodSettingsList)
      {
        adminSettingsMap.put(getSettingsKey(setting, setting.getMethodTypeKey() != null), setting);
      }
    }
    
    // Walks every possible combination, including the "ZZ" non-event entry, so the user's view
    // ends up complete even where only some rows are stored.
    for(Entry<String, Map<String, DiscoverableModuleSettingEvent>> methodNames : _localizedMethodNameMap.entrySet())
    {
      String sourceType = methodNames.getKey();
      Map<String, DiscoverableModuleSettingEvent> eventTypeToLocalizedNameMap = methodNames.getValue();
      
      Map<String, Map<String, NotificationMethodSetting>> eventTypeSettingsMap =
          sourceTypeSettingsMap.get(sourceType);
      if(eventTypeSettingsMap == null)
      {
        eventTypeSettingsMap = new HashMap<String, Map<String, NotificationMethodSetting>>();
        sourceTypeSettingsMap.put(sourceType, eventTypeSettingsMap);
      }
      
      for(Entry<String, DiscoverableModuleSettingEvent> eventNames : eventTypeToLocalizedNameMap.entrySet())
      {
        String eventType = eventNames.getKey();
 
        Map<String, NotificationMethodSetting> methodTypeSettingMap = eventTypeSettingsMap.get(eventType);
        if(methodTypeSettingMap == null)
        {
          methodTypeSettingMap = new HashMap<String, NotificationMethodSetting>();
          eventTypeSettingsMap.put(eventType, methodTypeSettingMap);
        }
        
        for(DistributorCharacteristics characteristics : getDistributorCharacteristics())
        {
          // Slots already filled by the user's own stored rows are left as they are.
          NotificationMethodSetting setting = methodTypeSettingMap.get(characteristics.getKey());
          if(setting == null)
          {
            setting = new NotificationMethodSetting();
            setting.setId(null);
            setting.setSourceType(sourceType);
            setting.setEventType(eventType);
            setting.setMethodTypeKey(characteristics.getKey());
            // Starting value when no admin row applies; the admin values below override it.
            setting.setIsEnabled(characteristics.isAvailableByDefault());
            setting.setContextType(_contextType);
            setting.setSettingLevel(NotificationMethodSetting.SettingLevel.ADMIN);
            
            // take over the values of the corresponding admin setting, if the user has access to it
            NotificationMethodSetting adminSetting = 
                getCorrespondingAdminSetting(setting, adminSettingsMap);
            // userHasAccess also sets the admin row's localized method name as a side effect;
            // _inherit is false on this path, so the admin row's id is kept.
            if(adminSetting != null && userHasAccess(adminSetting))
            {
              setting.setCanUserChange(adminSetting.getCanUserChange());
              setting.setIsEnabled(adminSetting.getIsEnabled());
            }
            
            DiscoverableModuleSettingEvent event = eventNames.getValue();
            
            Set<Role> eventRoles = null;
            boolean includeProperty = true;
            // Unlike the admin pass, the result is computed in one expression below, but the rule
            // is the same: with filtering on, a null event or one declaring no roles is dropped.
            if (_applicableRoles != null)
            {
              if (event != null && event.getApplicableRoles() != null)
              {
                eventRoles = new HashSet<Role>(event.getApplicableRoles());
              }
              // if the event declares roles, keep only those that are applicable
              if(null != eventRoles)
              { 
                // A copy is changed, so the event's own role set stays intact for later lookups.
                eventRoles.retainAll(_applicableRoles); 
              }
              // if it is not empty, atleast one role matches, so allow this
              includeProperty = null != eventRoles && !eventRoles.isEmpty(); 
            }
            
            // if the above property determined to be true, verify further
            if (includeProperty)
            {
              // Same tool and EWS check as in addDefaultsToAdminMap, using the requested level.
              includeProperty = hasAccessToSettingTool(setting.getEventType(),
                                                          event.getParentToolType(),
                                                          _settingLevel,
                                                          _contextType, 
                                                          _userId,
                                                          _courseId);
              if (includeProperty)
              {
                // if the method type is email then verify email is still enabled
                GeneralSettingLevel generalSettingLevel = GeneralSettingLevel.USER_CONTEXT_GLOBAL;
                ContextType contextType = _contextType;
                // The same level and context choice as the admin pass: ADMIN checks the admin
                // email setting with no context.
                if (_settingLevel.equals(SettingLevel.ADMIN))
                {
                  generalSettingLevel = GeneralSettingLevel.ADMIN;
                  contextType = null;
                }
                // Filled slots keep the admin's values only when every filter passes; otherwise
                // the slot stays empty and the user does not see that method for the event.
                includeProperty = (!setting.getMethodTypeKey().equals("EM")
                              || isEmailEnabled(setting.getEventType(), generalSettingLevel, _userId, contextType, settingCache));
                if (includeProperty)
                {
                  setting.setLocalizedMethodName(event.getLocalizedEventName());
                  methodTypeSettingMap.put(characteristics.getKey(), setting);
                }
              }
            }
          }
        }
      }
    }
  }
  
  
  /**
   * One characteristics entry per registered or internal distributor, in the order the factory
   * lists them; a new list is built on each call.
   */
  private List<DistributorCharacteristics> getDistributorCharacteristics()
  {
    List<DistributorCharacteristics> distributorCharacteristics = new ArrayList<DistributorCharacteristics>();
    
    for (Distributor distributor : DistributorFactory.getRegisteredAndInternalDistributors()) 
    {
      distributorCharacteristics.add(distributor.getDistributorCharacteristics());
    }
    
    return distributorCharacteristics;
  }
  
  /**
   * Decides whether a loaded row is shown: its source and event must appear in
   * _localizedMethodNameMap, pass the role filter, the parent-tool/EWS check and, for the email
   * key, the email check. Accepted rows get their localized name and, when _inherit is set, a null
   * id.
   */
  private boolean userHasAccess(NotificationMethodSetting setting)
  {
    boolean includeProperty = false;
    String sourceType = setting.getSourceType();
    String eventType = setting.getEventType();
    
    // An unknown source type gives false without a warning; an unknown event type under a known
    // source logs a warning below.
    Map<String, DiscoverableModuleSettingEvent> eventTypeToEventMap = _localizedMethodNameMap.get(sourceType);
    
    if (eventTypeToEventMap != null && !eventTypeToEventMap.isEmpty()) 
    {
      DiscoverableModuleSettingEvent event = eventTypeToEventMap.get(eventType);
      
      if (event != null) 
      {
        includeProperty = true;
        Set<Role> eventRoles = null;
        // Like the default-filling passes, an event that declares no roles is excluded.
        if (_applicableRoles != null)
        {
          // With filtering on, a missing role set becomes an empty copy, so the retain below
          // leaves it empty and the row is dropped.
          eventRoles = event.getApplicableRoles() != null ? new HashSet<Role>(event.getApplicableRoles()) : new HashSet<Role>();
          eventRoles.retainAll(_applicableRoles); 
          // if it is not empty, atleast one role matches, so allow this
          includeProperty = !eventRoles.isEmpty();          
        }
        
        // if the above property determined to be true, verify further
        if (includeProperty)
        {
          // The event's parent tool is checked at the requested level, not the row's own level.
          includeProperty = hasAccessToSettingTool(setting.getEventType(),
                                                      event.getParentToolType(),
                                                      _settingLevel,
                                                      _contextType, 
                                                      _userId,
                                                      _courseId);
          
          if (includeProperty)
          {
            // if the method type is email then verify email is still enabled
            GeneralSettingLevel generalSettingLevel = GeneralSettingLevel.USER_CONTEXT_GLOBAL;
            ContextType contextType = _contextType;
            if (_settingLevel.equals(SettingLevel.ADMIN))
            {
              generalSettingLevel = GeneralSettingLevel.ADMIN;
              contextType = null;
            }
            // A null method type marks a non-event setting, which skips the email check and keeps
            // the result of the tool check.
            if (setting.getMethodTypeKey() != null)
            {
              // No cache is passed, so each email row checked here reads the general email setting
              // from the database again.
              includeProperty = (!setting.getMethodTypeKey().equals("EM")
                  || isEmailEnabled(setting.getEventType(), generalSettingLevel, _userId, contextType, null));
            }
            if (includeProperty)
            {
              setting.setLocalizedMethodName(event.getLocalizedEventName());
          
              // Inherited admin rows lose their ids so that saving them later writes new user rows
              // rather than updating the admin rows.
              if(_inherit)
              {
                setting.setId(null);
              }
            }
          }
        }
      }
      else
      {
        NautilusToolbox.logWarning("Failed to find DiscoverableModuleSettingEvent for event type: " 
            + eventType, null);
      }
    }
    
    return includeProperty;
  }
  
  /**
   * Access is the parent tool's availability; for the EWS event at course-user level, the
   * entitlement check replaces that result, and it runs only when the tool is available.
   */
  private static boolean hasAccessToSettingTool(final String eventType,
                                                 final CourseNavigationApplicationType parentTool,
                                                 final NotificationMethodSetting.SettingLevel settingLevel, 
                                                 final NotificationMethodSetting.ContextType contextType,
                                                 final Id userId,
                                                 final Id courseId)
  {
      // A failed lookup inside isParentToolAvailable counts as no access.
      boolean hasAccess = isParentToolAvailable(parentTool, settingLevel, contextType, courseId);
      

      // At ADMIN level the EWS entitlement is never consulted, since no single user is involved.
      if(hasAccess && settingLevel.equals(NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC)
                     && (eventType.equals(NotificationMethodSetting.MiscellaneousMethodSetting.EWS.getEventType())))
      {
        // check the user's entitlement for EWS notifications in this course
         hasAccess = InternalNotificationStoreManagerFactory.getInstance().hasEntitlementForEwsNotification(userId, courseId);
      }
      
      return hasAccess;
  }
  
  /**
   * A null parent tool means the setting is always available. At ADMIN level the tool's
   * system-wide enablement for courses or organizations decides; at course-user level its
   * enablement in this course or organization decides. Any other level or context gives false.
   */
  private static boolean isParentToolAvailable(final CourseNavigationApplicationType parentTool,
                                                final NotificationMethodSetting.SettingLevel settingLevel, 
                                                final NotificationMethodSetting.ContextType contextType,
                                                final Id courseId)
  {
    boolean isAvailable = false;
    try 
    {
      if (parentTool == null)
      {
        isAvailable = true;
      }
      else if (settingLevel.equals(NotificationMethodSetting.SettingLevel.ADMIN))
      {
        if (contextType.equals(NotificationMethodSetting.ContextType.COURSE))
        {
          isAvailable = NavigationApplicationUtil.isCourseAppSystemEnabled(parentTool.getApplicationString());
        } 
        else if (contextType.equals(NotificationMethodSetting.ContextType.ORG))
        {
          isAvailable = NavigationApplicationUtil.isOrgAppSystemEnabled(parentTool.getApplicationString());
        }
      }
      else if (settingLevel.equals(NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC))
      {
        if (contextType.equals(NotificationMethodSetting.ContextType.COURSE))
        {
          isAvailable = NavigationApplicationUtil.isCourseAppEnabled(parentTool.getApplicationString(), courseId);
        } 
        else if (contextType.equals(NotificationMethodSetting.ContextType.ORG))
        {
          isAvailable = NavigationApplicationUtil.isOrgAppEnabled(parentTool.getApplicationString(), courseId);
        }
      }
    }
    catch (Exception e)
    {
      // Any exception from the navigation lookups counts as unavailable and is logged with the
      // tool, so one broken tool hides only its own settings.
      isAvailable = false;
      NautilusToolbox.logError("Failed to find parent tool availability for: " + parentTool, e);
    }
    return isAvailable;
  }
  
  /**
   * Places a setting in _methodSettings, creating the nested maps on demand; a null setting is
   * ignored and a setting with the same keys replaces the earlier one.
   */
  private void addToMethodsMap(NotificationMethodSetting setting)
  {
     if (setting != null)
     {
       // The context key comes from the row itself, not from _contextType, so rows of another
       // context would land under their own key and not be returned.
       String contextKey = setting.getContextType().getMappingKey();
       String sourceType = setting.getSourceType();
       String eventType = setting.getEventType();
       
       Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeMap = _methodSettings.get(contextKey);
       if (sourceTypeMap == null) 
       {
         sourceTypeMap = new HashMap<String, Map<String, Map<String, NotificationMethodSetting>>>();
         _methodSettings.put(contextKey, sourceTypeMap);
       }
       Map<String, Map<String, NotificationMethodSetting>> eventTypeMap = sourceTypeMap.get(sourceType);
       if (eventTypeMap == null) 
       {
         eventTypeMap = new HashMap<String, Map<String, NotificationMethodSetting>>();
         sourceTypeMap.put(sourceType, eventTypeMap);
       }
       
       Map<String, NotificationMethodSetting> methodTypeMap = eventTypeMap.get(eventType);
       if (methodTypeMap == null) {
         methodTypeMap = new HashMap<String, NotificationMethodSetting>();
         eventTypeMap.put(eventType, methodTypeMap);
       }
       
       // A null method key is stored under the null key, which HashMap allows; non-event rows end
       // up there.
       methodTypeMap.put(setting.getMethodTypeKey(), setting);
     }
     
  }

  /**
   * Gets a general setting for the requested setting level.
   * The userId and contextType parameters are only used for user level settings.
   * 
   * @param attribute 
   * @param settingLevel ADMIN, USER_CONTEXT_GLOBAL
   * @param userId
   */
  public static NotificationGeneralSetting getGeneralSetting(
      final AdminAttribute attribute, 
      final GeneralSettingLevel settingLevel, 
      final Id userId,
      final ContextType contextType,
      final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    // Never returns null: a user-level request yields the user's row or the admin row, and the
    // admin row falls back to the attribute default. An unknown attribute name with no stored
    // admin row raises NotificationException.
    NautilusToolbox.assertNotNull(attribute, "attribute");
    NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
    
    String attributeName = attribute.getName();
    
    NotificationGeneralSetting generalSetting = null;
      
    // Only USER_CONTEXT_GLOBAL reads user rows; any other level returns the admin value and
    // ignores userId and contextType.
    if (settingLevel.equals(GeneralSettingLevel.USER_CONTEXT_GLOBAL)) 
    {
      // The user id is validated only on this branch; admin requests may pass null.
      NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id");
      NotificationGeneralSetting userSetting = loadGeneralSetting(attributeName, settingLevel, userId, contextType, settingCache);
      
      if (userSetting == null) 
      {
        generalSetting = getAdminGeneralSetting(attributeName, settingCache);
        // no user setting is stored, so mark the admin setting as inherited
        generalSetting.setId(null);
      }
      else
      {
        generalSetting = userSetting;
      }
    } 
    else 
    {
      // Admin values are returned with their stored ids, unlike the inherited case above, where
      // the id is cleared.
      generalSetting = getAdminGeneralSetting(attributeName, settingCache);
    }
    
    return generalSetting;
  }
  
  /**
   * Returns the stored admin row, or the attribute's default when none is stored; the default is
   * created fresh on each call and is not cached.
   */
  private static NotificationGeneralSetting getAdminGeneralSetting(final String attributeName, 
      final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    NautilusToolbox.assertParam(StringUtil.notEmpty(attributeName), "attributeName", "Invalid attribute name");
    
    // Admin rows have no owner or context, so null ids and context are part of the cache key.
    NotificationGeneralSetting adminSetting = loadGeneralSetting(attributeName, GeneralSettingLevel.ADMIN, null, null, settingCache);
    
    if (adminSetting == null) 
    {
      
      // The name is checked only when nothing is stored, so a stored row whose name is not an
      // AdminAttribute is still returned.
      AdminAttribute attribute  = AdminAttribute.getAttributeByName(attributeName);
      if(attribute == null)
      {
        String message = getLocalizedString(INVALID_ATTRIBUTE_NAME_ERROR, new String[]{attributeName});
        NautilusToolbox.logError("Failed to get General Setting because the attribute name: " + attributeName + " is invalid.", null);
        throw new NotificationException(message);
      }
      
      // get defaults
      adminSetting = getDefaultAdminGeneralSetting(attribute);
    }
    
    return adminSetting;
  }
  
  
  /**
   * Cache key for general-setting lookups; two keys are equal when all four fields are equal, with
   * null fields equal only to null fields. The fields cannot change after construction, so a key's
   * hash stays stable while it sits in a HashMap.
   */
  public static class SettingCacheKey
  {
    private String _attributeName;
    private GeneralSettingLevel _settingLevel;
    private Id _userId;
    private ContextType _contextType;
    
    public SettingCacheKey(String attributeName, 
        GeneralSettingLevel settingLevel, 
        Id userId,
        ContextType contextType)
    {
      _attributeName = attributeName;
      _settingLevel = settingLevel;
      _userId = userId;
      _contextType = contextType;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
      // Combines the four fields with the usual factor of 31 so it agrees with equals: equal keys
      // always give equal hashes.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_attributeName == null) ? 0 : _attributeName.hashCode());
      result = prime * result + ((_contextType == null) ? 0 : _contextType.hashCode());
      result = prime * result + ((_settingLevel == null) ? 0 : _settingLevel.hashCode());
      result = prime * result + ((_userId == null) ? 0 : _userId.hashCode());
      return result;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Comparing classes exactly means a subclass instance never equals a SettingCacheKey.
      if (getClass() != obj.getClass())
        return false;
      SettingCacheKey other = (SettingCacheKey) obj;
      if (_attributeName == null)
      {
        if (other._attributeName != null)
          return false;
      }
      else if (!_attributeName.equals(other._attributeName))
        return false;
      if (_contextType == null)
      {
        if (other._contextType != null)
          return false;
      }
      else if (!_contextType.equals(other._contextType))
        return false;
      if (_settingLevel == null)
      {
        if (other._settingLevel != null)
          return false;
      }
      else if (!_settingLevel.equals(other._settingLevel))
        return false;
      if (_userId == null)
      {
        if (other._userId != null)
          return false;
      }
      else if (!_userId.equals(other._userId))
        return false;
      return true;
    }
  }
  
  /**
   * Wraps a possibly null setting so the cache can record a lookup that found nothing; a missing
   * holder means not yet looked up, and a holder with null means looked up and absent.
   */
  public static class SettingHolder
  {
    public NotificationGeneralSetting _setting;
    
    public SettingHolder(NotificationGeneralSetting setting)
    {
      _setting = setting;
    }
  }
  
  /**
   * Reads one general setting through the optional cache. With a cache, each distinct key reaches
   * the DAO at most once, since misses are stored as null holders; without one, every call goes to
   * the database.
   */
  private static NotificationGeneralSetting loadGeneralSetting(final String attributeName, 
      final GeneralSettingLevel settingLevel, 
      final Id userId,
      final ContextType contextType,
      final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    SettingHolder holder = null;
    SettingCacheKey key = null;
    
    // if cache passed in, check to see if the value has already been obtained
    if (settingCache != null)
    {
      // The key is built only when a cache is present; otherwise it stays null and is never used.
      key = new SettingCacheKey(attributeName, settingLevel, userId, contextType);
      holder = settingCache.get(key);
    }
    
    // if obtained from cache, return it from there
    if (holder != null)
    {
      // May return null here without touching the database when an earlier lookup found nothing.
      return holder._setting;
    }
    
    // otherwise obtain from db
    NotificationGeneralSetting setting;
    
    try
    {
      // A KeyNotFoundException becomes null; any other exception from the DAO propagates uncached.
      setting = _generalSettingsDao.loadByAttributeAndSettingLevel(
                                            attributeName, settingLevel, userId, contextType);
    }
    catch(KeyNotFoundException knfe)
    {
      setting = null;
    }
    
    // if cache passed in, cache also with empty value if none found
    if (settingCache != null)
    {
      // Null results are cached too, so repeated misses for the same key cost one query.
      settingCache.put(key, new SettingHolder(setting));
    }
    return setting;
  }
  
  /**
   * Builds an unsaved admin row from the attribute's defaults: no id, no owner, no context, and
   * the localized name looked up from the attribute's resource key.
   */
  private static NotificationGeneralSetting getDefaultAdminGeneralSetting(AdminAttribute attribute)
  {
    NotificationGeneralSetting adminSetting = new NotificationGeneralSetting();
    adminSetting.setId(null);
    adminSetting.setAttributeName(attribute.getName());
    adminSetting.setAttributeValue(attribute.getDefaultValue());
    adminSetting.setCanUserChange(attribute.getDefaultCanUserChange());
    adminSetting.setLocalizedAttributeName(getLocalizedString(attribute.getResourceKey()));
    adminSetting.setGeneralSettingLevel(GeneralSettingLevel.ADMIN);
    
    return adminSetting;
  }
  
  /**
   * Gets the general settings. 
   * The userId and contextType parameters are only used for user level settings.
   * 
   * @param settingLevel
   * @param userId
   */
  public static Map<String, NotificationGeneralSetting> getGeneralSettings(
      final GeneralSettingLevel settingLevel, final Id userId,
      final ContextType contextType)
  
  { 
    // Returns attribute name to setting. A user with at least one stored row gets only those rows;
    // a user with none gets the full admin set with ids cleared; any other level gets the admin
    // set filled with defaults.
    NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
    
    Map<String, NotificationGeneralSetting>  generalSettingsMap;
    
    // USER_CONTEXT_GLOBAL needs a valid user and a context; every other level ignores both.
    if (settingLevel.equals(GeneralSettingLevel.USER_CONTEXT_GLOBAL))
    {
      NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id");
      NautilusToolbox.assertNotNull(contextType, "contextType");
      
      Map<String, NotificationGeneralSetting> userSettingsMap = loadGeneralSettings(settingLevel, userId, contextType);
      
      // Null and empty both mean the user has nothing stored, so the admin values stand in.
      if (userSettingsMap == null || userSettingsMap.isEmpty())
      {
        // fill in the defaults if no settings are available for the user
        generalSettingsMap = getAdminGeneralSettings();
        
        // no user settings are stored, so mark the admin settings as inherited
        for(NotificationGeneralSetting generalSetting : generalSettingsMap.values())
        {
          generalSetting.setId(null);
        }
        
      }
      else
      {
        generalSettingsMap = userSettingsMap;
      }
    }
    else
    {
      generalSettingsMap = getAdminGeneralSettings();
    }
    
    return generalSettingsMap;
  }
  
  /**
   * Loads the stored admin rows and adds a default for each AdminAttribute whose name is missing;
   * a fresh map is created when nothing is stored.
   */
  private static  Map<String, NotificationGeneralSetting> getAdminGeneralSettings()
  {
    Map<String, NotificationGeneralSetting> adminSettings = loadGeneralSettings(GeneralSettingLevel.ADMIN, null, null);
    
    // Ensure all settings are in place, since we'd also like defaults loaded for those 
    // not yet added to the database.
    if(adminSettings == null || adminSettings.isEmpty() || adminSettings.size() < AdminAttribute.values().length) {
      // The size test skips the fill when at least as many rows as attributes exist; otherwise,
      // for example 3 stored of 5 attributes, each missing name gets a default.
      if(adminSettings == null)
      {
        adminSettings = new HashMap<String, NotificationGeneralSetting>();
      }
      
      AdminAttribute[] attributes = AdminAttribute.values();
      for(int i = 0; i < attributes.length; i++) {
        // Presence is judged by attribute name, so stored rows are never replaced by defaults.
        if(!adminSettings.containsKey(attributes[i].getName()))
        {
          NotificationGeneralSetting adminSetting = getDefaultAdminGeneralSetting(attributes[i]);
          adminSettings.put(adminSetting.getAttributeName(), adminSetting);
        }
      }
    }
    
    return adminSettings;
  }
  
  /**
   * Returns attribute name to setting for one level, or null when nothing is stored or the DAO
   * reports not found; other persistence failures propagate.
   */
  private static Map<String, NotificationGeneralSetting> loadGeneralSettings(
      final GeneralSettingLevel settingLevel, 
      final Id userId, final ContextType contextType)
  {
	Map<String, NotificationGeneralSetting> settingsMap = null;
    
    try
    {
      List<NotificationGeneralSetting> settingsList = 
                  _generalSettingsDao.loadBySettingLevel(settingLevel, userId, contextType);
      
      // An empty list gives null rather than an empty map, and callers test for both.
      if(settingsList != null && !settingsList.isEmpty())
      {  
        settingsMap = new HashMap<String, NotificationGeneralSetting>();
        for(NotificationGeneralSetting setting : settingsList)
        {
          // Two rows with the same attribute name collapse to the later one.
          settingsMap.put(setting.getAttributeName(), setting);
        }
      }
    }
    catch (PersistenceRuntimeException pre) 
    {
      if (!pre.getIsKeyNotFoundException()) 
      {
         throw pre;
      }
      else
      {
        settingsMap = null;
      }
    }
    return settingsMap;
  }

  /**
   * Looks the key up in the "nautilus" bundle on every call; nothing is cached here.
   */
  private static String getLocalizedString(String msgKey)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
    return bundle.getString(msgKey);
  }
  
  /**
   * Same lookup, with the arguments substituted into the message pattern.
   */
  private static String getLocalizedString(final String msgKey, final String[] args)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
    return bundle.getString(msgKey, args);
  }
  
  /**
   * Saves the admin only method settings.
   * @param inputSetting setting to be saved with the given <method type>, <source type>, <event type> & <context type>
   * @param currentSetting current settings retrieved from the database for the given <method type>, <source type>, <event type> & <context type>
   *                     if no setting is in the database, then one is created with default values to represent the current settings. 
   * @throws Exception if something goes wrong
   */
  private static void saveAdminMethodSetting(final NotificationMethodSetting inputSetting, 
      final NotificationMethodSetting currentSetting)
      throws Exception
  {
    // A null method type marks a non-event setting, which takes the branch below; any other value
    // is handled as a distributor setting.
    String methodType = inputSetting.getMethodTypeKey();

    // get the id for current setting
    Id currentSettingId = currentSetting.getId();
    
    // Values are captured before currentSetting is changed below, so the later comparisons see the
    // old state.
    boolean currentCanUserChange = currentSetting.getCanUserChange();
    
    boolean currentIsEnabled = currentSetting.getIsEnabled();
        
    // Non event based setting: a stored setting is deleted, otherwise the current setting is stored
    if (methodType == null) 
    {
      // For non-event settings the input's enabled flag is not consulted here: a stored row is
      // deleted, and an unsaved one is stored with its current values.
      if (Id.isValid(currentSettingId))
      {
        _methodSettingsDao.deleteById(currentSettingId); 
      }
      else if (!Id.isValid(currentSettingId))
      {
        _methodSettingsDao.persist(currentSetting); 
      }
    }
    else
    {
      // save when nothing is stored yet or the enabled flag changed
      if (!Id.isValid(currentSettingId) || 
          inputSetting.getIsEnabled() != currentIsEnabled)
      { 
        // Example: a stored admin row enabled and input disabled gives a persist with enabled
        // false; an unchanged stored row is not written.
        currentSetting.setCanUserChange(inputSetting.getCanUserChange());
        currentSetting.setIsEnabled(inputSetting.getIsEnabled());
        _methodSettingsDao.persist(currentSetting); 
      }
      
      // Runs when the input locks the method or the lock flag changed; example: current true,
      // input false meets both and propagates the new flag.
      if ((!inputSetting.getCanUserChange()) || 
          (currentCanUserChange != inputSetting.getCanUserChange()))
      {
        currentSetting.setCanUserChange(inputSetting.getCanUserChange());
        currentSetting.setIsEnabled(inputSetting.getIsEnabled());
        // propagate the can user change flag to the inheriting settings
        _methodSettingsDao.updateCanUserChangeByNotificationTypeAndContext(currentSetting, true, false);
      }
      
      // If the method is now enabled and locked for users, remove the users' turned off settings
      if((currentCanUserChange != inputSetting.getCanUserChange()) && inputSetting.getIsEnabled() && !inputSetting.getCanUserChange()) {
        // Runs only when the method was just locked while enabled; the input setting, not the
        // admin row, selects which user rows are removed.
        _methodSettingsDao.removeUserLevelNotificationOffMethodSettings(inputSetting);
      }
    }
  }
  
  /**
   * Stores a user's course-specific choice against the current admin setting, which supplies the
   * default values and the can-user-change flag copied into the user row.
   */
  private static void saveUserLevelMethodSetting(final NotificationMethodSetting inputSetting, 
      final NotificationMethodSetting currentSetting, final Id userId, 
      final Id courseId)
      throws Exception
  {
    // This flag comes from the admin setting, so the admin's lock, not the user's stored row,
    // decides whether the user may change the value.
    boolean currentCanUserChange = currentSetting.getCanUserChange();
    
    // Both ids are needed because user rows are keyed by owner and course.
    NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id for saving USER_CONTEXT_GLOBAL/USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", "Invalid course id for saving USER_CONTEXT_SPECIFIC method settings");

    // Looks for the user's existing row for this exact source, event, method and context.
    NotificationMethodSetting specificSetting = loadMethodSetting(inputSetting.getSourceType(), inputSetting.getEventType(),
                        inputSetting.getMethodTypeKey(), inputSetting.getContextType(), 
                        NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC, userId, courseId);
    
    // If it is not already in the database
    if(specificSetting == null) 
    {
      // With no stored row the admin object itself is turned into a new user row: owner, level and
      // course are set and the id is cleared, so the caller's currentSetting is changed in place.
      specificSetting = currentSetting;
      specificSetting.setOwnerUserId(userId);
      specificSetting.setSettingLevel(NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC);
      specificSetting.setCourseId(courseId);
      specificSetting.setId(null);
    }
    
    // Non event based settings are only stored while turned off
    if (inputSetting.getMethodTypeKey() == null)
    {
      // Non-event rows are stored only while turned off: enabling a stored row deletes it,
      // disabling an unstored one persists it, and the other two combinations write nothing.
      if (Id.isValid(specificSetting.getId()) &&
          inputSetting.getIsEnabled())
      {
        _methodSettingsDao.deleteById(specificSetting.getId());
      }
      else if (!Id.isValid(specificSetting.getId()) && 
                inputSetting.getIsEnabled() == false)
      {
        specificSetting.setIsEnabled(inputSetting.getIsEnabled());
        specificSetting.setCanUserChange(currentCanUserChange);
        _methodSettingsDao.persist(specificSetting);
      }
    }
    else
    {
      // save when nothing is stored yet, the user changed an allowed value,
      // or the inherited can user change flag differs from the stored one
      if (!Id.isValid(specificSetting.getId()) ||
          (currentCanUserChange && 
           (specificSetting.getIsEnabled() != inputSetting.getIsEnabled())) || 
          specificSetting.getCanUserChange() != currentCanUserChange)
      {
        // Example: admin allows changes, stored row enabled, input disabled, so it is saved
        // disabled; with nothing stored it is always saved, copying the admin's lock flag.
        specificSetting.setIsEnabled(inputSetting.getIsEnabled());
        specificSetting.setCanUserChange(currentCanUserChange);
        _methodSettingsDao.persist(specificSetting);
      }
    }
  }
  
  /**
   * Saves each setting against its admin counterpart at the given level; a null or empty list does
   * nothing, not even the null checks. Processing stops at the first failing setting.
   */
  public static void saveMethodSettings(final List<NotificationMethodSetting> settings,
      final ContextType contextType,
      final SettingLevel settingLevel, 
      final Id userId, 
      final Id courseId) 
  {
    if (settings != null && !settings.isEmpty()) 
    {
      NautilusToolbox.assertNotNull(contextType, "contextType");
      NautilusToolbox.assertNotNull(settingLevel, "settingLevel");

      // For each setting passed in, try to modify the setting if it is determined to have changed
      for (NotificationMethodSetting inputSetting : settings) 
      {
        try 
        {
          NautilusToolbox.assertParam(StringUtil.notEmpty(inputSetting.getSourceType()), "sourceType", "Empty source type for save method settings");
          NautilusToolbox.assertParam(StringUtil.notEmpty(inputSetting.getEventType()), "eventType", "Empty event type for save method settings");
          // The input's context and level are overwritten with the parameters, so whatever the
          // caller set there is ignored.
          inputSetting.setContextType(contextType);
          inputSetting.setSettingLevel(settingLevel);
          
          // The current admin value, or a default when none is stored; for ADMIN saves it is the
          // row to update, for user saves it supplies defaults and the lock flag.
          NotificationMethodSetting currentSetting = getAdminMethodSetting(inputSetting.getSourceType(), 
                                    inputSetting.getEventType(), contextType, 
                                    inputSetting.getMethodTypeKey());
          
          // For ADMIN setting level
          if (settingLevel.equals(SettingLevel.ADMIN))
          { 
            saveAdminMethodSetting(inputSetting, currentSetting);
          } 
          // For other user setting levels
          else 
          {
            saveUserLevelMethodSetting(inputSetting, currentSetting, userId, courseId);
          }

        } 
        catch (Exception e) 
        {
          // Assertion failures inside the loop are caught here too and reported as a failed save.
          NautilusToolbox.logError("Failed save method setting for source type: "
                + inputSetting.getSourceType() + ", event type: "
                + inputSetting.getEventType() + ", method type: "
                + inputSetting.getMethodTypeKey() + ", context type: "
                + inputSetting.getContextType().name() + ", setting level: "
                + inputSetting.getSettingLevel().name() + ", userId: "
                + inputSetting.getOwnerUserId() + ", courseId: "
                + inputSetting.getCourseId(), e);
          
          // The original exception is kept as the cause while the message is the localized
          // save-failure text.
          throw new NotificationException(
              getLocalizedString(FAILED_TO_SAVE_ERROR), e);
        }
        
      }
    }
  }
  
  /**
   * This method is used by the StoreManager to determine if the the User's specific
   * setting applies, the admin overrides the user's setting, moreover admin setting might
   * have been enabled and cannot be changed by the user.
   * 
   * @return whether the method is enabled, with the email setting that applies
   */
  public static NotificationMethodEnabledInfo isNotificationMethodEnabledForCourseUser(String sourceType,
      String inEventType, ContextType contextType, String methodType, Id userId,
      Id courseId)
  {
    // Decides whether one method may notify one course user. All of these must hold: notifications
    // are on, the user is a non-guest member, the parent tool is accessible, the general setting
    // for this method allows it, the distributor is available and the effective setting is
    // enabled.
    NautilusToolbox.assertParam(Id.isValid(userId), "userId",
        "Invalid user id for getting USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertParam(Id.isValid(courseId), "courseId",
        "Invalid course id for getting USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertParam(StringUtil.notEmpty(sourceType), "sourceType",
        "Invalid source type for getting USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertParam(StringUtil.notEmpty(inEventType), "eventType",
        "Invalid event type for getting USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertNotNull(contextType, "contextType");
    NautilusToolbox.assertNotNull(methodType, "methodType");

    // Stays false whenever any check fails; the email value is reported only when the result is
    // true.
    boolean isNotificationMethodEnabledForCourseUser = false;
    EmailSettingValue emailSetting = null;

    // The admin-wide switch is read first, so nothing else is queried while notifications are off.
    if (isNotificationsEnabled())
    {

      // The translated event type is used for every lookup below, while the source type stays as
      // given.
      String eventType = getRegisteredEventType(sourceType, inEventType);

      if (isAvailableToCourseRole(userId, courseId))
      {
        // Get the parent tool and verify that the user can currently access it
        CourseNavigationApplicationType parentTool = getParentTool(sourceType, eventType);
        // With no parent tool, access is granted without the EWS entitlement check that
        // hasAccessToSettingTool would make.
        boolean hasAccessToSetting = (parentTool == null) || 
                                      hasAccessToSettingTool(eventType,
                                                   parentTool,
                                                   SettingLevel.USER_CONTEXT_SPECIFIC, 
                                                   contextType,
                                                   userId,
                                                   courseId);

        // Methods other than email, SMS and text-to-voice need no general setting and keep true.
        boolean isGeneralSettingsEnabled = true;
        // if the method is email then also verify the general settings allow email
        if(methodType.equals("EM"))              
        {
          // For email, the resolved value is kept so the caller learns which email setting
          // applies, not only that email is on.
          EmailSettingValue value = 
              getEmailSettingValue(eventType,
                                    GeneralSettingLevel.USER_CONTEXT_GLOBAL, 
                                    userId, contextType, null);

          isGeneralSettingsEnabled = (value != EmailSettingValue.NONE);
          emailSetting = value;
          
        }
        else if (methodType.equals("TM"))
        {
          // The user's SMS general setting, falling back to the admin value, must equal the
          // AVAILABLE mapping key; a null value counts as off.
          NotificationGeneralSetting phoneSetting = getGeneralSetting(
                                                     AdminAttribute.SMS_SETTING, 
                                                     GeneralSettingLevel.USER_CONTEXT_GLOBAL,
                                                     userId,
                                                     contextType,
                                                     null);
          isGeneralSettingsEnabled = (phoneSetting.getAttributeValue() != null &&
                                      phoneSetting.getAttributeValue().equals(SmsSettingValue.AVAILABLE.getMappingKey()));
        }
        else if (methodType.equals("TV")) {
          // The same rule for text-to-voice, using its own attribute and AVAILABLE key.
          NotificationGeneralSetting phoneSetting = getGeneralSetting(
              AdminAttribute.T2V_SETTING,
              GeneralSettingLevel.USER_CONTEXT_GLOBAL,
              userId,
              contextType,
              null);
          isGeneralSettingsEnabled = (phoneSetting.getAttributeValue() != null &&
                                      phoneSetting.getAttributeValue().equals(T2vSettingValue.AVAILABLE.getMappingKey()));
        }
        
        // Also verify distribution mechanisms is okay
        boolean isDistributorAvailable = DistributionManagerImpl.isDistAvailable(methodType, userId);

        // Only when every earlier check passes is the effective setting loaded: the user's course
        // row, else the admin row or its default.
        if (hasAccessToSetting && isGeneralSettingsEnabled && isDistributorAvailable) 
        {
          isNotificationMethodEnabledForCourseUser = 
              getUserSpecificMethodSetting(sourceType, eventType,
                                           contextType, methodType,
                                           userId, courseId).getIsEnabled();
        }
      }
    }
    // Example: email method, all checks pass, email value INDIVIDUAL and setting enabled give
    // (true, INDIVIDUAL); a disabled setting gives (false, NONE).
    return new NotificationMethodEnabledInfo(isNotificationMethodEnabledForCourseUser,
                                             isNotificationMethodEnabledForCourseUser ?
                                                 emailSetting :
                                                 EmailSettingValue.NONE);
  }
  
  /**
   * This is a convenience method that tell you if the notification can be sent by this distributor.
   * For non event based settings only the email distributor, if email is enabled, and the 
   * dashboard distributor are available.
   * 
   * @param distributor to be checked
   * @param sourceType
   * @param eventType
   * @param userId if null, it will check the admin settings only.
   * @return true if the distributor can send the notification
   */
  public static boolean isDistributorAvailableForNotification(Distributor distributor, 
      String sourceType,
      String eventType,
      Id userId,
      ContextType contextType)
  {
    // Starts as true but is replaced on both branches below.
    boolean isDistributorAvailable = true;
    
    // For non event based messages
    if(MiscellaneousMethodSetting.getSettingByEventType(eventType) != null) 
    {
      // On this branch the setting is identified by event type alone and sourceType is not used.
      String distributorKey = distributor.getDistributorCharacteristics().getKey();
      
      if(distributorKey.equals("EM"))
      {
        // A null userId checks the admin email setting; otherwise the user's global email setting
        // in the given context decides.
        isDistributorAvailable = isEmailEnabled(eventType, 
                                  (userId == null ? GeneralSettingLevel.ADMIN : GeneralSettingLevel.USER_CONTEXT_GLOBAL),
                                  userId,
                                  contextType,
                                  null);
      }
      else
      {
        // Apart from email, only the dashboard distributor can deliver non-event messages.
        isDistributorAvailable = distributorKey.equals(DistributorFactory.FAKE_DASHBOARD_DISTRIBUTOR.getDistributorCharacteristics().getKey());
      }
    }
    else
    {
      // for event based messages
      isDistributorAvailable = distributor.isNotificationAvailable(sourceType, eventType, userId, contextType);
    }
    
    // Event-based messages are decided by the distributor itself.
    return isDistributorAvailable;
  }
  
  /**
   * Same check with no cache, so the admin switch is read from the database.
   */
  public static boolean isNotificationsEnabled()
  {
    return isNotificationsEnabled(null);
  }
  
  public static boolean isNotificationsEnabled(final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    // Starts false; only an attribute value equal to "true" turns it on.
    boolean isEnabled = false;
    NotificationGeneralSetting notificationEnabled = 
      getGeneralSetting(AdminAttribute.NOTIFICATION_ENABLED, GeneralSettingLevel.ADMIN, null, null, settingCache);
    
    // The comparison is case-sensitive, so only the exact string from Boolean.TRUE counts as
    // enabled.
    if (notificationEnabled.getAttributeValue().equals(Boolean.TRUE.toString()))
    {
      isEnabled = true;
    }
    return isEnabled;
  }
  
  private static boolean isEmailEnabled(final String eventType, final GeneralSettingLevel settingLevel, 
      final Id userId, final ContextType contextType,
      final HashMap<SettingCacheKey, SettingHolder> settingCache)
  {
    // True for any resolved email value other than NONE.
    return (getEmailSettingValue(eventType, settingLevel, userId, contextType, settingCache) != EmailSettingValue.NONE);
  }
  
  /**
   * Resolves which email setting applies to an event: NONE when the stored value is null or NONE,
   * otherwise the stored value, except that a non-event setting under INDIVIDUAL may be forced to
   * NONE by its own capability flag.
   */
  private static EmailSettingValue getEmailSettingValue(final String eventType, 
      final GeneralSettingLevel settingLevel, 
      final Id userId, 
      final ContextType contextType,
      final HashMap<SettingCacheKey, SettingHolder> settingCache
      )
  {
    
    boolean isEnabled = false;
    // At user level this is the user's own value or the admin's; at ADMIN level it is the admin
    // value alone.
    NotificationGeneralSetting emailSetting = getGeneralSetting(AdminAttribute.EMAIL_SETTING, settingLevel, userId, contextType, settingCache);
    
    
    if (emailSetting.getAttributeValue() != null &&
        !emailSetting.getAttributeValue().equals(EmailSettingValue.NONE.getMappingKey())) 
    {
      isEnabled = true;
      MiscellaneousMethodSetting nonEventMethodSetting = MiscellaneousMethodSetting.getSettingByEventType(eventType);
      
      // Only non-event settings under INDIVIDUAL email need the extra check; event-based settings
      // keep the stored value.
      if(nonEventMethodSetting != null && emailSetting.getAttributeValue().equals(EmailSettingValue.INDIVIDUAL.getMappingKey())) 
      {
        boolean isAdminLevelSetting = settingLevel.equals(GeneralSettingLevel.ADMIN);
        // Example: at user level, or at ADMIN level with the setting locked, a non-event setting
        // that cannot send individual email resolves to NONE; at ADMIN level with the setting
        // unlocked it keeps INDIVIDUAL.
        if(!isAdminLevelSetting || !emailSetting.getCanUserChange())
        {
          isEnabled = nonEventMethodSetting.getCanSendIndividualEmail();
        }  
      }
    }
    
    // The returned value is mapped back from the stored key, so the caller receives the enum value
    // matching the stored string.
    return (isEnabled ? 
            EmailSettingValue.getSettingValueByMappingKey(emailSetting.getAttributeValue())  
            : EmailSettingValue.NONE);
    
  }
  
  /**
   * Finds the tool an event belongs to: the module registered for the source type, else the
   * non-event setting for the event type, else null, which callers treat as always available.
   */
  private static CourseNavigationApplicationType getParentTool(
      final String sourceType, final String eventType)
  {
    CourseNavigationApplicationType parentTool = null;
    
    final Map<String, DiscoverableModule> moduleMap = DiscoverableModuleFactory.getModulesMap();
    final DiscoverableModule module = moduleMap.get(sourceType);

    
    if (module != null)
    {
      parentTool = module.getParentTool();
    }
    else
    {
      MiscellaneousMethodSetting miscMethodSetting = MiscellaneousMethodSetting.getSettingByEventType(eventType);
      if (miscMethodSetting != null)
      {
        parentTool = miscMethodSetting.getParentTool();
      }
    }
    
    return parentTool;
  }
  
  /**
   * Gets the user specific level setting.
   * 
   * @param sourceType source type associated with the setting
   * @param eventType event type associated with the setting
   * @param contextType context type associated with the setting
   * @param methodType the type of method associated with the setting
   * @param userId
   * @param courseId 
   */
  private static NotificationMethodSetting getUserSpecificMethodSetting(final String sourceType,
                                                  final String eventType, 
                                                  final ContextType contextType, 
                                                  final String methodType, 
                                                  final Id userId, final Id courseId)
  { 
    // Both ids are required because user-specific rows are keyed by owner and course.
    NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id for getting USER_CONTEXT_SPECIFIC method settings");
    NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", "Invalid course id for getting USER_CONTEXT_SPECIFIC method settings");
    
    NotificationMethodSetting setting;
    
    // The event type is expected to be translated already; getAdminMethodSetting below translates
    // it again for the fallback.
    setting = loadMethodSetting(sourceType, eventType, methodType, contextType,  NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC, userId, courseId);
    
    // With no user row the admin row or its default is used, and its id is cleared so it is not
    // mistaken for a stored user row.
    if (setting == null) 
    {
      // if there is no user setting for this course, use the admin setting or its default
      setting = getAdminMethodSetting(sourceType, eventType, contextType, methodType); 
      // it is not in database yet, just return the default, so set id back to null
      setting.setId(null);
    }
    
    return setting;
  }
  
  /**
   * Get an admin setting. It returns the admin's specific setting from the database if one exists. Otherwise, returns
   * the predetermined default as the current setting.
   * 
   * @param sourceType source type associated with the setting
   * @param eventType event type associated with the setting
   * @param contextType context type associated with the setting
   * @param methodType the type of method associated with the setting (Can be null if the setting is for a non-event setting).
   * @return the current setting, retrieved from the database or the defaul admin setting
   */
  public static NotificationMethodSetting getAdminMethodSetting(String sourceType,
      String eventType, ContextType contextType, String methodType)
  {
    // Translates the event type first, so the lookup and any default both use the registered name.
    eventType = getRegisteredEventType(sourceType, eventType);
    
    // Admin rows have no owner or course, so null ids are passed.
    NotificationMethodSetting setting = 
        loadMethodSetting(sourceType, eventType, methodType, contextType, SettingLevel.ADMIN, null, null);

    if (setting == null) 
    {
      setting = new NotificationMethodSetting();
      setting.setId(null);
      setting.setSourceType(sourceType);
      setting.setEventType(eventType);
      setting.setMethodTypeKey(methodType);
      setting.setContextType(contextType);
      
      // For non event based settings without a value in the database, the default is disabled
      if(methodType == null) 
      {
        // Non-event settings default to disabled when nothing is stored.
        setting.setIsEnabled(false);
      }
      else
      {
        // The DA key defaults to enabled; any other key takes its distributor's
        // isAvailableByDefault.
        setting.setIsEnabled(methodType.equals("DA")
                ? true
                : DistributorFactory.getDistributorByCharacteristicsKey(methodType).getDistributorCharacteristics().isAvailableByDefault());
      }
      
      setting.setSettingLevel(SettingLevel.ADMIN);
    }
    return setting;
  }

  /**
   * Loads one stored row, or null when the DAO reports it as not found; the distributor key is
   * converted to its MethodType before querying.
   */
  private static NotificationMethodSetting loadMethodSetting(
      final String sourceType, 
      final String eventType, final String methodType, final ContextType contextType,
      final SettingLevel settingLevel, 
      final Id userId, final Id courseId)
  {
    NotificationMethodSetting setting;
    
    try
    {
      setting = _methodSettingsDao.loadBySourceEventContextSettingLevel(sourceType,
                                                      eventType, NotificationMethodSetting.MethodType.getTypeByDistributorKey(methodType), 
                                                      contextType,  
                                                      settingLevel, userId, 
                                                      courseId);
    }
    catch(KeyNotFoundException knfe)
    {
      // setting is null
      setting = null;
    }
    return setting;
  }
  
  /**
   * Removes the stored method settings for the given scope through the DAO; afterwards reads fall
   * back to admin rows or defaults.
   */
  public static void resetMethodSettings(NotificationMethodSetting.SettingLevel settingLevel, 
      NotificationMethodSetting.ContextType contextType,
      Id userId,
      Id courseId)
  {
    NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
    NautilusToolbox.assertNotNull(contextType, "contextType");
    // A valid user id is required for every level except ADMIN; the course id is passed through
    // without a check.
    if(!settingLevel.equals(NotificationMethodSetting.SettingLevel.ADMIN))
    {
      NautilusToolbox.assertParam(Id.isValid(userId), "userId", "userId is invalid for calling resetMethodSettings");
    }
    
    // Remove the stored method settings at this level
    _methodSettingsDao.removeMethodSettings(settingLevel, contextType, userId, courseId);
  }
  
  /**
   * Removes stored general settings at a level; user levels need a valid user id and a context.
   */
  public static void resetGeneralSettings(GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
  {
    NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
    
    if(!settingLevel.equals(GeneralSettingLevel.ADMIN))
    {
      NautilusToolbox.assertParam(Id.isValid(userId), "userId", "userId is invalid for calling resetGeneralSettings");
      NautilusToolbox.assertNotNull(contextType, "contextType");
    }
    
    _generalSettingsDao.removeGeneralSettings(settingLevel, userId, contextType);
  }
  
  /**
   * Saves general settings for one level against the current values (stored rows or defaults),
   * then persists any current values not yet stored, so the level ends up with a full stored set.
   */
  public static void saveGeneralSettings(final List<NotificationGeneralSetting> settings,
      final GeneralSettingLevel settingLevel, final Id userId, final ContextType contextType)
  {
    if (settings != null && !settings.isEmpty()) 
    {
      NautilusToolbox.assertNotNull(settingLevel, "settingLevel");
      
      if(!settingLevel.equals(GeneralSettingLevel.ADMIN))
      {
        NautilusToolbox.assertParam(Id.isValid(userId), "userId", "Invalid user id passed to saveGeneralSettings for user setting leve.");
        NautilusToolbox.assertNotNull(contextType, "contextType");
      }
      
      // For a user with no rows this is the admin set with ids cleared, so every entry counts as
      // unsaved below.
      Map<String, NotificationGeneralSetting> currentSettings = getGeneralSettings(settingLevel, userId, contextType);
        
      for (NotificationGeneralSetting inputSetting : settings) 
      {
        try 
        {
          // Inputs naming an attribute absent from the current set are skipped without error.
          if(currentSettings.containsKey(inputSetting.getAttributeName()))
          {
            // Removing matched entries leaves only the attributes the caller did not send, which
            // the last loop then stores.
            NotificationGeneralSetting currentSetting = currentSettings.remove(inputSetting.getAttributeName());
            
            // Capture the current values before they are changed
            boolean currentCanUserChange = currentSetting.getCanUserChange();
            // Captured before the current setting is changed, for the comparisons below.
            String currentValue = currentSetting.getAttributeValue();
            
            // The input is stamped with the level so the error log below can name it.
            inputSetting.setGeneralSettingLevel(settingLevel);
            
            // We are dealing with an admin level setting
            if (settingLevel.equals(GeneralSettingLevel.ADMIN)) 
            {
              // Save the admin setting if there is no setting in the database or one has changed.
              if (!Id.isValid(currentSetting.getId()) ||
                  !StringUtil.isEqual(currentValue, inputSetting.getAttributeValue()))
              {
                // Example: stored value "a" and input "b" give a persist; an unsaved default is
                // always stored, and admin rows get no owner.
                currentSetting.setOwnerUserId(null);
                currentSetting.setAttributeValue(inputSetting.getAttributeValue());
                currentSetting.setCanUserChange(inputSetting.getCanUserChange());
                // admin settings have no context type
                currentSetting.setContextType(null);
                _generalSettingsDao.persist(currentSetting); 
              }

              // Update all settings for this attribute when users may not change it or the flag changed
              if ((!inputSetting.getCanUserChange()) || (currentCanUserChange != inputSetting.getCanUserChange()))
              {
                // Runs when the input locks the attribute or the lock flag changed, pushing the
                // new value and flag through the DAO's update-for-all call.
                currentSetting.setCanUserChange(inputSetting.getCanUserChange());
                currentSetting.setAttributeValue(inputSetting.getAttributeValue());
                _generalSettingsDao.updateValueAndCanUserChangeForAll(currentSetting, true);
              }
            }
            // Save for any non-admin levels
            else 
            {
              // save when nothing is stored yet, or the user may change the value and it differs
              if (!Id.isValid(currentSetting.getId()) ||
                  (currentCanUserChange &&
                   !StringUtil.isEqual(currentValue, inputSetting.getAttributeValue())))
              {
                // Saved when nothing is stored yet, or when the user may change the value and it
                // differs; the lock flag is never changed by a user save.
                currentSetting.setOwnerUserId(userId);
                currentSetting.setAttributeValue(inputSetting.getAttributeValue());
                currentSetting.setGeneralSettingLevel(settingLevel);
                currentSetting.setContextType(contextType);
                _generalSettingsDao.persist(currentSetting);
                
              }
            }
          }
        } 
        catch (Exception e) 
        {
          // Any failure, including a DAO error, is logged with the attribute, value, level and
          // owner before being wrapped.
          NautilusToolbox.logError("Failed save general setting for attribute name: "
                + inputSetting.getAttributeName() + ", attribute value: "
                + inputSetting.getAttributeValue() + ", setting level: "
                + inputSetting.getGeneralSettingLevel().name() + ", userId: "
                + inputSetting.getOwnerUserId(), e);
          
          // The loop stops at this throw, so the remaining defaults are not persisted either.
          throw new NotificationException(
              getLocalizedString(FAILED_TO_SAVE_ERROR), e);
        }
      }
      
      // Save any defaults not accounted for by the inputs
      if(!currentSettings.isEmpty())
      {
        // Example: a user with no rows who sends 1 of 5 attributes ends with 5 stored rows: the
        // sent value plus 4 copied from the admin values.
        for(NotificationGeneralSetting setting : currentSettings.values())
        {
          // only settings that are not stored yet
          if(!Id.isValid(setting.getId()))
          {
            // Leftover admin rows get no owner or context; user rows get the owner and context of
            // the request.
            if (settingLevel.equals(GeneralSettingLevel.ADMIN)) 
            {
              setting.setOwnerUserId(null);
              setting.setGeneralSettingLevel(settingLevel);
              // admin settings have no context type
              setting.setContextType(null);
              _generalSettingsDao.persist(setting); 
            }
            else 
            {
              setting.setOwnerUserId(userId);
              setting.setGeneralSettingLevel(settingLevel);
              setting.setContextType(contextType);
              _generalSettingsDao.persist(setting);
            }
          }
        }
      }
    }
  }
  
  /**
   * Translates from a mapped event type to the registered event type.
   * Event types without a mapping are returned unchanged.
   * 
   * @param sourceType
   * @param eventType
   * @return registered event type
   */
  public static String getRegisteredEventType(String sourceType, String eventType)
  {
    // Example: with the map for "S" = {"a"→"b"}, ("S","a") gives "b", while ("S","c") and any
    // source type without a map return the event type unchanged.
    String registeredEventType = eventType;
    // Read from the static map built when the class loads; the map is only read here.
    Map<String, String> eventTypeToRegisteredEventTypeMap = _sourceTypeToEventTypeTranslationMap.get(sourceType);
    if(eventTypeToRegisteredEventTypeMap != null && !eventTypeToRegisteredEventTypeMap.isEmpty() ) 
    {
      // A mapping to an empty string also falls back to the original event type below.
      registeredEventType = eventTypeToRegisteredEventTypeMap.get(eventType);
      if(StringUtil.isEmpty(registeredEventType))
      {
        registeredEventType = eventType;
      }
    }
    
    return registeredEventType;
  }
  
  /**
   * 
   * This util returns the course ids for which the user has overriden the admin method
   * settings.
   * 
   * @param userId
   * @return Set of course IDs
   */
  
  public static Set<Id> getCourseIdsWithCustomMethodSettings(Id userId)
  {
    // Returns whatever set the DAO builds for the user's course-specific method settings.
    return _methodSettingsDao.loadCourseIdsWithCustomSettings(userId); 
  }
  
}
