/*
 * Exercises the discussion board's database routines through its loaders and persisters: lifecycle
 * and lock saves, per-user read state across a whole thread, thread trees with level data,
 * previous and next thread lookup, forum copies and the dashboard counts. Before each test,
 * board() starts the test platform and persists a course under a fresh suffix. It then loads that
 * course's conference and adds a forum to it, so each test starts on a new, empty board. Messages
 * are posted with DiscussionBoardJobsTest.post, which takes forum, parent (null for a new thread),
 * author and subject. Two tests cast to the Impl loaders to reach loadTreeWithStatus and
 * loadForumNumberByCourseIdDash.
 */
package blackboard.persist.discussionboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.discussionboard.impl.ConferenceDbLoaderImpl;
import blackboard.persist.discussionboard.impl.MessageDbLoaderImpl;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The discussion board's stored functions: thread state, thread navigation, forum copy and
 * the dashboard counts.
 */
class DiscussionBoardProcedureJobsTest
{
  /**
   * The System.nanoTime suffix serves as course id, batch uid, title and user name, so repeated
   * runs against the same database do not collide on unique names.
   */
  private String _sfx;
  private Course _course;
  private User _user;
  private Conference _conf;
  private Forum _forum;

  @BeforeEach
  void board() throws Exception
  {
    TestPlatform.start();
    _sfx = "t6db" + System.nanoTime();
    _course = new Course();
    _course.setCourseId(_sfx);
    _course.setBatchUid(_sfx);
    _course.setTitle(_sfx);
    CourseDbPersister.Default.getInstance().persist(_course);
    _user = user(_sfx);
    // the course's own conference
    _conf = ConferenceDbLoader.Default.getInstance().loadByCourseId(_course.getId());
    // The forum hangs on _conf, so it can only be created once the conference has been loaded.
    _forum = forum("Forum " + _sfx);
  }

