/*
 * Posts a per-course storage soft-limit notice to instructors and describes it to the notification
 * framework. The static addNotification is the entry point: it drops any notice already stored
 * under the course's QU / QU_AVAIL source id, then schedules a new one. The new notice is titled
 * with localized size text and sent as the user named "administrator". The getters return static
 * maps filled once in the static initializer and a lazily built single-event list, all keyed by
 * QU_AVAIL, with only instructor roles offered settings. The view action of the notice leads to
 * the course home page.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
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
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NautilusQuotaNotifyModule extends BaseDiscoverableModule implements DiscoverableModule {

  public static final String QUOTA_NOTIFY_SOURCE_TYPE = "QU";
  public static final String BUNDLE_NAME = "course";
  /**
   * Ties source type "QU" to the "module.name" label key in the "course" bundle.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(QUOTA_NOTIFY_SOURCE_TYPE, "module.name", null);
  
  // event keys
  public static final String QUOTA_NOTIFY_EVENT = "QU_AVAIL";
  
  private static ArrayList<NautilusEvent> _events = null;
  private static final NautilusAction VIEW_QUOTA_ACTION = new NautilusAction("QU", "action.viewQuota", NautilusAction.ActionKind.NAVIGATE);
  
  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  private static final Map<String, SimpleMessage> _digestMessageMap = new HashMap<String, SimpleMessage>();
  private static final Map<String, String> _notificationTypeResourceMap = new HashMap<String, String>();
  /**
   * QU_AVAIL is mapped to instructor roles only, so students are not offered settings for this
   * event.
   */
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
  static {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    emailMessageMap.put(QUOTA_NOTIFY_EVENT, new SimpleMessage("email.soft.limit.default.subject", "email.soft.limit.default.body"));
    _messageMap.put("emailDistributor", emailMessageMap);
    _digestMessageMap.put(QUOTA_NOTIFY_EVENT, new SimpleMessage("digest.email.subject", "digest.email.soft.limit.default.body"));
    _notificationTypeResourceMap.put(QUOTA_NOTIFY_EVENT, "event." + QUOTA_NOTIFY_EVENT);
    _notificationSettingsRoles.put(QUOTA_NOTIFY_EVENT, NautilusUtils.getInstructorRoles());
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
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType, Set<String> excludeIds) {
      return null;
  }
  
  @Override
  public CourseNavigationApplicationType getParentTool() {
      return null;
  }
  
  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification) {
      // defaultInstructors fills both actor slots here.
      return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors, DiscoverableItem.defaultInstructors,
          DiscoverableItem.RecipientDeletionPolicy.NONE);
  }
  
  @Override
  public String getResourceBundleForNautilusMessages() {
      return NautilusQuotaNotifyModule.BUNDLE_NAME;
  }

  @Override
  public NautilusSource getSourceInfo() {
    return sourceInfo;
  }

  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException {
      try {
          return NautilusUtils.getCourseHomeUrl(courseId);
          
      } catch (Exception e) {
          String errorMsg = "Error getting source url for course content notification: " + sourceId;
          NautilusToolbox.logError(errorMsg, e);
          throw new NotificationException(errorMsg, e);
          
      }
  }
  
  @Override
  public String handleActorAction(SourceId sourceId, Id actorUserId, String action) {
	return null;
  }

  /**
   * Only VIEW_QUOTA_ACTION resolves, to the home URL of the event's course; any other key gives
   * null. A failure to build that URL is logged and rethrown as NotificationException.
   */
  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action) {
      String targetUrl = null;
      if (action.equals(VIEW_QUOTA_ACTION.getActionKey())) {
          try {
              targetUrl = NautilusUtils.getCourseHomeUrl(eventInfo.getCourseId());
              
          } catch (Exception e) {
              String errorMsg = "Error getting source url for course content notification: " + eventInfo.getCourseId();
              NautilusToolbox.logError(errorMsg, e);
              throw new NotificationException(errorMsg, e);
          }
      }
      return targetUrl;
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers) {
      // Do nothing
  }

  @Override
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem) {
      // Do nothing
  }
  
  /**
   * Exceptions propagate to the caller. diskSize and quotaLimit are used only as the two arguments
   * of the title text, so their formatting is up to the caller. Example: "120 MB" and "100 MB"
   * fill the two placeholders of "email.soft.limit.default.body.size.text".
   */
  public static void addNotification(Course course, String diskSize, String quotaLimit) throws Exception {
      Id courseId = course.getId();
      SourceId sourceId = new SourceId(null, courseId, QUOTA_NOTIFY_SOURCE_TYPE, QUOTA_NOTIFY_EVENT);
      
      // Removing before adding keeps at most one notice under this course's source id; with
      // setCanReplace(false) the new item is not set up to replace the old one.
      InternalDiscoveryManager discoveryManager = InternalDiscoveryManagerFactory.getInstance();

      // remove the old notification for the same course, in case there is.
      DiscoverableItem item = discoveryManager.getNotification(sourceId);
      if (item != null) {
          discoveryManager.removeItem(sourceId);
      }

      // The title is localized when the notice is created, so it stays in the language of that
      // moment.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(NautilusQuotaNotifyModule.BUNDLE_NAME);
      String title = bundle.getString("email.soft.limit.default.body.size.text", diskSize, quotaLimit); 
      SchedulableItem notification = new SchedulableItem(sourceId);
      notification.setTitle(title);
      notification.setCourseId(course.getId());
      notification.setOriginatorUserId(getOwnerId());
      notification.setCanReplace(false);
      // Marked not important, whereas the course-available notice is marked important.
      notification.setImportant(false);
      notification.setStartDate(course.getStartDate());
      notification.setEndDate(course.getEndDate());
          
      // If the "administrator" lookup throws, nothing is scheduled, and any earlier notice has
      // already been removed.
      Id adminId = UserDbLoader.Default.getInstance().loadByUserName("administrator").getId();
      NotificationActors sender = NotificationActors.createUser(adminId, NotificationItemRecipient.Status.NEUTER);
      discoveryManager.addScheduledNotification(notification, sender, DiscoverableItem.defaultInstructors,
          DiscoverableItem.RecipientDeletionPolicy.NONE);
  }
  
  /**
   * Builds a single event in which VIEW_QUOTA_ACTION is the default action and the only entry in
   * both action arrays.
   */
  private static ArrayList<NautilusEvent> loadEvents() {
      ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
      
      events.add(new NautilusEvent(NautilusQuotaNotifyModule.QUOTA_NOTIFY_EVENT,
              "event.QU_AVAIL",
              VIEW_QUOTA_ACTION,
              new NautilusAction[] { VIEW_QUOTA_ACTION },
              new NautilusAction[] { VIEW_QUOTA_ACTION },
              null));
      
      return events;
  }
}
