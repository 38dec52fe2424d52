/*
 * Journal counterpart of the blog notification module. It uses the JN source type and event keys,
 * the Journal course tool and journal message keys, while reusing the blogs resource bundle and
 * the same outcome category value. The static block fills the message and settings maps once, and
 * getEvents caches the list from loadEvents. Both action handlers match the action string against
 * this class's journal keys and return the grade center, an attempt or group attempt grading URL,
 * or the journal view from getToolReturnUrl.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.platform.events.InteractiveToolEventHandler;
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

public class NautilusJournalModule extends NautilusBaseBlogModule implements DiscoverableModule, InteractiveToolEventHandler
{
  public static final String NAUTILUS_SOURCE_TYPE = "JN";
  public static final String BUNDLE_NAME = "blogs";
  public static final String GROUP_BLOG = "_GR";
  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.JOURNAL;
  /**
   * Ties the JN type code to the journal module-name resource key and the Journal course tool.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE,
      "module.name.journal", PARENT_TOOL);
  /**
   * Used as map keys in the static block and as event types in loadEvents, and returned by
   * getAttemptEvent and getGroupAttemptEvent.
   */
  public static final String JOURNAL_ATTEMPT_AVAIL_EVENT = "JN_ATTEMPT";
  public static final String GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT = "JN_GR_ATTEMPT";

  /**
   * The handlers compare the action string with these keys, so each must differ from the others.
   * The shared label keys mean the first argument alone distinguishes one action from another.
   */
  private static final NautilusAction VIEW_ITEM_ACTION = new NautilusAction("VJA", "action.view",
      NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction VIEW_GROUP_ITEM_ACTION = new NautilusAction("VGJA", "action.view",
      NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GRADE_ATTEMPT_ACTION = new NautilusAction("GJAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GJSAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GROUP_GRADE_ATTEMPT_ACTION = new NautilusAction("GGJAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  private static final NautilusAction GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GGJSAA",
      "action.grade", NautilusAction.ActionKind.NAVIGATE);

  /**
   * Static cache created lazily on the first getEvents call and reused for every
   * instance.
   */
  private static ArrayList<NautilusEvent> _events = null;

  /**
   * Holds the same category string as the blog module.
   */
  private static final String OUTCOME_DEFINITION_CATEGORY = "Blog.name";

  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  private static final Map<String, SimpleMessage> _digestMessageMap = new HashMap<String, SimpleMessage>();
  private static final Map<String, String> _notificationTypeResourceMap = new HashMap<String, String>();
  /**
   * Points each event type at the event whose notification setting applies; the individual event
   * points at itself.
   */
  private static final Map<String, String> _eventTypeToSettingsEventTypeMap = new HashMap<String, String>();
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
  static
  {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    emailMessageMap.put(JOURNAL_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.journal.attempt.default.subject", "email.journal.attempt.default.body"));
    emailMessageMap.put(GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, new SimpleMessage("email.group.journal.attempt.default.subject", "email.group.journal.attempt.default.body"));
    // Keyed by distributor name; only the email distributor receives per-event subject and body
    // keys.
    _messageMap.put("emailDistributor", emailMessageMap);
    // Both digest entries use one subject key and differ only in their body key.
    _digestMessageMap.put(JOURNAL_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.journal.attempt.default.body"));
    _digestMessageMap.put(GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, new SimpleMessage("digest.email.subject", "digest.email.group.journal.attempt.default.body"));
    // The group event is set under the individual event's setting.
    _notificationTypeResourceMap.put(JOURNAL_ATTEMPT_AVAIL_EVENT, "event." + JOURNAL_ATTEMPT_AVAIL_EVENT);
    _eventTypeToSettingsEventTypeMap.put(JOURNAL_ATTEMPT_AVAIL_EVENT, JOURNAL_ATTEMPT_AVAIL_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, JOURNAL_ATTEMPT_AVAIL_EVENT);
    // Both events expose their settings to the same instructor-and-student role set.
    _notificationSettingsRoles.put(JOURNAL_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
    _notificationSettingsRoles.put(GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, NautilusUtils.getInstructorAndStudentRoles());
  }

  public List<NautilusEvent> getEvents()
  {
    // The cached list is returned directly rather than copied, so a change to it would reach every
    // later caller.
    if (_events == null)
    {
      _events = loadEvents();
    }

    return _events;
  }

  /**
   * This getter and the four following it hand out the static maps themselves, populated once by
   * the static block.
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
   * The event types returned here match the keys registered by loadEvents.
   */
  public String getAttemptEvent()
  {
    return JOURNAL_ATTEMPT_AVAIL_EVENT;
  }

  public String getGroupAttemptEvent()
  {
    return GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT;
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

  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  public String handleActorAction(SourceId sourceId, Id actorUserId, String actionString)
  {
    DiscoveryManager dm = DiscoveryManagerFactory.getInstance();
    String targetUrl = null;

    try
    {
      // The stored notification gives the course id. The source id gives the parent pk1, held as
      // outcomeDefExtStrId, and the source pk1, which becomes an attempt id.
      DiscoverableItem item = dm.getNotification(sourceId);
      String outcomeDefExtStrId = sourceId.getParentPk1ExternalString();
      Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
      Id courseId = item.getCourseId();

      // When the parent pk1 is empty the action string is ignored, and the grade center page is
      // the result even for a view action.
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
        // The attempt is loaded here because the group grading URL needs the attempt and its group
        // attempt id together.
        AttemptDetail ad = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = ad.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(courseId, ad, groupAttemptId);
      }
      else if (actionString.equals(VIEW_ITEM_ACTION.getActionKey())
          || actionString.equals(VIEW_GROUP_ITEM_ACTION.getActionKey()))
      {
        // Either view key opens the journal of this attempt through getToolReturnUrl, without the
        // portal wrapper.
        targetUrl = getToolReturnUrl(sourceId.getSourcePk1ExternalString(), courseId, false);
      }
    }
    catch (Exception e)
    {
      // Every exception, whether from a load or from URL building, is logged and rethrown as
      // NotificationException naming the action string.
      String msg = "Journal Module: Error handling action + [" + actionString + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }

    // With a non-empty parent pk1 and an unrecognised action string, targetUrl stays null and null
    // is returned.
    return targetUrl;
  }

  public String handleNotificationAction(NotificationEventInfo event,
      NotificationItemRecipient.Type notificationItemRecipientType, String actionString)
  {
    String targetUrl = null;
    try
    {
      // Unlike handleActorAction, no stored notification or parent pk1 is read. The course id
      // comes straight from the event, and there is no grade center branch.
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
      String msg = "Journal Module: Error handling action + [" + actionString + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }

    // If no branch matches, the method returns null.
    return targetUrl;
  }

  /**
   * Creates both events fresh each time it runs; getEvents invokes it only while the cache is
   * empty.
   */
  protected ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // Messages, roles and the settings event come from the maps above. Individual event: view is
    // the default action, with no additional view actions. The grade actions are split between
    // the last two arrays.
    events.add(new NautilusEvent(JOURNAL_ATTEMPT_AVAIL_EVENT, "event." + JOURNAL_ATTEMPT_AVAIL_EVENT,
        VIEW_ITEM_ACTION, null, new NautilusAction[] { GRADE_ATTEMPT_ACTION },
        new NautilusAction[] { GRADE_SPECIFIC_ATTEMPT_ACTION }));

    // Group event: it lists its default view action again in the following array.
    events.add(new NautilusEvent(GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, "event."
        + GROUP_JOURNAL_ATTEMPT_AVAIL_EVENT, VIEW_GROUP_ITEM_ACTION,
        new NautilusAction[] { VIEW_GROUP_ITEM_ACTION }, new NautilusAction[] { GROUP_GRADE_ATTEMPT_ACTION },
        new NautilusAction[] { GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION }));

    return events;
  }

}
