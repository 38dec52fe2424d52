/*
 * Plugs the discussion board into the gradebook as a score provider. A gradable item's course id
 * and link id are first resolved as a graded thread. If no thread is found, they are resolved as a
 * graded forum through the forum registry under the FORUM_GRADE_HANDLE key. That thread-then-forum
 * order decides the type name, the edit URL and the content validity answer, while activity types
 * come from one lazily built map that both activity-type getters share.
 */
package blackboard.platform.discussionboard;

import blackboard.base.NameValue;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.datamanager.impl.DiscussionEventManager;
import blackboard.data.discussionboard.datamanager.impl.ForumManagerImpl;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.BaseScoreProviderTool;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.ScoreProviderTool;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.BundleUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The discussion board score provider tool.
 *
 */
public class DiscussionScoreProviderTool extends BaseScoreProviderTool
{
  /**
   * Serves as both the map key and the NameValue value of the single activity type; the entry's
   * display label comes from the discussion_board bundle.
   */
  public static final String POST_ACTIVITY_TYPE = "post";
  /**
   * Stays null until the first activity-type getter fills it, so the map must never be read
   * directly.
   */
  private Map<String, NameValue> _activityTypes = null;


  @Override
  public Collection<NameValue> getActivityTypes()
  {
    // Must run before the map is read, because the map is null until this call fills it.
    populateActivityTypesIfNeeded();
    // Returns the map's values view, which holds just the post entry.
    return _activityTypes.values();
  }

  @Override
  public Set<String> getActivityTypesSet()
  {
    populateActivityTypesIfNeeded();
    return _activityTypes.keySet();
  }

  /**
   * Builds the map once; later calls find it non-null and do nothing, so the localized label is
   * fixed at first use.
   */
  private void populateActivityTypesIfNeeded() {
    if (_activityTypes == null) {
      _activityTypes = new HashMap<String, NameValue>();
      _activityTypes.put(POST_ACTIVITY_TYPE, new NameValue(BundleUtil.getMessage(
          "discussion_board", "dbui.posts"), POST_ACTIVITY_TYPE));
    }
  }

  @Override
  public String getHandle()
  {
    return ScoreProvider.DISCUSSION_BOARD;
  }

  @Override
  public boolean supportsResetAll()
  {
    return true;
  }

  @Override
  public boolean supportsViewAllActivity()
  {
    return true;
  }

  @Override
  public void handleNeedsGrading(OutcomeDefinition outcomeDefinition, AttemptDetail attempt, CourseMembership member)
  {
    // Hands the event straight to the discussion event manager; this tool keeps no grading state
    // of its own.
    DiscussionEventManager.handleNeedsGrading(outcomeDefinition, attempt, member);
  }

  /**
   * Returns the localized type name for this score provider.
   *
   * @return tool type string.
   */
  @Override
  public String getLocalizedTypeName()
  {
    // Joins the forum and thread category labels with a slash, naming both kinds of item this
    // provider can grade.
    String forumStr = BundleManagerFactory.getInstance().getBundle("discussion_board").getString("dbui.grade.forum.rubric.category");
    String threadStr = BundleManagerFactory.getInstance().getBundle("discussion_board").getString("dbui.grade.thread.rubric.category");
    return forumStr + "/" + threadStr;
  }

  /**
   * Returns the localized type name for the given gradable item.
   *
   * @return tool type string.
   */
  @Override
  public String getTypeName(
    ScoreProviderTool.GradableItemInfo gradableItem)
  {
    // A thread found for the link id means a thread grade. A null result, whether no thread exists
    // or the lookup failed, gives the forum label without checking that a forum exists.
    Message m = loadGradedThread(gradableItem);

    if (m == null)
    {
      return BundleManagerFactory.getInstance().getBundle("discussion_board").getString("dbui.grade.forum.rubric.category");
    }

    return BundleManagerFactory.getInstance().getBundle("discussion_board").getString("dbui.grade.thread.rubric.category");
  }

