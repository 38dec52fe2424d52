package blackboard.platform.nautilus;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.NotificationActors;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DiscoverableModule
{
  /**
   * A simple way to collect the name of body-specific dues
   * into strings that can be directly localized.
   */
  public static final String OVERDUE_EVENT = "OVERDUE";
  /**
   * Event code strings meant to serve directly as keys for localized text.
   */
  public static final String DUE_EVENT = "DUE";
  
  /**
   * This string separates a sourceType from an eventType in the Notification Settings
   * code, this code is also used in the notification code for the same things.
   */
  public static final String SETTINGS_SOURCETYPE_EVENTTYPE_SEPARATOR = "__";

  /**
   * 
   * @return source info
   */
  public NautilusSource getSourceInfo();
  
  /**
   * 
   * @param item
   * @return recipients
   */
  public NotificationItemComposite getRecipients(NotificationItem item);
  
  /**
   * Returns true if the module has a recognized outcome definition category.
   * @param category
   * @return true if it is supported otherwise false.
   */
  public boolean isOutcomeDefinitionCategory(String category);
  
  /**
   * Tells the NotificationService to update an existing notification.
   * @param newInfo
   * @param oldInfo
   */
  public void updateNotification(SimpleNotificationItem newInfo, SimpleNotificationItem oldInfo);
  
  /**
   * Returns the map of messages that have been registered to use the simple templating system.
   * 
   * @return map of static message body. (event code) -> {active (true/false)} -> (subject), (body)
   */
  public Map<String, Map<String, SimpleMessage>> getAllMessageMap();
  
  /**
   * Returns the digests that the particular Nautilus source has registered for us in the simple templating system.
   * 
   * @return map of digest body. (notification source code) -> (subject/body markup)
   */
  public Map<String, SimpleMessage> getAllDigestMessageMap();
  
  /**
   * Returns the appropriate type of DiscoverableId for use with the individual tool's 
   * DiscoverableItem/Description system.
   * 
   * @param item
   * @return appopriate BaseSourceId for the class of module.
   */
  public BaseSourceId getBaseSourceId(SimpleNotificationItem item);
  
  /**
   * Returns the fully-qualified path and class name of the resourcebundle used by this 
   * particular Nautilus src.
   * 
   * @return the key for the message (to be used with SmartText and StringKeys)
   */
  public String getResourceBundleForNautilusMessages();
  
  /**
   * Re-sends a notification as new with the given senders and receivers.
   * 
   * @param item
   * @param senders
   * @param receivers
   */
  public void resendNewNotification(SimpleNotificationItem item, NotificationActors senders, NotificationActors receivers);
  
  /**
   * Returns the events of this Nautilus source.
   * 
   * @return the staging events
   */
  public List<NautilusEvent> getEvents();
  
  /**
   * 
   * @param eventInfo
   * @param notificationType 
   * @param eventType 
   * @return the key for the message (to be used with SmartText and StringKeys)
   */
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type notificationType, String eventType);
  
  /**
   * 
   * @param sourceId
   * @param user
   * @param actionType
   * @return the key for the message (to be used with SmartText and StringKeys)
   */
  public String handleActorAction(SourceId sourceId, Id user, String actionType);
  
  /**
   * Tells a module to generate a set of notifications for discovery. This might be called either when 
   * a new notification provider is introduced (startup type = VIRGIN) or if a the data source may have
   * changed at some point while the course was submerged beneath Nautilus (startup type = MID-STREAM).
   *   
   * @param courseId
   * @param startupType 
   * @param eventTypes
   * @return discoverable items
   */
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType, 
      Set<String> eventTypes);
  
  /**
   * Allows a module to handle its own updates.
   * 
   * @param eventInfo
   * @param notificationType 
   * @param eventType 
   * @return an object that represents the action that was taken for the given source.
   */
  public Object handleUpdateAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type notificationType, String eventType);
  
  /**
   * Returns a Map of the String-based Nautilus event codes which the tool uses and which notification settings can
   * be controlled for mapped to localizable name and applicable tools.
   * 
   * @return a Map of the String-based Nautilus event codes
   */
  public Map<String, DiscoverableModuleSettingEvent> getNotificationTypeMap();
  
  /**
   * @return the CourseNavigationApplicationType under which the module operates
   */
  public CourseNavigationApplicationType getParentTool();
  
  /**
   * Returns a Map of Nautilus event codes that are used by the tool mapped to Nautilus event codes used
   * by the administrative settings code.
   * 
   * @return a Map of String-based Nautilus event codes to map between those stored in the registration and
   * those in the settings/master list.
   */
  public Map<String, String> getEventTypeToSettingsEventTypeMap();
  
  /**
   * Types of Startup events that can be generated.
   */
  public enum StartupType
  {
    /**
     * VIRGIN is for a newly added provider; MIDSTREAM is for a course whose data may have changed
     * since notifications were last generated.
     */
    VIRGIN, MIDSTREAM;
  }

  /**
   * Builds the link for a source. desiredCourseId may differ from the course that owns the
   * notification.
   */
  public String getSourceUrl(SourceId sourceId, Id courseId, Id desiredCourseId) throws NotificationException;
}
