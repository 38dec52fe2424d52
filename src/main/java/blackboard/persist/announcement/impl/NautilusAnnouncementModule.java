package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.announcement.service.AnnouncementManager;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Announcement module for creating nautilus notifications. This module responds to events from the announcement service
 * and creates notifications as needed. It also needs to implement the notification type approach, which allows users
 * to control how they get notified for this type.
 */
public class NautilusAnnouncementModule extends BaseDiscoverableModule implements NautilusMessages,
        DiscoverableModule, AnnouncementEventHandler {
    ///////////////////
    // CONSTANTS
    ///////////////////

    public static final String ANNOUNCEMENT_SOURCE_TYPE = "AN";

    public static final String BUNDLE_NAME = "announcements";

    public static final String COURSE = "course";

    public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.ANNNOUNCEMENTS;

    // Nautilus id for this module and types of actions and events defined by the module
    private static final NautilusSource sourceInfo = new NautilusSource(ANNOUNCEMENT_SOURCE_TYPE,
            "module.name", PARENT_TOOL);

    // This is the message and notification type key for when an announcement is available
    private static final String ANNOUNCEMENT_AVAILABLE_EVENT = "AN_AVAIL";

    // Define actions for this module
    private static final NautilusAction VIEW_ANNOUNCEMENT_ACTION = new NautilusAction(
            ANNOUNCEMENT_SOURCE_TYPE, "action.viewAnnouncement", NautilusAction.ActionKind.NAVIGATE);

    ///////////////////
    // MEMBER VARIABLES
    ///////////////////

    // Internal events information
    private static volatile ArrayList<NautilusEvent> _events = null;

    // Keys in message property files for notification messages - the map contains a map for each contact type
    // with specific messages for each type of contact
    public static Map<String, Map<String, SimpleMessage>> _messageMap = null;
    static {
        // Outer key is the contact type. Only the email distributor has messages, and only for
        // AN_AVAIL.
        _messageMap = new HashMap<String, Map<String, SimpleMessage>>();

        Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();

        SimpleMessage availMessage = new SimpleMessage(
            "email.announcement.added.default.subject",
            "email.announcement.added.default.body"
        );
        emailMessageMap.put(ANNOUNCEMENT_AVAILABLE_EVENT, availMessage);

        // This key must match the distributor name used by the notification framework, or no email
        // message will be found.
        _messageMap.put("emailDistributor", emailMessageMap);
    }

    // Keys in message property files for digest notification messages - this map is for digest processing
    public static Map<String, SimpleMessage> _digestMessageMap = null;
    static {
        _digestMessageMap = new HashMap<String, SimpleMessage>();

        // The digest subject key is generic, not announcement-specific. Only the body key names
        // the announcement event.
        SimpleMessage availMessage = new SimpleMessage(
            "digest.email.subject",
            "digest.email.announcement.added.default.body"
        );
        _digestMessageMap.put(ANNOUNCEMENT_AVAILABLE_EVENT, availMessage);
    }

    // Map of notification types into resource identifiers to retrieve the user display for the type
    public static Map<String, String> _notificationTypeResourceMap = null;
    static {
        _notificationTypeResourceMap = new HashMap<String, String>();

        // The resource key is "event.AN_AVAIL", the same string initEvents gives the event, so
        // both resolve to one entry in the announcements bundle.
        _notificationTypeResourceMap.put(ANNOUNCEMENT_AVAILABLE_EVENT, "event." + ANNOUNCEMENT_AVAILABLE_EVENT);
    }

    public Map<String, String>getNotificationTypeResourceMap() {
        return _notificationTypeResourceMap;
    }

    // Map of notification types into command role types
    public static Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = null;
    static {
        _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();

        // Both instructors and students can change their settings for AN_AVAIL.
        _notificationSettingsRoles.put(ANNOUNCEMENT_AVAILABLE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    }

    public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles() {
        return _notificationSettingsRoles;
    }

    /**
     * Return message digest map
     * @return Map<String, SimpleMessage>
     */
    public Map<String, SimpleMessage> getDigestMessageKeysMap() {
        return _digestMessageMap;
    }

    ////////////////////
    // Static methods
    ////////////////////
    /**
     * Update announcement notification for added or updated
     *
     * @param announcement The announcement to update
     */
    public static void handleAnnouncementUpdateNotification(Announcement announcement)
    {
        Id sourcePk1 = announcement.getId();

        // The SourceId is built from the announcement id plus the "AN" source type and the
        // AN_AVAIL event. announcementRemoved and generateStartupNotifications build the same
        // four-part key, so all three address the same discovery item.
        SourceId sourceId = new SourceId(null, sourcePk1, ANNOUNCEMENT_SOURCE_TYPE, ANNOUNCEMENT_AVAILABLE_EVENT);

        // Every failure is caught and logged, never rethrown. A failed notification must not break
        // the announcement save that raised the event.
        try {
            // get the discovery manager
            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

            // fill in schedulable notification information
            SchedulableItem schedulableItem = new SchedulableItem(sourceId);
            schedulableItem.setTitle(announcement.getTitle());
            schedulableItem.setOriginatorUserId(getOwnerId());
            schedulableItem.setCourseId(announcement.getCourseId());
            schedulableItem.setStartDate(announcement.getRestrictionStartDate());
            schedulableItem.setEndDate(announcement.getRestrictionEndDate());
            schedulableItem.setSourceId(sourceId);
            // The announcement's push-notify flag is passed as the override setting on add and on
            // update alike.
            schedulableItem.setOverrideSettings(announcement.getPushNotify());
            // The existing notification is looked up before the eligibility check so the same
            // SourceId decides between add and update. The lookup runs even when the announcement
            // turns out not to qualify.
            SchedulableItem oldNotification = discoveryManager.getScheduledNotification(sourceId);

            // Only course-type announcements are scheduled, and only while the announcements tool
            // is available in that course. Any other type, or an unavailable tool, leaves an
            // existing scheduled notification untouched, neither updated nor removed.
            if(announcement.getType().equals(Announcement.Type.COURSE) &&
               checkToolAvailablity(PARENT_TOOL, announcement.getCourseId()))
            {
                // Add a new scheduled notification, or update the existing one
                if (oldNotification == null)
                {
                    discoveryManager.addScheduledNotification(
                        schedulableItem,
                        DiscoverableItem.defaultInstructors,
                        DiscoverableItem.defaultLearners,
                        DiscoverableItem.RecipientDeletionPolicy.NONE
                    );
                }
                else
                {
                    discoveryManager.updateScheduledNotification(schedulableItem, DiscoverableItem.defaultInstructors,
                            DiscoverableItem.defaultLearners,
                            DiscoverableItem.RecipientDeletionPolicy.NONE, false, false);
                }
            }
        }
        catch(Exception e)
        {
            String errorMsg = null;
            // KeyNotFoundException gets its own message so a missing notification during update
            // can be told apart from other failures in the log.
            if(e instanceof KeyNotFoundException)
            {
                errorMsg = "Error in updating announcement due to failure to find notification for announcement";
            } else
            {
                errorMsg = "Error in adding/updating notification for announcement";
            }

            StringBuffer message = new StringBuffer();
            message.append(errorMsg + ": [");
            message.append("Announcement: " + announcement);
            message.append("]");
            NautilusToolbox.logError(message.toString(), e);

        }
    }

    //////////////////////////////
    // DiscoverableModule Methods
    //////////////////////////////
    public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException
    {
        try
        {
            // The announcement id is rebuilt from the source id string as an
            // Announcement.DATA_TYPE id. Any failure, including a null courseId in
            // getAnnouncementUrl, is logged and rethrown as NotificationException.
            Id announcementId = Id.generateId(Announcement.DATA_TYPE, sourceId.getSourceIdString());
            return getAnnouncementUrl(announcementId, courseId);
        }
        catch (Exception e)
        {
            NautilusToolbox.logError("Error getting source url for announcement notification: " + sourceId, e);
            throw new NotificationException("Error getting source url for announcement notification: " + sourceId, e);
        }
    }

    /**
     * Return the url to the individual announcement, used by getSourceUrl
     */
    private static String getAnnouncementUrl(Id announcementId, Id courseId)
    {
        // The link opens the single announcement through the announcement search with context
        // mybb, using external id strings for both the course and the announcement.
        return NautilusToolbox.frameUrl("/webapps/blackboard/execute/announcement?method=search" +
                    "&context=mybb&course_id=" + courseId.toExternalString()
                    + "&individualAnnouncementId=" + announcementId.toExternalString());
    }


    /**
     * Get the recipients for this notification
     *
     * @param notification The notification to get recipients for
     * @return The recipients
     */
    public NotificationItemComposite getRecipients(NotificationItem notification)
    {
        // Recipients use the same default instructors, learners and NONE deletion policy as the
        // scheduled notifications, so both paths agree on who is notified.
        NotificationItemComposite recipients = new NotificationItemComposite(
            notification,
            DiscoverableItem.defaultInstructors,
            DiscoverableItem.defaultLearners,
            DiscoverableItem.RecipientDeletionPolicy.NONE
        );

        return recipients;
    }

    /////////////////
    // NautilusMessages implementation
    /////////////////
    public Map<String, Map<String, SimpleMessage>> getMessageKeysMap() {
        return _messageMap;
    }

    public String getResourceBundleForNautilusMessages() {
        return BUNDLE_NAME;
    }

    ///////////////////
    // Internal utilties
    ///////////////////

    /**
     * Return the events information
     *
     * @return All the current events
     */
    public List<NautilusEvent> getEvents()
    {
        // The event list is built lazily on first use and then shared across all instances. The
        // null check is unsynchronized, so concurrent first calls may each build the list.
        if(_events == null)
        {
            initEvents();
        }
        return _events;
    }

    /**
     * Handle action for notification item
     *
     * @param userId - User who runs the action.
     * @param action - The Action
     * @return Null if no action is handled, the message explaining why it can't be performed, or
     *         empty string if is successful.
     */
    public String handleActorAction(SourceId sourceId, Id userId, String action) throws NotificationException {
        // Actor actions are never handled here, so null is always returned.
        return null;
    }

    public String handleNotificationAction(NotificationEventInfo eventInfo,
                                           NotificationItemRecipient.Type actorType,
                                           String action)
    {
        // An empty string reports the view action as handled. Null means the action does not
        // belong to this module. A null action throws NullPointerException.
        if(action.equals(VIEW_ANNOUNCEMENT_ACTION.getActionKey()))
        {
            return "";
        }
        return null;
    }

    /**
     * Create a notification for each announcement of the given course that doesn't have one yet.
     */
    public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
                                                                 Set<String> existingNotifications)
    {
        // Make sure the tool is available before creating notifications
        try
        {
            // If the tool is disabled the method returns null, not an empty list, so callers must
            // handle null. When the check itself throws, it is logged and passed to handleError,
            // and processing continues only if handleError returns.
            if(!NavigationApplicationUtil.loadIsCourseToolAndSysCourseAppEnabled(CourseNavigationApplicationType.
                    ANNNOUNCEMENTS, courseId))
            {
                return null;
            }
        }
        catch (Exception e)
        {
            NautilusToolbox.logError("Error in checking announcements tool availablity", e);
            handleError(e, "nautilus.add.notification.generic.error");
        }

        // For every startup type except VIRGIN, recipients are added to the generated
        // notifications.
        boolean addRecipientsForAvailable = startupType != StartupType.VIRGIN;

        List<NotificationRegistrationInfo> toReturn = null;
        // A null or unset course id is rejected with IllegalArgumentException. This happens only
        // after the tool check above has already run with that id.
        if(courseId != null && courseId.getIsSet())
        {
        	try
        	{
        		AnnouncementManager announcementManager = AnnouncementManagerFactory.getInstance();
        		// A null "since" date is passed to getAnnouncementsList for this course.
        		Calendar dtSince = null;
        		List<ExtendedAnnouncement> announcementList = announcementManager.getAnnouncementsList(courseId, dtSince);

        		// The result is null when no announcements are found, and also when a
        		// PersistenceException is logged. It is a list only if at least one announcement
        		// exists, and that list may still be empty if every announcement already has a
        		// notification.
        		if(announcementList != null && announcementList.size() > 0)
        		{
        			toReturn = new ArrayList<NotificationRegistrationInfo>();
        			for (ExtendedAnnouncement extendedAnnouncement : announcementList)
        			{
        				Announcement announcement = extendedAnnouncement.getAnnouncement();

        				// Check if there is already a notification for this announcement
        				if(!existingNotifications.contains(BaseSourceId.getIdAndDataType(announcement.getId())))
        				{
        					SourceId sourceId = new SourceId(null, announcement.getId(),
                                    ANNOUNCEMENT_SOURCE_TYPE, ANNOUNCEMENT_AVAILABLE_EVENT);

        					SchedulableItem schedulableItem = new SchedulableItem(sourceId);
        					schedulableItem.setTitle(announcement.getTitle());
        					schedulableItem.setOriginatorUserId(getOwnerId());
        					schedulableItem.setCourseId(announcement.getCourseId());
        					schedulableItem.setStartDate(announcement.getRestrictionStartDate());
        					schedulableItem.setEndDate(announcement.getRestrictionEndDate());
        					schedulableItem.setSourceId(sourceId);
        			        // Unlike handleAnnouncementUpdateNotification, startup items set
        			        // addActors and not override settings. Senders and receivers are the
        			        // default instructors and learners.
        			        schedulableItem.setAddActors(addRecipientsForAvailable);

        			        NotificationActors senders = DiscoverableItem.defaultInstructors;
        			        NotificationActors receivers = DiscoverableItem.defaultLearners;

        			        NotificationRegistrationInfo availableNotification =
        			            new NotificationRegistrationInfo(schedulableItem, senders, receivers);

        			        toReturn.add(availableNotification);
        				}
        			}
        		}
        	}
        	catch (PersistenceException pe) {
        		NautilusToolbox.logError("Error in generateStartupNotifications for Announcement.", pe);
        	}
        }
        else
        {
        	throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in " +
											   "NautilusAnnouncementModule");
        }

        return toReturn;
    }

    /**
     * Left empty: updates go through handleAnnouncementUpdateNotification instead.
     */
    public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem) {}

    /**
     * Left empty: this module performs no resend.
     */
    public void resendNewNotification(SimpleNotificationItem notification,
                                      NotificationActors senders, NotificationActors receivers) {}

    ////////////////////////////////////
    // AnnouncementEventHandler methods
    ////////////////////////////////////

    /**
     * Handles updates for announcements
     */
    public void announcementUpdated(Announcement announcement)
    {
        // Adding and updating share one path, which itself chooses between add and update based on
        // the stored notification.
        handleAnnouncementUpdateNotification(announcement);
    }

    /**
     *  Handles adding details for announcements
     */
    public void announcementAdded(Announcement announcement)
    {
        handleAnnouncementUpdateNotification(announcement);
    }
    /**
     *  Handles removing announcements
     */
    public void announcementRemoved(Id announcementId)
    {
        // Remove items that are no longer in use from the discovery
        SourceId sourceId = new SourceId(null, announcementId, ANNOUNCEMENT_SOURCE_TYPE, ANNOUNCEMENT_AVAILABLE_EVENT);

        try
        {
            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
            // The item is removed by the same SourceId key used when it was scheduled. Failures
            // are logged and swallowed so deletion of the announcement still succeeds.
            discoveryManager.removeItem(sourceId);
        }
        catch(Exception e)
        {
            StringBuffer message = new StringBuffer();
            message.append("Error removing notification for deleted announcement : [");
            // A null announcementId would throw here, inside the catch block, and escape the
            // method.
            message.append("announcementId: " + announcementId.toExternalString());
            message.append("]");
            NautilusToolbox.logError(message.toString(), e);
        }
    }

    //////////////////////////////
    // Private methods
    //////////////////////////////

    /**
     * Initialize events for this module
     */
    private static void initEvents()
    {
        ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
        // The single AN_AVAIL event uses the view action as its default and as the only entry in
        // both action arrays. Its display key follows the same "event." + type pattern as
        // _notificationTypeResourceMap.
        events.add(
            new NautilusEvent(
                ANNOUNCEMENT_AVAILABLE_EVENT,
                "event." + ANNOUNCEMENT_AVAILABLE_EVENT,
                VIEW_ANNOUNCEMENT_ACTION,
                new NautilusAction[]{VIEW_ANNOUNCEMENT_ACTION},
                new NautilusAction[]{VIEW_ANNOUNCEMENT_ACTION},
                null
            )
        );
        _events = events;
    }

    /* (non-Javadoc)
    * @see blackboard.platform.nautilus.DiscoverableModule#getSourceInfo()
    */
    @Override
    public NautilusSource getSourceInfo() {
        return sourceInfo;
    }

    /* (non-Javadoc)
    * @see blackboard.platform.nautilus.BaseDiscoverableModule#getParentTool()
    */
    public CourseNavigationApplicationType getParentTool() {
        return PARENT_TOOL;
    }
}
