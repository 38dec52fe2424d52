/*
 * Turns course content changes into scheduled notifications for the single CO_AVAIL event, and
 * answers the notification framework's questions about that event. contentUpdated and
 * contentRemoved key every notification by a SourceId built from the content id, the CO source
 * type and CO_AVAIL, so adding, updating and removing all address the same record.
 * generateStartupNotifications builds the same kind of item in bulk for a course's existing
 * content and skips content already present. The message, digest, resource and role maps are built
 * once in the static block and shared by every instance. The event list is built lazily on the
 * first getEvents call.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursecontent.impl.NautilusMessages;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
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
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Nautilus module for discoverable events concerning course content.
 *  <p>
 *  Current event types: <ul>
 *  <li>CO_AVAIL // Content item is available in the course.</ul>
 **/
public class NautilusContentModule extends BaseDiscoverableModule implements NautilusMessages, DiscoverableModule, ContentEventHandler
{
    public static final String CONTENT_SOURCE_TYPE = "CO";
    public static final String BUNDLE_NAME = "content";
    public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.CONTENT_AREA;

    private static final NautilusSource sourceInfo = new NautilusSource(CONTENT_SOURCE_TYPE, "module.name", PARENT_TOOL);

    // Event types
    private static final String CONTENT_AVAILABLE_EVENT = "CO_AVAIL"; // When a new item becomes available.
    /**
     * The single action for this module; handleNotificationAction compares incoming action strings
     * against its key, and initEvents lists it as the default and only action of the event.
     */
    private static final NautilusAction VIEW_CONTENT_ACTION = new NautilusAction("VA", "action.viewContent", NautilusAction.ActionKind.NAVIGATE);

    /**
     * Volatile so that a list assigned by initEvents on one thread is seen fully built by
     * getEvents on another.
     */
    private static volatile ArrayList<NautilusEvent> _events = null;
    public static Map<String, Map<String,SimpleMessage>> _messageMap = null;
    private static Set<String> _contentHandlers = null;
    private static Map<String, SimpleMessage> _digestMessageMap = null;
    private static Map<String,String> _notificationTypeResourceMap = null;
    private static Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = null;