  /**
   * @see blackboard.platform.gradebook2.ScoreProviderTool#getItemEditUrl(blackboard.platform.gradebook2.ScoreProviderTool.GradableItemInfo, String)
   */
  @Override
  public String getItemEditUrl(ScoreProviderTool.GradableItemInfo gradableItem, String returnURL)
  {
    // Uses the same thread-first resolution as getTypeName: a thread gives a thread-edit URL,
    // otherwise a forum-edit URL is tried.
    Message thread = loadGradedThread(gradableItem);
    String forumId;
    String confId;
    if (thread == null)
    {
      // Forum grade.
      Forum f = loadGradedForum(gradableItem);
      // No registry entry and a persistence error both leave the forum null here, so no edit link
      // is offered.
      if (f != null)
      {
        confId = f.getConferenceId().toExternalString();
        forumId = f.getId().toExternalString();
      } else
      {
        //If forum was deleted, do not render edit icon and edit url
        return null;
      }

      // The forum edit page needs the course, conference and forum ids, all in external string
      // form.
      return "/webapps/discussionboard/do/forum?action=modify&nav=discussion_board_entry&course_id=" +
             gradableItem.getCourseId().toExternalString() + "&conf_id=" + confId + "&forum_id=" + forumId;
    }

    // Thread grade.
    forumId = thread.getForumId().toExternalString();
    // Stays empty if the forum lookup below fails; the URL is still built, just with an empty
    // conf_id.
    confId = "";

    try
    {
      // The thread holds only its forum id, so the forum is loaded to reach its conference id.
      Forum forum = ForumManagerImpl.getInstance().loadById(thread.getForumId());
      confId = forum.getConferenceId().toExternalString();
    } catch (Exception e)
    {
      // The error is logged rather than thrown, so the caller still gets a link.
      LogServiceFactory.getInstance().logError("Failed to load forum for id " + forumId, e);
    }

    String messageId = thread.getId().toExternalString();
    String threadId = messageId; //for root thread, thread id is same as message id
    return "/webapps/discussionboard/do/message?action=modify&do=modify&course_id=" +
           gradableItem.getCourseId().toExternalString() + "&conf_id=" + confId + "&thread_id=" + threadId + "&nav=db_thread_list&nav=db_thread_list_entry&forum_id=" + forumId + "&message_id=" + messageId;
  }
  
 
  /**
   * @see blackboard.platform.gradebook2.ScoreProviderTool#isHasItemEditUrl(boolean)
   */
  @Override
  public boolean isHasItemEditUrl(boolean supportsReturnURL)
  {
    // Offers an edit URL only when the caller does not support a return URL; getItemEditUrl builds
    // its links without using returnURL.
    return !supportsReturnURL;
  }

  /**
   * Returns the forum object for the grade handle.
   *
   * @param gradableItem
   * @return
   */
  private Forum loadGradedForum(
    ScoreProviderTool.GradableItemInfo gradableItem)
  {
    Id courseId = gradableItem.getCourseId();
    String linkId = gradableItem.getLinkId();
    Forum forum = null;

    try
    {
      // The registry maps a gradebook link id within a course to a forum under FORUM_GRADE_HANDLE;
      // no entry means the item is not a forum grade.
      ForumRegistryEntry fre = ForumRegistryEntryDbLoader.Default.getInstance().loadByLinkRefIdAndKey(
        "FORUM_GRADE_HANDLE", courseId, linkId);

      if (fre == null)
      {
        return null;
      }

      // Loads the forum by the forum id stored on the registry entry.
      forum = ForumDbLoader.Default.getInstance().loadById(fre.getForumId());
    } catch (PersistenceException pe)
    {
      // A persistence error is logged and null is returned, the same result as a missing entry.
      LogServiceFactory.getInstance().logError(
        "Error loading forum for linkId: [" + linkId + "] and course id: [" + courseId.toExternalString() + "].", pe);
    }

    return forum;
  }

  /**
   * Returns the thread for the grade handle.
   *
   * @param gradableItem
   * @return
   */
  private Message loadGradedThread(
    ScoreProviderTool.GradableItemInfo gradableItem)
  {
    Message message = null;

    try
    {
      // Any exception leaves the message null, so a failed lookup looks the same to callers as an
      // item that is not a thread grade.
      message = MessageDbLoader.Default.getInstance().loadThreadByLinkRefId(gradableItem.getCourseId(),
                                                                            gradableItem.getLinkId());
    } catch (Exception knfe)
    {
    }

    return message;
  }

  @Override
  public Boolean isValidContent(Id courseId, String linkrefid) {
    // Gives one of three answers: true when the link id matches a graded thread or a forum
    // registry entry, false when it matches neither, and null when either lookup throws a
    // PersistenceException.
    try
    {
      // The thread is checked first, as in loadGradedThread; only a miss moves on to the forum
      // registry.
      if ( null != MessageDbLoader.Default.getInstance().loadThreadByLinkRefId(courseId, linkrefid)) {
        return true;
      }
    }
    catch ( PersistenceException e ) {
      LogServiceFactory.getInstance().logError("Could not determine if linked content is valid", e);
      return null;
    }
    try
    {
      ForumRegistryEntry linkRefIdList =
          ForumRegistryEntryDbLoader.Default.getInstance().loadByLinkRefIdAndKey(
              "FORUM_GRADE_HANDLE", courseId, linkrefid);
      // A registry entry means a forum grade still exists for this link.
      return null != linkRefIdList;
    }
    catch ( PersistenceException e ) {
      LogServiceFactory.getInstance().logError("Could not determine if linked content is valid", e);
      return null;
    }
  }
}
