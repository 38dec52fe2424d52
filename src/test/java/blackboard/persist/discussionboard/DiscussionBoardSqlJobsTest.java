/*
 * Reads one small thread back through the message loader's status queries and checks joined user
 * data, tree levels, per-user read flags, counts and subject search. The single test builds its
 * board by hand: a COURSE conference owner, a conference for that owner and course, a forum, a
 * thread and one reply. Only the reply is marked read, which gives the read and unread split that
 * several assertions depend on.
 */
package blackboard.persist.discussionboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of the message loader: a thread read through its status queries (thread,
 * forum with counts, one message, search).
 */
class DiscussionBoardSqlJobsTest
{
  @Test
  void threadWithStatusCountsAndSearch() throws Exception
  {
    // The platform must be started before any persister is used.
    TestPlatform.start();
    String sfx = "t5db" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("Gina");
    u.setFamilyName("Fox");
    UserDbPersister.Default.getInstance().persist(u);
    // The conference needs an owner row; the owner is persisted first so that its id exists for
    // setConferenceOwnerId.
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerId(c.getId());
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    ((ConferenceOwnerDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getPersister(ConferenceOwnerDbPersister.TYPE)).persist(owner);
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owner.getId());
    conf.setCourseId(c.getId());
    conf.setTitle("Board " + sfx);
    ConferenceDbPersister.Default.getInstance().persist(conf);
    Forum f = new Forum();
    f.setConferenceId(conf.getId());
    f.setTitle("Forum " + sfx);
    ForumDbPersister.Default.getInstance().persist(f);
    Message thread = DiscussionBoardJobsTest.post(f, null, u, "Thread " + sfx);
    Message reply = DiscussionBoardJobsTest.post(f, thread, u, "Re: Thread");
    // Only the reply is marked read; the thread stays unread for this user.
    UserMsgStateDbPersister.Default.getInstance().updateReadStatusByMsgId(true, reply.getId(), u.getId());

    MessageDbLoader ml = MessageDbLoader.Default.getInstance();
    List<Message> msgs = ml.loadMessageThreadWithStatus(thread.getId(), u.getId(), true, false, true);
    assertEquals(2, msgs.size());
    assertEquals(thread.getId(), msgs.get(0).getId());
    // The thread's author is joined onto the message, so the family name is available without a
    // separate user load.
    assertEquals("Fox", msgs.get(0).getUser().getFamilyName());
    // The reply is one level below the thread.
    assertEquals(Integer.valueOf(1), msgs.get(1).getMessageStatus().getAncestorDistance());
    assertFalse(msgs.get(0).getMessageStatus().getIsRead());
    assertTrue(msgs.get(1).getMessageStatus().getIsRead());
    // With these flags only one of the two messages comes back, and its status topic is the
    // thread's subject.
    List<Message> unread = ml.loadMessagesByForumIdWithStatus(f.getId(), u.getId(), true, false, true, false);
    assertEquals(1, unread.size());
    assertEquals("Thread " + sfx, unread.get(0).getMessageStatus().getTopic());

    List<Message> tops = ml.loadTopThreadsWithStatusAndCountsByForumId(f.getId(), u.getId(), true, false, true);
    assertEquals(1, tops.size());
    // Both counts are 1 here: the thread has one reply, and that reply is the message marked read.
    assertEquals(1, tops.get(0).getMessageStatus().getTotalCount());
    assertEquals(1, tops.get(0).getMessageStatus().getReadCount());
    // numberOfChildren counts the one direct reply.
    assertEquals(1, ml.loadWithStatusByIdAndUserId(thread.getId(), u.getId()).getMessageStatus().getNumberOfChildren());
    // With all flags false, both messages of the listed thread are returned.
    assertEquals(2, ml.loadMessagesByThreadIdsWithStatus(Collections.singletonList(thread.getId()), f.getId(),
        u.getId(), false, false, false).size());

    // The lower-case text "re: thr" finds the reply titled "Re: Thread", so the match ignores
    // case; the thread's own subject lacks the "Re: " part.
    List<Message> found = ml.loadMessagesBySearchWithStatus(u.getId(), "course", c.getId(), "re: thr", null, null,
        false, true, false);
    assertEquals(1, found.size());
    assertEquals(reply.getId(), found.get(0).getId());
  }
}
