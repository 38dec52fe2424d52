/*
 * Posts, refreshes and removes course-availability notifications, and describes them to the
 * notification framework. courseAvailabilityUpdated is the entry point. It builds a
 * SchedulableItem keyed by the course id and the CR / CR_AVAIL pair, then adds, updates or removes
 * it based on the old and new availability and on title or date changes. An add caused by an
 * availability change also starts a blitz through initiateBlitzNotification; an add for a newly
 * created course (oldCourse null) does not. The getters return static maps filled once in the
 * static initializer and a lazily built event list, all keyed by CR_AVAIL and shared by every
 * instance.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

public class NautilusCourseAvailableModule extends BaseDiscoverableModule implements DiscoverableModule, CourseAvailableEventHandler {

  public static final String COURSE_AVAILABLE_SOURCE_TYPE = "CR";
  public static final String BUNDLE_NAME = "course";
  /**
   * Ties source type "CR" to the "module.name" label key in the "course" bundle that
   * getResourceBundleForNautilusMessages names.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(COURSE_AVAILABLE_SOURCE_TYPE, "module.name", null);
  
  // event keys
  public static final String COURSE_AVAILABLE_EVENT = "CR_AVAIL";
  
  /**
   * Built on the first getEvents call and then shared by every instance, since the field
   * is static.
   */
  private static ArrayList<NautilusEvent> _events = null;
  private static final NautilusAction VIEW_COURSE_ACTION = new NautilusAction("VA", "action.viewCourse", NautilusAction.ActionKind.NAVIGATE);
  
  /**
   * Outer key is a distributor name (only "emailDistributor" is filled); inner key is the event
   * key; each value holds the subject and body resource keys for that event.
   */
  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  private static final Map<String, SimpleMessage> _digestMessageMap = new HashMap<String, SimpleMessage>();
  private static final Map<String, String> _notificationTypeResourceMap = new HashMap<String, String>();
  /**
   * Lists, per event key, the course roles offered settings for the event; CR_AVAIL gets both the
   * instructor and the student roles.
   */
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
  static {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    emailMessageMap.put(COURSE_AVAILABLE_EVENT, new SimpleMessage("email.course.available.default.subject", "email.course.available.default.body"));
    _messageMap.put("emailDistributor", emailMessageMap);
    _digestMessageMap.put(COURSE_AVAILABLE_EVENT, new SimpleMessage("digest.email.subject", "digest.email.course.available.default.body"));
    _notificationTypeResourceMap.put(COURSE_AVAILABLE_EVENT, "event." + COURSE_AVAILABLE_EVENT);
    _notificationSettingsRoles.put(COURSE_AVAILABLE_EVENT, NautilusUtils.getInstructorAndStudentRoles());
  }

  /**
   * The first call fills _events through loadEvents; every later call returns that same list
   * object.
   */
  @Override
  public List<NautilusEvent> getEvents() {
    if (_events == null) {
        _events = loadEvents();
    }
    return _events;
  }

  @Override
  public Map<String, Map<String, SimpleMessage>> getMessageKeysMap() {
    return _messageMap;
  }

  @Override
  public Map<String, SimpleMessage> getDigestMessageKeysMap() {
    return _digestMessageMap;
  }

  @Override
  public Map<String, String> getNotificationTypeResourceMap() {
    return _notificationTypeResourceMap;
  }

  @Override
  public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles() {
    return _notificationSettingsRoles;
  }
  
  @Override
  public CourseNavigationApplicationType getParentTool() {
      return null;
  }
  
  /**
   * The URL depends only on courseId; sourceId appears only in the error text. Any failure is
   * logged and rethrown wrapped in NotificationException.
   */
  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException {
      try {
          // source is the course, just return the url for the course.
          return NautilusUtils.getCourseHomeUrl(courseId);
          
      } catch (Exception e) {
          NautilusToolbox.logError("Error getting source url for content notification: " + sourceId, e);
          throw new NotificationException("Error getting source url for content notification: " + sourceId, e);
          
      }
  }
  
  /**
   * Uses the same actor pair, in the same order, that addNotification and updateNotification pass
   * when scheduling the item.
   */
  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification) {
      return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors, DiscoverableItem.defaultLearners,
                                           DiscoverableItem.RecipientDeletionPolicy.NONE);
  }

  @Override
  public String getResourceBundleForNautilusMessages() {
      return NautilusCourseAvailableModule.BUNDLE_NAME;
  }

  @Override
  public NautilusSource getSourceInfo() {
    return sourceInfo;
  }

  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException {
      return null;
  }

  /**
   * Returns an empty string for the view-course action key and null for any other key; action must
   * not be null because equals is called on it.
   */
  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action) {
      String targetUrl = null;
      if (action.equals(VIEW_COURSE_ACTION.getActionKey())) {
          targetUrl = "";
      }
      return targetUrl;
  }

  @Override
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem) {
      // Do nothing
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers) {
      // Do Nothing
  }

  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
                                                                         Set<String> excludeIds) {
      // Do Nothing
      return null;
  }

  /**
   * Exceptions are logged and never rethrown, so a failed add, update or remove leaves the caller
   * unaware. Example: old unavailable and new available with an unchanged title adds the item and
   * blitzes. Both available with a new title only updates. Old unavailable and new available with
   * a new title does both, add first.
   */
  @Override
  public void courseAvailabilityUpdated(Course newCourse, Course oldCourse) {
      
      // Set only on the paths that call addNotification, where it feeds the blitz; the host comes
      // from the current context for edits and from the bbconfig property for a new course.
      String hostName = null;

      Id sourcePk1 = newCourse.getId();
      // The remove, update and add paths all use this one id, so removeItem and the update address
      // the item an earlier add created.
      SourceId sourceId = new SourceId(null, sourcePk1, COURSE_AVAILABLE_SOURCE_TYPE, COURSE_AVAILABLE_EVENT);
      
      try {
          InternalDiscoveryManager discoveryManager = InternalDiscoveryManagerFactory.getInstance();
          // The item is built before the availability check, so it is also built on the remove
          // path, where it goes unused.
          SchedulableItem notification = new SchedulableItem(sourceId);
          notification.setTitle(newCourse.getTitle());
          notification.setCourseId(newCourse.getId());
          notification.setOriginatorUserId(this.getOwnerId());
          notification.setCanReplace(false);
          notification.setImportant(true);
          notification.setStartDate(newCourse.getStartDate());
          notification.setEndDate(newCourse.getEndDate());
          
          if (newCourse.getIsAvailable()) {
              if (oldCourse != null) {
                  hostName = ContextManagerFactory.getInstance().getContext().getHostName();
                  if (newNotificationRequired(newCourse,oldCourse)) {
                      // Add the notification
                      addNotification(discoveryManager, notification, sourcePk1, hostName, false);
                  }
                  if (updateNotificationRequired(newCourse, oldCourse)) {
                      // Refresh the notification (update must not initiate a blitz!!!)
                      updateNotification(discoveryManager, notification);
                  }
              } else {
                  // New course has been created and enabled - add the notification without a blitz
                  hostName = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.webserver.fullhostname");
                  addNotification(discoveryManager, notification, sourcePk1, hostName, true);
              }
          } else {
              // Runs whenever the new course is unavailable, whether or not oldCourse is null.
              discoveryManager.removeItem(sourceId);
          }
      } catch (Exception e) {
          String errorMsg = null;
          // KeyNotFoundException gets its own message, so the log shows that an expected existing
          // notification was missing rather than reporting a generic add or update failure.
          if (e instanceof KeyNotFoundException) {
              errorMsg = "Error in updating course notification due to failure to finding the expected existing notification";
          } else {
              errorMsg = "Error in adding/updating notification for course availability event";
          }
          // Both course objects go into the log through their toString, so a null oldCourse shows
          // up as "null".
          StringBuilder message = new StringBuilder();
          message.append(errorMsg + ": [");
          message.append("newCourse: " + newCourse);
          message.append("; oldCourse: " + oldCourse);
          message.append("]");
          NautilusToolbox.logError(message.toString(), e);
      }
      
  }

  /**
   * True only when the course switches from unavailable to available: new true and old false gives
   * true, but new true and old true gives false. The caller has already checked the new flag, so
   * in practice only the old flag decides.
   */
  private static boolean newNotificationRequired(Course newCourse, Course oldCourse) {
      boolean newCourseAvailable = newCourse.getIsAvailable();
      boolean oldCourseAvailable = oldCourse.getIsAvailable();      
      return (newCourseAvailable && (newCourseAvailable != oldCourseAvailable));
  }
  
  /**
   * Dates are compared with commons-lang ObjectUtils.equals, which is null-safe, so two null start
   * dates count as unchanged while a null and a set date count as a change.
   */
  private static boolean updateNotificationRequired(Course newCourse, Course oldCourse) {
      return (!StringUtil.isEqual(newCourse.getTitle(), oldCourse.getTitle()) ||
              !ObjectUtils.equals(newCourse.getStartDate(), oldCourse.getStartDate()) ||
              !ObjectUtils.equals(newCourse.getEndDate(), oldCourse.getEndDate()));
  }
  
  /**
   * Schedules before starting the blitz, so an exception from scheduling means no blitz is
   * started.
   */
  private static void addNotification(DiscoveryManager discoveryManager, SchedulableItem notification, Id courseId, String hostName, boolean newCourseCreated) throws Exception {
      discoveryManager.addScheduledNotification(notification, DiscoverableItem.defaultInstructors,
                       DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
      
      // Do a blitz unless the course was just created
      if (!newCourseCreated) {
          initiateBlitzNotification(courseId, hostName);
      }
  }  

  /**
   * Passes the same actor pair as the add path, so updating does not change who the item is
   * addressed between.
   */
  private static void updateNotification(DiscoveryManager discoveryManager, SchedulableItem notification) throws Exception {
      discoveryManager.updateScheduledNotification(notification, DiscoverableItem.defaultInstructors,
                                                   DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
  }
  
  /**
   * The source name is the localized text of "event.CR_AVAIL", the same key
   * _notificationTypeResourceMap uses. The course id is passed in external string form, and user
   * settings are checked before anything is sent.
   */
  private static void initiateBlitzNotification(Id courseId, String hostName) throws Exception {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(NautilusCourseAvailableModule.BUNDLE_NAME);
      String sourceName = bundle.getString("event.CR_AVAIL");
      NautilusBlitzConfig blitzConfig = new NautilusBlitzConfig(courseId.toExternalString(), InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT.getName(),
          hostName, sourceName, false);
      blitzConfig.setCheckUserSettings(true);
      InternalDiscoveryManagerFactory.getInstance().initiateNotificationBlitz(blitzConfig);
  }
  
  /**
   * Builds a single event in which VIEW_COURSE_ACTION is the default action and the only entry in
   * both action arrays.
   */
  private static ArrayList<NautilusEvent> loadEvents() {
      ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
      // Messages come from getMessageKeysMap by the same event key used when posting.
      events.add(new NautilusEvent(NautilusCourseAvailableModule.COURSE_AVAILABLE_EVENT,
              "event.CR_AVAIL",
              VIEW_COURSE_ACTION,
              new NautilusAction[] { VIEW_COURSE_ACTION },
              new NautilusAction[] { VIEW_COURSE_ACTION },
              null));
      
      return events;
  }

}