    static {
        // Email subject and body resource keys, grouped by distributor name and then by event
        // type; only the email distributor and the CO_AVAIL event are filled in.
        _messageMap = new HashMap<String, Map<String,SimpleMessage>>();
        Map<String,SimpleMessage> emailMessageMap = new HashMap<String,SimpleMessage>();
        SimpleMessage availMessage = new SimpleMessage("email.content.added.default.subject","email.content.added.default.body");
        emailMessageMap.put(CONTENT_AVAILABLE_EVENT, availMessage);
        _messageMap.put("emailDistributor",emailMessageMap);

        // Only content with these four handler types is loaded when startup notifications are
        // generated.
        _contentHandlers = new HashSet<String>();
        _contentHandlers.add(ContentHandlerInfo.Item.getHandle());
        _contentHandlers.add(ContentHandlerInfo.ExternalLink.getHandle());
        _contentHandlers.add(ContentHandlerInfo.Syllabus.getHandle());
        _contentHandlers.add(ContentHandlerInfo.LearningUnit.getHandle());

        _digestMessageMap = new HashMap<String, SimpleMessage>();
        SimpleMessage digestMessage = new SimpleMessage("digest.email.subject", "digest.email.content.added.default.body");
        _digestMessageMap.put(CONTENT_AVAILABLE_EVENT, digestMessage);

        _notificationTypeResourceMap = new HashMap<String,String>();
        _notificationTypeResourceMap.put(CONTENT_AVAILABLE_EVENT,"event."+CONTENT_AVAILABLE_EVENT);

        // Both instructors and students may see notification settings for CO_AVAIL.
        _notificationSettingsRoles = new HashMap<String,Set<CourseMembership.Role>>();
        _notificationSettingsRoles.put(CONTENT_AVAILABLE_EVENT,NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    }

    /**
     * Adds, updates or removes the scheduled notification for one content item, depending on
     * whether the item is available and whether a notification already exists. Failures are logged
     * here and never reach the caller.
     */
    public void contentUpdated(Content content) {
        Id contentId = content.getId();

        // Built the same way in contentRemoved and generateStartupNotifications, so all three
        // refer to the same notification.
        SourceId sourceId = new SourceId(null, contentId, CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT);

        try {
            // Make sure that the content tool is available in the course.
            if (! checkToolAvailablity(PARENT_TOOL, content.getCourseId())) {
                // Returning here leaves any existing notification in place, including one for
                // content that has just been made unavailable.
                return;
            }

            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

            SchedulableItem item = new SchedulableItem(sourceId);
            item.setTitle(content.getTitle());
            item.setOriginatorUserId(getOwnerId());
            item.setCourseId(content.getCourseId());
            item.setContentId(content.getId());
            item.setStartDate(content.getStartDate());
            item.setEndDate(content.getEndDate());
            item.setContentId(content.getId());

            // Start and end dates travel with the item, so scheduling honours the content's date
            // window; only the availability flag chooses between adding, updating and removing.
            if (content.getIsAvailable()) {
                // A null result means no notification has been scheduled for this content yet,
                // which selects add instead of update.
                SchedulableItem oldNotification = discoveryManager.getScheduledNotification(sourceId);

                if (oldNotification == null) {
                    // New content added to course.
                    discoveryManager.addScheduledNotification(item, DiscoverableItem.defaultInstructors,
                            DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
                }
                else {
                    // Content has been made available but the notification already exists.
                    discoveryManager.updateScheduledNotification(item, DiscoverableItem.defaultInstructors, DiscoverableItem.defaultLearners,
                            DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
                }
            }
            else {
                // Content that is no longer available. Delete the scheduled notification item for the content item.
                discoveryManager.removeItem(sourceId);
            }
        }
        catch (Exception e) {
            // Every exception is caught, so a failure here never stops the content update itself;
            // the message only tells a missing notification apart from other errors.
            String errorMsg = null;

            if (e instanceof KeyNotFoundException) {
                errorMsg = "Error in updating content due to failure to find notification for content";
            }
            else {
                errorMsg = "Error in adding/updating notification for added/updated content";
            }

            StringBuffer message = new StringBuffer();
            message.append(errorMsg + ": [");
            message.append("content: " + content);
            message.append("]");

            NautilusToolbox.logError(message.toString(), e);
        }
    }

    /**
     * Removes the notification without checking whether the content tool is available, so deleted
     * content loses its notification even when the tool is off.
     */
    public void contentRemoved(Content content) {
        Id contentId = content.getId();

        SourceId sourceId = new SourceId(null, contentId, CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT);

        try {
            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
            discoveryManager.removeItem(sourceId);
        }
        catch (Exception e) {
            StringBuffer message = new StringBuffer();

            message.append("Error removing notifications for deleted content item: [");
            message.append("content: " + content);
            message.append("]");

            NautilusToolbox.logError(message.toString(), e);
        }
    }


    /**
     * The user id is ignored; every viewer gets the same frameset-wrapped view URL built by
     * getContentUrl.
     */
    public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException {
        return getContentUrl(sourceId.getContentId(), /* course id*/ courseId, true /* frameset */);
    }

    public CourseNavigationApplicationType getParentTool() {
        return PARENT_TOOL;
    }

    /**
     * Uses the same default instructor senders, learner receivers and NONE deletion policy as
     * contentUpdated.
     */
    public NotificationItemComposite getRecipients(NotificationItem notification) {
        return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors,
                DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
    }

    public NautilusSource getSourceInfo() {
        return sourceInfo;
    }

    /**
     * Concurrent first calls may each run initEvents; each list is complete before it is
     * published, and the last assignment is the one kept.
     */
    public List<NautilusEvent> getEvents() {
        if (_events == null) {
            initEvents();
        }

        return _events;
    }

    public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException {
        return null;  // No actor actions for this module.
    }

    /**
     * Only the view action key yields a URL and any other key gives null; action must not be null
     * because equals is called on it. Unlike getSourceUrl, this URL is not wrapped in the
     * frameset.
     */
    public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action) {
        String url = null;

        if (action.equals(VIEW_CONTENT_ACTION.getActionKey())) {
            // View the content in individual view mode.
            url = "/webapps/blackboard/execute/displayIndividualContent?mode=view&content_id="
                    + eventInfo.getCourseContentId().toExternalString() + "&course_id=" + eventInfo.getCourseId().toExternalString();
        }

        return url;
    }

    /**
     * Returns null when the tool is unavailable in the course, when the course has no matching
     * content, or when loading the content fails; otherwise returns one registration per content
     * item that has no notification yet.
     */
    public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId,
            DiscoverableModule.StartupType startupType, Set<String> existingNotifications) 
    {
        // Recipients are added to the items for every startup type except VIRGIN.
        boolean addRecipientsForAvailable = startupType != DiscoverableModule.StartupType.VIRGIN;
        List<NotificationRegistrationInfo> notifications = null;
        // A null or unset course id is rejected before any lookup.
        if ((courseId == null) || (!courseId.getIsSet())) {
            throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in NautilusContentModule");
        }
        try {
            if (!checkToolAvailablity(PARENT_TOOL, courseId)) {
                return null;
            }

            CourseContentManager courseContentManager = CourseContentManagerFactory.getInstance();

            // The load is limited to the handler types in _contentHandlers and returns content
            // keyed by id.
            Map<Id,Content> contentMap = courseContentManager.getCourseContent(courseId, _contentHandlers, true, false);

            // See which content we need to add notifications for.
            if ((contentMap != null) && (contentMap.size() > 0)) {
                notifications = new ArrayList<NotificationRegistrationInfo>();

                for (Id id : contentMap.keySet()) {
                    // existingNotifications holds ids in the BaseSourceId.getIdAndDataType form,
                    // so each content id is turned into that form before the lookup.
                    if (existingNotifications.contains(BaseSourceId.getIdAndDataType(id))) {
                        continue;  // Skip content for which a notification exists.
                    }
                    Content content = contentMap.get(id);
                    SourceId sourceId = new SourceId(null, content.getId(), CONTENT_SOURCE_TYPE, CONTENT_AVAILABLE_EVENT);
                    SchedulableItem item = new SchedulableItem(sourceId);
                    item.setTitle(content.getTitle());
                    item.setOriginatorUserId(getOwnerId());
                    item.setCourseId(content.getCourseId());
                    item.setContentId(content.getId());
                    item.setStartDate(content.getStartDate());
                    item.setEndDate(content.getEndDate());
                    item.setContentId(content.getId());
                    // Carries the startup-type decision made above into each item.
                    item.setAddActors(addRecipientsForAvailable);

                    NotificationActors senders = DiscoverableItem.defaultInstructors;
                    NotificationActors receivers = DiscoverableItem.defaultLearners;
                    NotificationRegistrationInfo availableNotification =
                        new NotificationRegistrationInfo(item, senders, receivers);
                    notifications.add(availableNotification);
                }
            }
        }
        catch (PersistenceException pe) {
            NautilusToolbox.logError("Error in generateStartupNotifications for Content.", pe);
        }

        return notifications;
    }

    public String getResourceBundleForNautilusMessages() {
        return BUNDLE_NAME;
    }


    /**
     * Both update hooks are empty, so changes passed in here have no effect.
     */
    public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
  {
    // Unsupported operation.
  }

  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers)
  {
    // Unsupported operation.
  }