  /**
   * Each call needs a distinct name, since the name is both user name and batch uid; the second
   * user in a test gets the suffix plus "o".
   */
  private User user(String name) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    return u;
  }

  private Forum forum(String title) throws Exception
  {
    Forum f = new Forum();
    f.setConferenceId(_conf.getId());
    f.setTitle(title);
    ForumDbPersister.Default.getInstance().persist(f);
    return f;
  }

  @Test
  void lifecycleLockAndThreadReadState() throws Exception
  {
    Message thread = DiscussionBoardJobsTest.post(_forum, null, _user, "Thread");
    Message reply = DiscussionBoardJobsTest.post(_forum, thread, _user, "Re");
    Message deep = DiscussionBoardJobsTest.post(_forum, reply, _user, "Re: Re");
    MessageDbLoader ml = MessageDbLoader.Default.getInstance();

    // Lifecycle and lock are set on the top message only.
    thread.setLifecycle(Message.MessageLifecycle.HIDDEN);
    thread.setIsThreadLocked(true);
    MessageDbPersister.Default.getInstance().saveMessageLifeCycleAndThreadLock(thread);
    Message back = ml.loadById(thread.getId());
    assertEquals(Message.MessageLifecycle.HIDDEN, back.getLifecycle());
    assertTrue(back.getIsThreadLocked());
    // The reply keeps PUBLISHED, so saving lifecycle and lock on a top message changes that row
    // alone and not its replies.
    assertEquals(Message.MessageLifecycle.PUBLISHED, ml.loadById(reply.getId()).getLifecycle());

    // reply already has a state row, the others get one
    UserMsgStateDbPersister sp = UserMsgStateDbPersister.Default.getInstance();
    // The reply's row is written as unread first, so the thread-wide call below must overwrite an
    // existing row as well as insert rows for thread and deep.
    sp.updateReadStatusByMsgId(false, reply.getId(), _user.getId());
    sp.updateThreadReadStatusByTopMsgId(true, thread.getId(), _user.getId());
    UserMsgStateDbLoader sl = UserMsgStateDbLoader.Default.getInstance();
    for (Message m : new Message[] { thread, reply, deep })
    {
      // deep sits two levels under thread, so all three being read shows that the thread update
      // reaches below the direct replies.
      assertTrue(sl.loadByMsgMainIdAndUserId(m.getId(), _user.getId()).getReadState());
    }
    sp.updateThreadReadStatusByTopMsgId(false, thread.getId(), _user.getId());
    // Clearing the thread's read state reaches the grandchild too.
    assertFalse(sl.loadByMsgMainIdAndUserId(deep.getId(), _user.getId()).getReadState());
  }

  @Test
  void threadAndReadStateInTheCallersTransaction() throws Exception
  {
    Message thread = DiscussionBoardJobsTest.post(_forum, null, _user, "Thread");
    MessageDbLoaderImpl ml = (MessageDbLoaderImpl)MessageDbLoader.Default.getInstance();
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // With auto-commit off, the persist, the tree load and the read-state write below share one
      // uncommitted transaction on this connection.
      con.setAutoCommit(false);
      // a thread posted in the caller's transaction loads on its connection
      Message draft = new Message();
      draft.setForumId(_forum.getId());
      draft.setUserId(_user.getId());
      draft.setSubject("In transaction");
      draft.setPostDate(Calendar.getInstance());
      draft.setLifecycle(Message.MessageLifecycle.PUBLISHED);
      MessageDbPersister.Default.getInstance().persist(draft, con);
      // The tree is loaded on the same connection, so the uncommitted draft is visible; asked for
      // a top message, the tree's first entry is that message itself.
      assertEquals(draft.getId(), ml.loadTreeWithStatus(draft.getId(), _user.getId(), con).get(0).getId());
      // a first read in that transaction goes back with it
      UserMsgStateDbPersister.Default.getInstance().updateReadStatusByMsgId(true, thread.getId(), _user.getId(), con);
      // The rollback drops the draft and the read-state row written inside the transaction.
      con.rollback();
    }
    finally
    {
      // Releasing in finally returns the connection even when an assertion inside the try fails.
      ConnectionManager.releaseDefaultConnection(con);
    }
    // The thread was posted outside the transaction and had no state row before, so a missing key
    // here shows that the rollback undid the first read.
    assertThrows(KeyNotFoundException.class,
        () -> UserMsgStateDbLoader.Default.getInstance().loadByMsgMainIdAndUserId(thread.getId(), _user.getId()));
  }

  @Test
  void theTreeOfAThreadWithItsReplies() throws Exception
  {
    Message thread = DiscussionBoardJobsTest.post(_forum, null, _user, "Thread");
    Message reply = DiscussionBoardJobsTest.post(_forum, thread, _user, "Re");
    Message second = DiscussionBoardJobsTest.post(_forum, thread, _user, "Re 2");
    Message deep = DiscussionBoardJobsTest.post(_forum, reply, _user, "Re: Re");
    // The deepest message is asked for, yet the whole thread comes back from its top, so the
    // loader climbs to the top message first.
    List<Message> tree = ((MessageDbLoaderImpl)MessageDbLoader.Default.getInstance()).loadTreeWithStatus(deep.getId(), _user.getId());
    // the top message once, then its replies level by level with their places below their parents
    assertEquals(List.of(thread.getId(), reply.getId(), second.getId(), deep.getId()),
        tree.stream().map(Message::getId).collect(Collectors.toList()));
    // levels below / place among the replies to the same parent; the top's level is that of the message asked for
    assertEquals(List.of("2/0", "1/1", "1/2", "2/1"), tree.stream()
        .map(m -> m.getMessageStatus().getAncestorDistance() + "/" + m.getMessageStatus().getParentPosition())
        .collect(Collectors.toList()));
  }

  @Test
  void previousAndNextThread() throws Exception
  {
    // A second author is needed so that a draft can belong to someone other than _user.
    User other = user(_sfx + "o");
    Message first = DiscussionBoardJobsTest.post(_forum, null, _user, "One");
    Message draft = DiscussionBoardJobsTest.post(_forum, null, other, "Draft of another");
    draft.setLifecycle(Message.MessageLifecycle.DRAFT);
    // Turning the other user's thread into a draft keeps it in the forum but out of _user's
    // navigation.
    MessageDbPersister.Default.getInstance().saveMessageLifeCycleAndThreadLock(draft);
    Message second = DiscussionBoardJobsTest.post(_forum, null, _user, "Two");
    // A reply is not a thread, so it must not appear between "Two" and "Three".
    DiscussionBoardJobsTest.post(_forum, second, _user, "Re: Two");
    Message third = DiscussionBoardJobsTest.post(_forum, null, _user, "Three");
    MessageDbLoader ml = MessageDbLoader.Default.getInstance();

    // The result holds the previous thread id at index 0 and the next at index 1; for "Two", _user
    // sees "One" and "Three", skipping the other user's draft posted between them.
    Id[] around = ml.findPreviousAndNextThreadIdsInForum(_forum.getId(), second.getId(), _user.getId());
    assertEquals(first.getId(), around[0]);
    assertEquals(third.getId(), around[1]);
    around = ml.findPreviousAndNextThreadIdsInForum(_forum.getId(), first.getId(), _user.getId());
    // The first thread has no previous thread, so index 0 is null rather than an exception.
    assertNull(around[0]);
    assertEquals(second.getId(), around[1]);
    // the other user's draft is in that user's own list only
    assertEquals(draft.getId(), ml.findPreviousAndNextThreadIdsInForum(_forum.getId(), first.getId(),
        other.getId())[1]);
  }

  @Test
  void copyForumWithAndWithoutMessages() throws Exception
  {
    Message thread = DiscussionBoardJobsTest.post(_forum, null, _user, "Thread");
    DiscussionBoardJobsTest.post(_forum, thread, _user, "Re");
    ForumDbLoader fl = ForumDbLoader.Default.getInstance();

    // With false and a title, the copy takes the new title and carries the messages; the fourth
    // argument is passed as null here.
    Id copyId = fl.forumSingleCopy(_forum.getId(), _conf.getId(), false, null, "Copy " + _sfx);
    // loadById is handed an Id of the forum data type built from the returned key.
    Forum copy = fl.loadById(Id.generateId(Forum.DATA_TYPE, ((PkId)copyId).getPk1()));
    assertEquals("Copy " + _sfx, copy.getTitle());
    assertEquals(_conf.getId(), copy.getConferenceId());
    List<Message> threads = MessageDbLoader.Default.getInstance().loadAllByForumId(copy.getId());
    // Two messages were copied but one entry comes back, because loadAllByForumId returns threads
    // with their replies under getResponses.
    assertEquals(1, threads.size());
    // The copied thread gets a new id, so the copy is a new row and not the original moved.
    assertFalse(thread.getId().equals(threads.get(0).getId()));
    assertEquals("Re", threads.get(0).getResponses().get(0).getSubject());

    // With true and a null title, the copy keeps the source forum's title and gets no messages.
    copyId = fl.forumSingleCopy(_forum.getId(), _conf.getId(), true, null, null);
    Forum settings = fl.loadById(Id.generateId(Forum.DATA_TYPE, ((PkId)copyId).getPk1()));
    assertEquals(_forum.getTitle(), settings.getTitle());
    assertTrue(MessageDbLoader.Default.getInstance().loadAllByForumId(settings.getId()).isEmpty());
  }

  @Test
  void dashboardCounts() throws Exception
  {
    User other = user(_sfx + "o");
    // A forum with no messages is created so that the zero rows of each count can be checked.
    Forum empty = forum("Empty " + _sfx);
    Message thread = DiscussionBoardJobsTest.post(_forum, null, _user, "Thread");
    // The reply comes from the other user, giving two participants and a 2 to 1 split of posts
    // between the users.
    Message reply = DiscussionBoardJobsTest.post(_forum, thread, other, "Re");
    DiscussionBoardJobsTest.post(_forum, reply, _user, "Re: Re");
    ConferenceDbLoader cl = ConferenceDbLoader.Default.getInstance();

    List<Conference> confs = cl.loadConferenceWithStatusByCourseId(_course.getId());
    assertEquals(1, confs.size());
    assertEquals(_conf.getId(), confs.get(0).getId());
    // Two forums, two posters and three messages in the course's single conference.
    assertEquals(2, confs.get(0).getStatus().getForumCount());
    assertEquals(2, confs.get(0).getStatus().getParticipantCount());
    assertEquals(3, confs.get(0).getStatus().getMsgCount());

    List<Forum> perForum = ((ConferenceDbLoaderImpl)cl).loadForumNumberByCourseIdDash(_course.getId());
    assertEquals(2, perForum.size());
    assertEquals(_forum.getId(), perForum.get(0).getId());
    // The forum with messages comes first and holds 2 in its forumCount field; the empty forum
    // holds 0.
    assertEquals(2, perForum.get(0).getStatus().getForumCount());
    assertEquals(0, perForum.get(1).getStatus().getForumCount());

    List<Forum> dash = cl.loadDashboardDetails(_course.getId(), _user.getId());
    assertEquals(2, dash.size());
    // The count is 2, not the forum's 3 messages, so the dashboard counts only the given user's
    // posts; the average post position comes back as a string with two decimals.
    assertEquals(2, dash.get(0).getStatus().getMsgCount());
    assertEquals("1.00", dash.get(0).getStatus().getAvgPostPosition());
    assertEquals(empty.getId(), dash.get(1).getId());
    assertEquals(0, dash.get(1).getStatus().getMsgCount());

    List<Conference> byUser = ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(_forum.getId(), null);
    assertEquals(2, byUser.size());
    // The test does not rely on the order of the per-user rows, so the row carrying _user's key is
    // found by comparing raw keys; mine is then its index and 1 - mine the other row's.
    int mine = ((PkId)_user.getId()).getPk1() == ((PkId)byUser.get(0).getId()).getPk1() ? 0 : 1;
    assertEquals(2, byUser.get(mine).getStatus().getMsgCount());
    assertEquals(1, byUser.get(1 - mine).getStatus().getMsgCount());
    // Given a reply id instead of a forum id, the count still yields one row per poster in that
    // thread, two here.
    assertEquals(2, ForumDbLoader.Default.getInstance().MsgCountByForumIdOrThreadId(null, reply.getId()).size());

    List<Message> tree = ((MessageDbLoaderImpl)MessageDbLoader.Default.getInstance()).loadTreeWithStatus(reply.getId(), _user.getId());
    assertEquals(thread.getId(), tree.get(0).getId());
    // Asked for the reply, one level below the thread, the top entry carries ancestor distance 1.
    assertEquals(Integer.valueOf(1), tree.get(0).getMessageStatus().getAncestorDistance());
  }
}
