/*
 * Builds a discussion thread in a new course and checks loads, a thread move, read state and
 * subscriptions. The post helper persists a published message dated now, under a parent when one
 * is given; the test chains its results into a thread, a reply, a second top-level message the
 * reply is moved under, and a reply to that. The counts after the move depend on it: the first
 * thread is left with one message and the second gains two. The same user writes every message,
 * which the per-user counts rely on.
 */
package blackboard.persist.discussionboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.datamanager.ForumManagerExFactory;
import blackboard.data.discussionboard.datamanager.ForumManagerFactory;
import blackboard.data.discussionboard.datamanager.MessageManagerFactory;
import blackboard.data.discussionboard.datamanager.UserMsgStateManager;
import blackboard.data.discussionboard.datamanager.UserMsgStateManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A course's conference with a forum, a thread and a reply, a user's read status, a blocked user.
 */
class DiscussionBoardJobsTest
{
  /**
   * Persists a published message in the forum dated now; a null parent makes it the top message of
   * a new thread, otherwise it replies to that parent.
   */
  static Message post(Forum f, Message parent, User u, String subject) throws Exception
  {
    Message m = new Message();
    m.setForumId(f.getId());
    m.setUserId(u.getId());
    m.setSubject(subject);
    m.setPostDate(Calendar.getInstance());
    m.setLifecycle(Message.MessageLifecycle.PUBLISHED);
    if (parent != null)
    {
      m.setParentId(parent.getId());
    }
    MessageDbPersister.Default.getInstance().persist(m);
    return m;
  }

  @Test
  void conferenceForumThreadAndReadStatus() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4db" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);

    // the course brought its conference; a new course lists no forums
    Conference conf = ConferenceDbLoader.Default.getInstance().loadByCourseId(c.getId());
    // The conference that comes with the course is expected to carry the course title.
    assertEquals(sfx, conf.getTitle());
    assertTrue(ForumManagerFactory.getInstance().loadByCourseId(c.getId()).isEmpty());

    Forum f = new Forum();
    f.setConferenceId(conf.getId());
    f.setTitle("Forum " + sfx);
    ForumDbPersister.Default.getInstance().persist(f);
    assertEquals("Forum " + sfx, ForumDbLoader.Default.getInstance().loadByConferenceId(conf.getId()).get(0).getTitle());

    Message thread = post(f, null, u, "Thread");
    // no read state yet: unread; a user with no forum settings can be blocked
    assertEquals(1, MessageManagerFactory.getMessageManagerInstance().loadUnreadByForum(f.getId(), u.getId()).size());
    // Users are blocked by user name; since the user has no forum settings row yet, one with the
    // BLOCKED role must be loadable afterwards.
    ForumManagerExFactory.getInstance().setBlockUsersByUsernames(f.getId(), new String[] { sfx }, true);
    assertEquals(UserForumSettings.ForumRole.BLOCKED,
        UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(f.getId(), u.getId()).getForumRole());
    Message reply = post(f, thread, u, "Re: Thread");
    MessageDbLoader ml = MessageDbLoader.Default.getInstance();
    List<Message> children = ml.loadImmediateChildrenByMessageId(thread.getId());
    assertEquals(1, children.size());
    assertEquals(reply.getId(), children.get(0).getId());
    // The forum load returns top messages only, with replies under getResponses, so the one thread
    // holds the reply.
    List<Message> threads = ml.loadAllByForumId(f.getId());
    assertEquals(1, threads.size());
    assertEquals(reply.getId(), threads.get(0).getResponses().get(0).getId());
    // the thread displays: a message with its attachments (an outer join), the thread of a reply
    // and the user's messages in the thread
    assertEquals("Re: Thread", ml.loadById(reply.getId(), null, true).getSubject());
    assertEquals(thread.getId(), ml.loadTopThreadById(reply.getId()).getId());
    // The thread and its reply are both by this user, which gives 2.
    assertEquals(2, ml.collectMessagesByUserIdAndThreadId(u.getId(), thread.getId()).size());
    // the thread's messages, and one each when the reply moves to another thread
    assertEquals(2, MessageManagerFactory.getMessageManagerInstance().collectMessagesByThreadId(thread.getId()).size());
    Message other = post(f, null, u, "Other");
    // Re-parenting the reply and persisting moves it: the old thread keeps only its top message,
    // 1, while the other thread holds its top message and the reply, 2.
    reply.setParentId(other.getId());
    MessageDbPersister.Default.getInstance().persist(reply);
    assertEquals(1, MessageManagerFactory.getMessageManagerInstance().collectMessagesByThreadId(thread.getId()).size());
    assertEquals(2, MessageManagerFactory.getMessageManagerInstance().collectMessagesByThreadId(other.getId()).size());

    // Marking the reply read for this user and then resetting it for all users flips the stored
    // state from true to false.
    UserMsgStateDbPersister.Default.getInstance().updateReadStatusByMsgId(true, reply.getId(), u.getId());
    assertTrue(UserMsgStateDbLoader.Default.getInstance().loadByMsgMainIdAndUserId(reply.getId(), u.getId()).getReadState());
    UserMsgStateDbPersister.Default.getInstance().updateReadStatusToUnreadForAllUsers(reply.getId());
    assertFalse(UserMsgStateDbLoader.Default.getInstance().loadByMsgMainIdAndUserId(reply.getId(), u.getId()).getReadState());

    // a user with no state row for the thread subscribes to it from a reply, and unsubscribes
    Message second = post(f, other, u, "Re: Other");
    UserMsgStateManager ums = UserMsgStateManagerFactory.getInstance();
    // With no state row for this thread yet, the indicator reads N.
    assertEquals("N", ums.getSubscribedInd(other.getId(), u.getId()));
    // The indicator is set through the reply's Id but read on the thread's top message; the second
    // identical call turns it from Y back to N.
    ums.setSubscribedInd(second.getId(), u.getId());
    assertEquals("Y", ums.getSubscribedInd(other.getId(), u.getId()));
    ums.setSubscribedInd(second.getId(), u.getId());
    assertEquals("N", ums.getSubscribedInd(other.getId(), u.getId()));
  }
}