    /**
     * Each map getter returns the shared static map itself, so changes made through it affect
     * every instance.
     */
    @Override
    public Map<String, Map<String, SimpleMessage>> getMessageKeysMap() {
        return _messageMap;
    }

    @Override
    public Map<String, SimpleMessage> getDigestMessageKeysMap() {
        return _digestMessageMap;
    }

    @Override
    public Map<String,String> getNotificationTypeResourceMap() {
        return _notificationTypeResourceMap;
    }

    @Override
    public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles() {
        return _notificationSettingsRoles;
    }

    /** convenience method to build content URLs.
     *   @param contentId the content id of the content object being dealt with.
     *   @param courseId the course id.
     * @param frameset if true wraps a frameset.jsp around the content url.
     * @return String the url to the content item.
     */
    private static String getContentUrl(Id contentId, Id courseId, boolean frameset) {
        String assessmentUrl = "/webapps/blackboard/execute/displayIndividualContent?course_id=" + courseId.toExternalString() +
                "&content_id=" + contentId.toExternalString() + "&mode=view";

        if (frameset) {
            assessmentUrl = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(assessmentUrl) + "&" +
                    "disable_promiscuous_decodes" + "=true";
        }

        return assessmentUrl;
    }

    /**
     * Fills a local list and assigns _events only at the end, so a reader never sees a partly
     * filled list.
     */
    private static void initEvents() {
        ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
        // The view action is passed as the default action and as the only entry in both action
        // arrays; the last argument is null.
        events.add( new NautilusEvent(CONTENT_AVAILABLE_EVENT, "event."+CONTENT_AVAILABLE_EVENT,
                VIEW_CONTENT_ACTION , new NautilusAction[] {VIEW_CONTENT_ACTION},
                new NautilusAction[] {VIEW_CONTENT_ACTION}, null));
        _events = events;
    }
}
