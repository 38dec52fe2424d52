/*
 * Shared behaviour for discoverable notification modules. Subclasses supply maps of message keys,
 * notification-type name keys and roles, and this class resolves them against the bundle named by
 * getResourceBundleForNautilusMessages into localized SimpleMessage and
 * DiscoverableModuleSettingEvent maps. getBaseSourceId derives a source id from the grade-related
 * ids on a notification. Static helpers wrap failures in NotificationException with text from the
 * fixed "nautilus" bundle, read the current user and check tool availability.
 */
package blackboard.platform.nautilus;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseDiscoverableModule implements DiscoverableModule
{
  /**
   * Keys in the "nautilus" bundle, read through getLocalizedString; checkToolAvailablity wraps its
   * failures in the add key's message.
   */
  protected final static String BASE_ADD_NOTIFICATION_ERROR_MSG_KEY = "nautilus.add.notification.generic.error";
  protected final static String BASE_UPDATE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.update.notification.generic.error";

  public abstract Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles();

  public abstract Map<String, Map<String, SimpleMessage>> getMessageKeysMap();

  public abstract Map<String, String> getNotificationTypeResourceMap();

  public abstract Map<String, SimpleMessage> getDigestMessageKeysMap();

  public BaseSourceId getBaseSourceId(SimpleNotificationItem notification)
  {
    BaseSourceId baseSourceId = null;
    Id parentId = null;
    Id sourceId = null;
    Id contentId = null;
    String sourceType = getSourceInfo().getType();

    // A null notification yields a null source id.
    if (notification != null)
    {
      // sourceId depends on notification type
      // for grade attempt notifications...
      if (notification.getAttemptId() != null && notification.getOutcomeDefinitionId() != null )
      {
        parentId = notification.getOutcomeDefinitionId();
        sourceId = notification.getAttemptId();
      }
      // for grade outcome notifications
      else if (notification.getOutcomeDefinitionId() != null &&
               notification.getContentId() != null)
      {
        sourceId = notification.getOutcomeDefinitionId();
        contentId = notification.getContentId();
      }

      // create source id if it can be derived from notification properties
      if (sourceId != null && sourceId.getIsSet())
      {
        baseSourceId = new BaseSourceId(parentId, sourceId, sourceType, contentId);
      }
    }
    return baseSourceId;
    
  }

  /**
   * Treats each template's subject and body as keys in the module's bundle. Method keys with a
   * null or empty event map are left out, while a key whose messages are all null still appears
   * with an empty map. The outer map is iterated without a null check, so getMessageKeysMap must
   * return a map.
   */
  public Map<String, Map<String, SimpleMessage>> getAllMessageMap()
  {
    Map<String, Map<String, SimpleMessage>> messageKeyMap = getMessageKeysMap();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());

    Map<String, Map<String, SimpleMessage>> localizedMessageMap = new HashMap<String, Map<String, SimpleMessage>>();

    for (String methodKey : messageKeyMap.keySet())
    {
      Map<String, SimpleMessage> eventMap = messageKeyMap.get(methodKey);
      if (eventMap != null && eventMap.size() > 0)
      {
        Map<String, SimpleMessage> localizedEventMap = new HashMap<String, SimpleMessage>();
        localizedMessageMap.put(methodKey, localizedEventMap);

        for (String eventType : eventMap.keySet())
        {
          SimpleMessage templateMessage = eventMap.get(eventType);
          if (templateMessage != null)
          {
            String localizedBody = bundle.getString(templateMessage.getBody());
            String localizedSubject = bundle.getString(templateMessage.getSubject());
            SimpleMessage localizedMessage = new SimpleMessage(localizedSubject, localizedBody);

            localizedEventMap.put(eventType, localizedMessage);
          }
        }
      }
    }
    return localizedMessageMap;
  }
  
  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return null;
  }

  /**
   * Same localization for one flat map; a null or empty digest map gives an empty result.
   */
  public Map<String, SimpleMessage> getAllDigestMessageMap()
  {
    Map<String, SimpleMessage> eventMap = getDigestMessageKeysMap();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());
    Map<String, SimpleMessage> localizedMessageMap = new HashMap<String, SimpleMessage>();

    if (eventMap != null && eventMap.size() > 0)
    {
      for (String eventType : eventMap.keySet())
      {
        SimpleMessage templateMessage = eventMap.get(eventType);
        if (templateMessage != null)
        {
          String localizedBody = bundle.getString(templateMessage.getBody());
          String localizedSubject = bundle.getString(templateMessage.getSubject());
          SimpleMessage localizedMessage = new SimpleMessage(localizedSubject, localizedBody);

          localizedMessageMap.put(eventType, localizedMessage);
        }
      }
    }
    return localizedMessageMap;
  }

  public Object handleUpdateAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action)
  {
    return null;
  }

  /**
   * Makes one settings event per event type with a non-empty name key. The bundle and parent tool
   * are fetched only when name keys exist. A type missing from the roles map gets null roles, and
   * the roles map must be non-null once any name key is present.
   */
  @Override
  public Map<String, DiscoverableModuleSettingEvent> getNotificationTypeMap()
  {
    Map<String, String> nameKeyMap = getNotificationTypeResourceMap();
    Map<String, Set<CourseMembership.Role>> applicableRolesMap = getNotificationSettingsRoles();

    Map<String, DiscoverableModuleSettingEvent> localizedNotificationTypeMap = new HashMap<String, DiscoverableModuleSettingEvent>();

    if (nameKeyMap != null && nameKeyMap.size() > 0)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(getResourceBundleForNautilusMessages());
      CourseNavigationApplicationType parentTool = getParentTool();

      for (String eventType : nameKeyMap.keySet())
      {
        String nameKey = nameKeyMap.get(eventType);
        if (StringUtil.notEmpty(nameKey))
        {

          String localizedName = bundle.getString(nameKey);
          DiscoverableModuleSettingEvent event = new DiscoverableModuleSettingEvent(localizedName, parentTool, applicableRolesMap.get(eventType));
          localizedNotificationTypeMap.put(eventType, event);
        }
      }
    }
    return localizedNotificationTypeMap;
  }

  public boolean isOutcomeDefinitionCategory(String categoryName)
  {
    return false;
  }
  
  /**
   * Get module's and settings page's notification messages from nautilus resource bundle 
   * @param msgKey
   * @return message
   */
  protected static String getLocalizedString(String msgKey)
  {
    return BundleManagerFactory.getInstance().getBundle("nautilus").getString(msgKey);
  }

  /**
   * Always throws: a NotificationException passes through unchanged, anything else is wrapped with
   * the localized messageKey text and kept as the cause.
   */
  protected static void handleError(Exception e, String messageKey) throws NotificationException
  {
    if (e instanceof NotificationException)
    {
      throw (NotificationException) e;
    }
    else
    {
      // wrap any other exception in a NotificationException
      throw new NotificationException(getLocalizedString(messageKey), e);
    }

  }

  /**
   * Get current user from context object generated from current request
   * @return user id
   */
  protected static Id getOwnerId()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    Id userId = ctx.getUserId();
    return userId;
  }


  /**
   * Returns false at once for system-level courses; otherwise NavigationApplicationUtil decides
   * from the course's id and service level.
   */
  protected static boolean checkToolAvailablity(CourseNavigationApplicationType appType, Id courseId)
  {
    try
    {
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      if (course.getServiceLevelType() == Course.ServiceLevel.SYSTEM)
        return false;
      return NavigationApplicationUtil.loadIsCourseToolAndSysAppEnabled(appType, course.getId(), course.getServiceLevelType());
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error in checking content tool availablity", e);
      throw new NotificationException(getLocalizedString(BASE_ADD_NOTIFICATION_ERROR_MSG_KEY), e);
    }
  }

}
