/*
 * Hooks discussion-board grading into the notification framework: it defines two events, an
 * individual and a group forum attempt being available, and turns action keys from those
 * notifications into target URLs. Static maps built once at class load supply message keys,
 * setting mappings and allowed roles per event id, while the event list is built lazily on first
 * request and then cached. Both action handlers resolve an attempt id from a source id and then
 * branch to a grading URL, a group grading URL or a forum view URL. Forum lookup walks attempt,
 * grade detail, gradable item, registry entry and forum, falling back to the grade center when the
 * item isn't scored by the discussion board.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.nautilus.BaseInteractiveToolDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementing ForumEventHandler lets group needs-grading calls reach this module, which routes
 * them into the inherited individual handler.
 */
public class NautilusDiscussionForumModule extends BaseInteractiveToolDiscoverableModule implements
    DiscoverableModule, ForumEventHandler
{
  /**
   * Prefix of both event ids, giving "DF_ATTEMPT" and "DF_GR_ATTEMPT"; the literal "DF" in
   * _sourceInfo must stay equal to it.
   */
  public static final String NAUTILUS_SOURCE_TYPE = "DF";

  public static final String BUNDLE_NAME = "discussion_board";

  /**
   * The same fragment that separates the group event id from the individual one.
   */
  public static final String GROUP_ITEM = "_GR";
  public static final CourseNavigationApplicationType PARENT_TOOL
      = CourseNavigationApplicationType.DISCUSSION_BOARD;

  /**
   * Source descriptor returned by getSourceInfo; the middle argument is a resource bundle key,
   * resolved in the bundle named by BUNDLE_NAME.
   */
  private static final NautilusSource _sourceInfo = new NautilusSource(
      "DF", //$NON-NLS-1$
      "module.name.forum", //$NON-NLS-1$ //(Key in resource bundle)
      PARENT_TOOL);

  /**
   * Event id for an individual attempt; it also keys every static map below and names the settings
   * entry the group event shares.
   */
  public static final String FORUM_ATTEMPT_AVAIL_EVENT = NAUTILUS_SOURCE_TYPE + "_ATTEMPT"; //$NON-NLS-1$

  public static final String GROUP_FORUM_ATTEMPT_AVAIL_EVENT = NAUTILUS_SOURCE_TYPE + "_GR_ATTEMPT"; //$NON-NLS-1$
  /**
   * Dispatch in both handle methods compares incoming strings with these action keys, so every key
   * must stay distinct even where label keys such as "action.view" repeat.
   */
  private static final NautilusAction _VIEW_FORUM_ACTION =
      new NautilusAction(
          "VFA", "action.view", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  private static final NautilusAction _VIEW_GROUP_FORUM_ACTION =
      new NautilusAction(
          "VGFA", "action.view", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  private static final NautilusAction _GRADE_ATTEMPT_ACTION =
      new NautilusAction("GFAA", "action.grade", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  private static final NautilusAction _GRADE_SPECIFIC_ATTEMPT_ACTION =
      new NautilusAction("GFSAA", "action.grade", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  private static final NautilusAction _GROUP_GRADE_ATTEMPT_ACTION =
      new NautilusAction("GGFAA", "action.grade", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  private static final NautilusAction _GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION =
      new NautilusAction("GGFSAA", "action.grade", NautilusAction.ActionKind.NAVIGATE); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Filled on the first getEvents call and shared by all instances afterwards; a null value means
   * not yet built.
   */
  private static ArrayList<NautilusEvent> _events = null;

  private static final String OUTCOME_DEFINITION_CATEGORY = "Discussion.name";

  /**
   * Keyed first by distributor name, then by event id.
   */
  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  private static final Map<String, SimpleMessage> _digestMessageMap = new HashMap<String, SimpleMessage>();
  private static final Map<String, String> _notificationTypeResourceMap = new HashMap<String, String>();
  private static final Map<String, String> _eventTypeToSettingsEventTypeMap = new HashMap<String, String>();
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
  static
  {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    // Each SimpleMessage pairs a subject key with a body key from the discussion_board bundle.
    emailMessageMap.put(FORUM_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.forum.attempt.default.subject", "email.forum.attempt.default.body"));
    emailMessageMap.put(GROUP_FORUM_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.group.forum.attempt.default.subject", "email.group.forum.attempt.default.body"));
    _messageMap.put("emailDistributor", emailMessageMap);
    // Both digest entries share the subject key and differ only in body key.
    _digestMessageMap.put(FORUM_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.forum.attempt.default.body"));
    _digestMessageMap.put(GROUP_FORUM_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.group.forum.attempt.default.body"));
    // The group event depends on the individual event, so it is set under that event's setting.
    _notificationTypeResourceMap.put(FORUM_ATTEMPT_AVAIL_EVENT, "event." + FORUM_ATTEMPT_AVAIL_EVENT);
    // Maps each event id to the event id whose user setting governs it; the individual event maps
    // to itself.
    _eventTypeToSettingsEventTypeMap.put(FORUM_ATTEMPT_AVAIL_EVENT, FORUM_ATTEMPT_AVAIL_EVENT);
    // So turning off the individual attempt setting also governs group attempt notifications.
    _eventTypeToSettingsEventTypeMap.put(GROUP_FORUM_ATTEMPT_AVAIL_EVENT, FORUM_ATTEMPT_AVAIL_EVENT);
    // Instructors and students may both see and set these notifications.
    _notificationSettingsRoles.put(FORUM_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
    _notificationSettingsRoles.put(GROUP_FORUM_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
  }

  @Override
  public List<NautilusEvent> getEvents()
  {
    // Builds the list once; later calls return the same cached list without rebuilding it.
    if (_events == null)
    {
      _events = loadEvents();
    }

    return _events;
  }

  @Override
  public Map<String, Map<String, SimpleMessage>> getMessageKeysMap()
  {
    return _messageMap;
  }

  @Override
  public Map<String, SimpleMessage> getDigestMessageKeysMap()
  {
    return _digestMessageMap;
  }

  @Override
  public Map<String, String> getNotificationTypeResourceMap()
  {
    return _notificationTypeResourceMap;
  }

  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return _eventTypeToSettingsEventTypeMap;
  }

  @Override
  public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles()
  {
    return _notificationSettingsRoles;
  }

  @Override
  public String getAttemptEvent()
  {
    return FORUM_ATTEMPT_AVAIL_EVENT;
  }

  @Override
  public String getGroupAttemptEvent()
  {
    return GROUP_FORUM_ATTEMPT_AVAIL_EVENT;
  }

  @Override
  public String getOutcomeDefinitionCategory()
  {
    return OUTCOME_DEFINITION_CATEGORY;
  }

  @Override
  public NautilusSource getSourceInfo()
  {
    return _sourceInfo;
  }

  @Override
  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  @Override
  public String getSourceType()
  {
    return NAUTILUS_SOURCE_TYPE;
  }

  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action)
  {
    // The stored notification is loaded only to learn which course it belongs to.
    DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
    String targetUrl = null;

    try
    {
      DiscoverableItem item = discoveryManager.getNotification(sourceId);
      // The parent id is the outcome definition's external id and the source id carries the
      // attempt's pk1, so one source id yields both.
      String outcomeDefExtStrId = sourceId.getParentPk1ExternalString();
      Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
      Id courseId = item.getCourseId();

      // With no outcome definition recorded there is nothing specific to open, so every action
      // goes to the grade center.
      if (StringUtil.isEmpty(outcomeDefExtStrId))
      {
        // Return to grade center by default
        targetUrl = NautilusUtils.getGradeCenterUrl(courseId, false);
      }
      else if (action.equals(_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()) ||
               action.equals(_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        // Grade actions open the individual attempt for the recorded course.
        targetUrl = getAttemptReturnUrl(courseId, attemptId);
      }
      else if (action.equals(_GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()) ||
               action.equals(_GROUP_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        // The attempt itself holds the group attempt id, so it must be loaded before the group URL
        // can be built.
        AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = attempt.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(courseId, attempt, groupAttemptId);
      }
      else if (action.equals(_VIEW_FORUM_ACTION.getActionKey()) ||
               action.equals(_VIEW_GROUP_FORUM_ACTION.getActionKey()))
      {
        // Return to module view
        targetUrl = getToolReturnUrl(sourceId.getSourcePk1ExternalString(), courseId, false);
      }
    }
    catch (Exception e)
    {
      // An action matching no branch does not throw; targetUrl simply stays null.
      String message = "Discussion Forum Module: Error handling action + [" + action + "]";
      NautilusToolbox.logError(message, e);
      // Any exception, including a missing attempt or notification, is logged and rethrown as a
      // NotificationException carrying the action key.
      throw new NotificationException(message, e);
    }

    return targetUrl;
  }

  @Override
  public String handleNotificationAction(
      NotificationEventInfo eventInfo,
      NotificationItemRecipient.Type actorType,
      String action)
  {
    String targetUrl = null;

    try
    {
      // Unlike handleActorAction, this path has no grade-center fallback for a missing outcome
      // definition; the source pk1 is always treated as an attempt pk1.
      String sourcePk1 = BaseSourceId.getPk1ExternalString(eventInfo.getSourceId());

      Id courseId = eventInfo.getCourseId();

      if (action.equals(_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()) ||
          action.equals(_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        targetUrl = getAttemptReturnUrl(courseId, Id.generateId(AttemptDetail.DATA_TYPE, sourcePk1));
      }
      else if (action.equals(_GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()) ||
               action.equals(_GROUP_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        // Same group route as in handleActorAction, resolving the group attempt id from the loaded
        // attempt.
        Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourcePk1);
        AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = attempt.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(eventInfo.getCourseId(), attempt, groupAttemptId);
      }
      else if (action.equals(_VIEW_FORUM_ACTION.getActionKey()) ||
               action.equals(_VIEW_GROUP_FORUM_ACTION.getActionKey()))
      {
        // An unmatched action falls through and returns null.
        targetUrl = getToolReturnUrl(sourcePk1, courseId, false);
      }
    }
    catch (Exception e)
    {
      String message = "Discussion Forum Module: Error handling action + [" + action + "]";
      NautilusToolbox.logError(message, e);
      throw new NotificationException(message, e);
    }

    return targetUrl;
  }

  @Override
  public String getToolReturnUrl(
      String attemptIdPk1,
      Id courseId,
      boolean inFrameset) throws PersistenceException
  {
    // The pk1 names an attempt detail; getForum walks from it to the gradable item's forum.
    Id attemptDetailId = Id.generateId(AttemptDetail.DATA_TYPE, attemptIdPk1);
    Forum forum = getForum(attemptDetailId);
    // A null forum comes from an item scored by another tool, so the grade center is the only
    // sensible target.
    if (forum == null)
    {
      // Not a discussion board item, so return to grade center instead
      return NautilusUtils.getGradeCenterUrl(courseId, inFrameset);
    }

    // For course C, forum F and conference K this yields a list_threads link ending
    // "&course_id=C&forum_id=F&conf_id=K"; the conference id comes from the forum itself.
    String itemLink =
        "/webapps/discussionboard/do/forum?action=list_threads" +
        "&nav=discussion_board_entry" +
        "&course_id=" + courseId.getExternalString() +
        "&forum_id=" + forum.getId().toExternalString() +
        "&conf_id=" + forum.getConferenceId().toExternalString();

    if (inFrameset)
    {
      // Inside a frameset the whole discussion-board link is URL-encoded and passed as the portal
      // frame's url parameter.
      itemLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(itemLink);
    }

    return itemLink;
  }

  @Override
  protected ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // For example, the event id "DF_ATTEMPT" gives the label key "event.DF_ATTEMPT". Messages,
    // roles and dependencies are kept in the maps above under the same id.
    events.add( new NautilusEvent(
        FORUM_ATTEMPT_AVAIL_EVENT, //Event ID
        "event." + FORUM_ATTEMPT_AVAIL_EVENT,
        _VIEW_FORUM_ACTION, //Main item action
        null, //Item action groups
        new NautilusAction[] {_GRADE_ATTEMPT_ACTION}, //Actor actions groups
        new NautilusAction[] {_GRADE_SPECIFIC_ATTEMPT_ACTION})); //Actor specific action groups

    // Unlike the individual event, which passes null, the group event also lists its view action
    // as an item action group.
    events.add( new NautilusEvent(
        GROUP_FORUM_ATTEMPT_AVAIL_EVENT, //Event ID
        "event." + GROUP_FORUM_ATTEMPT_AVAIL_EVENT,
        _VIEW_GROUP_FORUM_ACTION, //Main item action
        new NautilusAction[] {_VIEW_GROUP_FORUM_ACTION}, //Item action groups
        new NautilusAction[] {_GROUP_GRADE_ATTEMPT_ACTION}, //Actor actions groups
        new NautilusAction[] {_GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION})); //Actor specific action groups

    return events;
  }

  @Override
  public Id getGroupId(String linkId, Id courseId)
  {
    Id groupId = null;

    try
    {
      // The forum is found through the grade registry link, and its conference decides ownership.
      Forum forum = getForum(linkId, courseId);
      Conference conference = ConferenceDbLoader.Default.getInstance().loadById(forum.getConferenceId());

      // Only a group-owned conference yields an id; course-level forums return null.
      if (conference.getOwnerType() == ConferenceOwner.OwnerType.GROUP)
      {
        ConferenceOwner owner = conference.getOwner();
        groupId = owner.getOwnerId();
      }
    }
    catch (Exception pe)
    {
      // Any failure, including a missing registry entry or forum, is rethrown as a
      // NotificationException naming the link and course.
      String message = "Discussion Forum Module: Error loading group id for linkId: [" +
          linkId + "] and course id: [" + courseId.toExternalString() + "].";

      NautilusToolbox.logError(message, pe);
      throw new NotificationException(message, pe);
    }

    return groupId;
  }

  private Forum getForum(Id attemptDetailId)
  {
    Forum forum = null;

    try
    {
      // Three loads in sequence: the attempt's grade id gives the grade detail, whose gradable
      // item id gives the gradable item.
      AttemptDetail attempt = AttemptDAO.get().loadById(attemptDetailId);
      GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
      GradableItem gradableItem = GradableItemDAO.get().loadById(gradeDetail.getGradableItemId());

      ScoreProvider scoreProvider = gradableItem.getScoreProvider();

      // Only items scored by the discussion board carry a forum link id; for any other provider
      // the method logs at debug level and returns null.
      if (ScoreProvider.DISCUSSION_BOARD.equals(scoreProvider.getHandle()))
      {
        forum = getForum(gradableItem.getLinkId(), gradableItem.getCourseId());
      }
      else
      {
        NautilusToolbox.logDebug("Failed to load for forum for courseId: [" +
            gradableItem.getCourseId().toExternalString() + "], linkId: [ " +
            gradableItem.getLinkId() + "] due to invalid score provider handler: " +
            scoreProvider.getHandle());
      }
    }
    catch (PersistenceException pe)
    {
      String message = "Discussion Forum Module: Error loading forum for attemptDetailId: [" +
          attemptDetailId + "].";

      NautilusToolbox.logError(message, pe);
      throw new NotificationException(message, pe);
    }

    return forum;
  }

  private Forum getForum(String linkId, Id courseId)
  {
    Forum forum = null;

    try
    {
      // The registry entry under "FORUM_GRADE_HANDLE" for this course and link id holds the
      // forum's id.
      ForumRegistryEntry fre = ForumRegistryEntryDbLoader.Default.getInstance()
          .loadByLinkRefIdAndKey("FORUM_GRADE_HANDLE", courseId, linkId);
      forum = ForumDbLoader.Default.getInstance().loadById(fre.getForumId());
    }
    catch (PersistenceException pe)
    {
      String message = "Discussion Forum Module: Error loading forum for linkId: [" +
          linkId + "] and course id: [" + courseId.toExternalString() + "].";

      NautilusToolbox.logError(message, pe);
      throw new NotificationException(message, pe);
    }

    return forum;
  }

  @Override
  public void handleGroupItemNeedsGrading(
      OutcomeDefinition outcomeDefinition,
      AttemptDetail attempt,
      CourseMembership courseMembership)
  {
    // Group attempts take the same path as individual ones; group-specific handling comes from the
    // group event and actions declared above.
    handleItemNeedsGrading(outcomeDefinition, attempt, courseMembership);
  }
}
