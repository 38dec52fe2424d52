/*
 * Connects blog attempts to the notification framework. It declares two attempt events, one
 * individual and one group, together with their message keys, settings roles and actions, and
 * turns a chosen action into a target URL. The static block fills the message and settings maps
 * once, and getEvents builds the event list on first use and caches it. handleActorAction and
 * handleNotificationAction both switch on the action key. They route to the grade center, an
 * attempt grading page, a group attempt grading page, or the blog view from the inherited
 * getToolReturnUrl.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.impl.AttemptDAO;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NautilusBlogModule extends NautilusBaseBlogModule implements DiscoverableModule, BlogEventHandler
{
  public static final String NAUTILUS_SOURCE_TYPE = "BL";
  public static final String BUNDLE_NAME = "blogs";
  public static final String GROUP_BLOG = "_GR";
  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.BLOGS;
  /**
   * Pairs the source type code with the module-name resource key and the Blogs course tool.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE,
      "module.name.blog", PARENT_TOOL);
  /**
   * These two event types serve as keys in the static block and as event types in loadEvents, and
   * getAttemptEvent and getGroupAttemptEvent return them.
   */
  public static final String BLOG_ATTEMPT_AVAIL_EVENT = "BL_ATTEMPT";
  public static final String GROUP_BLOG_ATTEMPT_AVAIL_EVENT = "BL_GR_ATTEMPT";

  /**
   * Both action handlers pick a branch by comparing the action string with these keys, so each key
   * must stay distinct. The label resource keys repeat, so only the first argument tells the
   * actions apart.
   */
  private static final NautilusAction VIEW_ITEM_ACTION = new NautilusAction("VBA", "action.view",
      NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction VIEW_GROUP_ITEM_ACTION = new NautilusAction("VGBA", "action.view",
      NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GRADE_ATTEMPT_ACTION = new NautilusAction("GBAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GBSAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GROUP_GRADE_ATTEMPT_ACTION = new NautilusAction("GGBAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GGBSAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  /**
   * Static, so one instance is shared by every instance of this class. It is built on the first
   * getEvents call.
   */
  private static ArrayList<NautilusEvent> _events = null;

  private static final String OUTCOME_DEFINITION_CATEGORY = "Blog.name";

  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  private static final Map<String, SimpleMessage> _digestMessageMap = new HashMap<String, SimpleMessage>();
  private static final Map<String, String> _notificationTypeResourceMap = new HashMap<String, String>();
  /**
   * Maps each event type to the event whose setting applies; the individual event maps to itself.
   */
  private static final Map<String, String> _eventTypeToSettingsEventTypeMap = new HashMap<String, String>();
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
  static
  {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    emailMessageMap.put(BLOG_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.blog.attempt.default.subject", "email.blog.attempt.default.body"));
    emailMessageMap.put(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.group.blog.attempt.default.subject", "email.group.blog.attempt.default.body"));
    // The outer map is keyed by distributor name, and only the email distributor gets per-event
    // subject and body keys here.
    _messageMap.put("emailDistributor", emailMessageMap);
    // Both digest messages share one subject key and differ only in their body key.
    _digestMessageMap.put(BLOG_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.blog.attempt.default.body"));
    _digestMessageMap.put(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.group.blog.attempt.default.body"));
    // The group event is set under the individual event's setting.
    _notificationTypeResourceMap.put(BLOG_ATTEMPT_AVAIL_EVENT, "event." + BLOG_ATTEMPT_AVAIL_EVENT);
    _eventTypeToSettingsEventTypeMap.put(BLOG_ATTEMPT_AVAIL_EVENT, BLOG_ATTEMPT_AVAIL_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, BLOG_ATTEMPT_AVAIL_EVENT);
    // Both events offer their settings to the same instructor-and-student role set.
    _notificationSettingsRoles.put(BLOG_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
    _notificationSettingsRoles.put(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
  }

  public List<NautilusEvent> getEvents()
  {
    // Callers get the cached list object itself, not a copy, so any change made to it is seen by
    // every later caller.
    if (_events == null)
    {
      _events = loadEvents();
    }

    return _events;
  }

  /**
   * This getter and the four after it return the static maps themselves, which the static block
   * filled once.
   */
  public Map<String, Map<String, SimpleMessage>> getMessageKeysMap()
  {
    return _messageMap;
  }

  public Map<String, SimpleMessage> getDigestMessageKeysMap()
  {
    return _digestMessageMap;
  }

  public Map<String, String> getNotificationTypeResourceMap()
  {
    return _notificationTypeResourceMap;
  }

  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return _eventTypeToSettingsEventTypeMap;
  }

  public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles()
  {
    return _notificationSettingsRoles;
  }

  /**
   * Blog and entry changes raise no notification of this module; only attempts that need grading
   * do (handleItemNeedsGrading, handleGroupItemNeedsGrading).
   */
  public void handleBlogCreated(Blog blog)
  {
  }

  public void handleBlogUpdated(Blog blog)
  {
  }

  public void handleBlogEntryDraftSaved(Blog blog, BlogEntry blogEntry, Id previousDraftUser)
  {
  }

  public void handleBlogEntryCreated(Blog blog, BlogEntry blogEntry, Id previousDraftUser)
  {
  }

  public void handleBlogEntryUpdated(Blog blog, BlogEntry blogEntry, Id previousDraftUser)
  {
  }

  public void handleBlogCommentCreated(Blog blog, BlogEntry blogEntry, BlogEntryComment comment, Id previousDraftUser)
  {
  }

  /**
   * The attempt and group-attempt event types returned here are the same keys that loadEvents
   * registers.
   */
  public String getAttemptEvent()
  {
    return BLOG_ATTEMPT_AVAIL_EVENT;
  }

  public String getGroupAttemptEvent()
  {
    return GROUP_BLOG_ATTEMPT_AVAIL_EVENT;
  }

  public String getOutcomeDefinitionCategory()
  {
    return OUTCOME_DEFINITION_CATEGORY;
  }

  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  public String getSourceType()
  {
    return NAUTILUS_SOURCE_TYPE;
  }

  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  public String handleActorAction(SourceId sourceId, Id actorUserId, String actionString)
  {
    DiscoveryManager dm = DiscoveryManagerFactory.getInstance();
    String targetUrl = null;

    try
    {
      // The stored notification supplies the course id. The source id supplies the parent pk1,
      // held as outcomeDefExtStrId, and the source pk1, which is read as an attempt primary key.
      DiscoverableItem item = dm.getNotification(sourceId);
      String outcomeDefExtStrId = sourceId.getParentPk1ExternalString();
      Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
      Id courseId = item.getCourseId();

      // An empty parent pk1 takes precedence over the action string, so whatever action was
      // chosen, the result is the grade center page.
      if (StringUtil.isEmpty(outcomeDefExtStrId))
      {
        // go to the grade center page
        targetUrl = NautilusUtils.getGradeCenterUrl(courseId, false);
      }
      else if (actionString.equals(GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey())
          || actionString.equals(GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        targetUrl = getAttemptReturnUrl(courseId, attemptId);
      }
      else if (actionString.equals(GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey())
          || actionString.equals(GROUP_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        // Group grading loads the attempt first, because the URL needs both the attempt and its
        // group attempt id.
        AttemptDetail ad = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = ad.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(courseId, ad, groupAttemptId);
      }
      else if (actionString.equals(VIEW_ITEM_ACTION.getActionKey())
          || actionString.equals(VIEW_GROUP_ITEM_ACTION.getActionKey()))
      {
        // Both view keys open the blog of this attempt through getToolReturnUrl, as a link outside
        // the portal frameset.
        targetUrl = getToolReturnUrl(sourceId.getSourcePk1ExternalString(), courseId, false);
      }
    }
    catch (Exception e)
    {
      // Any failure, including a failed load, is logged and rethrown as NotificationException
      // carrying the action string in its message.
      String msg = "Blog Module: Error handling action + [" + actionString + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }

    // An action string that matches no key while the parent pk1 is non-empty leaves targetUrl
    // null, and null is returned.
    return targetUrl;
  }

  public String handleNotificationAction(NotificationEventInfo event,
      NotificationItemRecipient.Type notificationItemRecipientType, String actionString)
  {
    String targetUrl = null;
    try
    {
      // Unlike handleActorAction, this method reads no stored notification and no parent pk1. The
      // course id comes from the event, and there is no grade center fallback.
      String sourcePk1 = BaseSourceId.getPk1ExternalString(event.getSourceId());
      Id courseId = event.getCourseId();

      if (actionString.equals(GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey())
          || actionString.equals(GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        targetUrl = getAttemptReturnUrl(courseId, Id.generateId(AttemptDetail.DATA_TYPE, sourcePk1));
      }
      else if (actionString.equals(GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey())
          || actionString.equals(GROUP_GRADE_ATTEMPT_ACTION.getActionKey()))
      {
        Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourcePk1);
        AttemptDetail ad = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = ad.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(event.getCourseId(), ad, groupAttemptId);
      }
      else if (actionString.equals(VIEW_ITEM_ACTION.getActionKey())
          || actionString.equals(VIEW_GROUP_ITEM_ACTION.getActionKey()))
      {
        targetUrl = getToolReturnUrl(sourcePk1, courseId, false);
      }
    }
    catch (Exception e)
    {
      String msg = "Blog Module: Error handling action + [" + actionString + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }

    // Action strings matching none of the three branches return null here too.
    return targetUrl;
  }

  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  /**
   * Builds both events afresh on each call; getEvents calls it once and then keeps the result.
   */
  protected ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // Messages, roles and the settings event come from the maps above. Individual event:
    // VIEW_ITEM_ACTION is the default action, with no extra view actions. The two grade actions
    // come in separate arrays.
    events
        .add(new NautilusEvent(BLOG_ATTEMPT_AVAIL_EVENT, "event." + BLOG_ATTEMPT_AVAIL_EVENT, VIEW_ITEM_ACTION,
            null, new NautilusAction[] { GRADE_ATTEMPT_ACTION },
            new NautilusAction[] { GRADE_SPECIFIC_ATTEMPT_ACTION }));

    // Group event: it repeats VIEW_GROUP_ITEM_ACTION in the array after its default action.
    events.add(new NautilusEvent(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, "event." + GROUP_BLOG_ATTEMPT_AVAIL_EVENT,
        VIEW_GROUP_ITEM_ACTION, new NautilusAction[] { VIEW_GROUP_ITEM_ACTION },
        new NautilusAction[] { GROUP_GRADE_ATTEMPT_ACTION }, new NautilusAction[] {
            GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION }));

    return events;
  }
}
