package blackboard.platform.blog.impl;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleCharacteristics;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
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

/**
 * Notification module for blog attempts. Source type "BL", with one individual and one group
 * attempt event.
 */
public class NautilusBlogModule extends NautilusBaseBlogModule implements DiscoverableModule, BlogEventHandler
{
  /**
   * Used both as the source type and as the key for loading distributor and email digest messages
   * for this module's events.
   */
  public static final String NAUTILUS_SOURCE_TYPE = "BL";
  public static final String BUNDLE_NAME = "blogs";
  public static final String GROUP_BLOG = "_GR";
  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.BLOGS;
  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE,
      "module.name.blog", PARENT_TOOL);
  public static final String BLOG_ATTEMPT_AVAIL_EVENT = "BL_ATTEMPT";
  public static final String GROUP_BLOG_ATTEMPT_AVAIL_EVENT = "BL_GR_ATTEMPT";

  /**
   * The handlers dispatch purely on these action keys, so every key in this module must be
   * distinct. Each view and grade pair shares a label but differs only in key.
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
   * getCharacteristics call.
   */
  private static DiscoverableModuleCharacteristics _characteristics = null;

  /**
   * Same category string as NautilusJournalModule.
   */
  private static final String OUTCOME_DEFINITION_CATEGORY = "Blog.name";

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.nautilus.DiscoverableModule#getCharacteristics()
   */
  public DiscoverableModuleCharacteristics getCharacteristics()
  {
    if (_characteristics == null)
    {
      _characteristics = new DiscoverableModuleCharacteristics(loadEvents());
    }

    return _characteristics;
  }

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

  /**
   * Maps an action on a notification to a target URL. Returns null when actionString matches none
   * of this module's keys. Any exception is logged and rethrown as NotificationException.
   */
  public String handleActorAction(SourceId sourceId, Id actorUserId, String actionString)
  {
    DiscoveryManager dm = DiscoveryManagerFactory.getInstance();
    String targetUrl = null;

    try
    {
      DiscoverableItem item = dm.getNotification(sourceId);
      String outcomeDefExtStrId = sourceId.getParentPk1ExternalString();
      Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
      Id courseId = item.getCourseId();

      // Checked before actionString. With no parent pk1 there is no outcome definition to act on,
      // so every action, including view, goes to the grade center.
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
        // Group grading needs the loaded attempt for its group attempt id. Individual grading
        // needs only the attempt id.
        AttemptDetail ad = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = ad.getGroupAttemptId();
        targetUrl = getGroupAttemptReturnUrl(courseId, ad, groupAttemptId);
      }
      else if (actionString.equals(VIEW_ITEM_ACTION.getActionKey())
          || actionString.equals(VIEW_GROUP_ITEM_ACTION.getActionKey()))
      {
        // getToolReturnUrl rebuilds the attempt id from this external string itself.
        targetUrl = getToolReturnUrl(sourceId.getSourcePk1ExternalString(), courseId, false);
      }
    }
    catch (Exception e)
    {
      String msg = "Blog Module: Error handling action + [" + actionString + "]";
      NautilusToolbox.logError(msg, e);
      throw new NotificationException(msg, e);
    }

    return targetUrl;
  }

  /**
   * Same dispatch as handleActorAction but driven by the event's source id. It has no grade-center
   * fallback, so an unknown action yields null.
   */
  public String handleNotificationAction(NotificationEventInfo event,
      NotificationItemRecipient.Type notificationItemRecipientType, String actionString)
  {
    String targetUrl = null;
    try
    {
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

    return targetUrl;
  }

  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  protected ArrayList<NautilusEvent> loadEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // Keyed by event name. An event with no entry gets a null message list.
    HashMap<String, List<MessageBolus>> messageMap = loadDistributorMessages(NAUTILUS_SOURCE_TYPE);

    // Individual event: VIEW_ITEM_ACTION is the default action, with no extra view actions. The
    // two grade actions come in separate arrays.
    events
        .add(new NautilusEvent(BLOG_ATTEMPT_AVAIL_EVENT, "event." + BLOG_ATTEMPT_AVAIL_EVENT, messageMap
            .get(BLOG_ATTEMPT_AVAIL_EVENT), getEmailDigestMessage(NAUTILUS_SOURCE_TYPE,
            BLOG_ATTEMPT_AVAIL_EVENT), NautilusUtils.getInstructorAndStudentRoles(), null, VIEW_ITEM_ACTION,
            null, new NautilusAction[] { GRADE_ATTEMPT_ACTION },
            new NautilusAction[] { GRADE_SPECIFIC_ATTEMPT_ACTION }));

    // Group event: unlike the individual event, it passes BLOG_ATTEMPT_AVAIL_EVENT in the sixth
    // argument. It also repeats VIEW_GROUP_ITEM_ACTION in the array after its default action.
    events.add(new NautilusEvent(GROUP_BLOG_ATTEMPT_AVAIL_EVENT, "event." + GROUP_BLOG_ATTEMPT_AVAIL_EVENT,
        messageMap.get(GROUP_BLOG_ATTEMPT_AVAIL_EVENT), getEmailDigestMessage(NAUTILUS_SOURCE_TYPE,
            GROUP_BLOG_ATTEMPT_AVAIL_EVENT), NautilusUtils.getInstructorAndStudentRoles(),
        BLOG_ATTEMPT_AVAIL_EVENT, VIEW_GROUP_ITEM_ACTION, new NautilusAction[] { VIEW_GROUP_ITEM_ACTION },
        new NautilusAction[] { GROUP_GRADE_ATTEMPT_ACTION }, new NautilusAction[] {
            GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION }));

    return events;
  }
}
