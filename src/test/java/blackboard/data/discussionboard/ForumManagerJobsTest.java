/*
 * Stores a course, a user and a forum, then blocks and unblocks the user in that forum through the
 * forum manager. The user's role in the forum is read back after each step. A nanoTime suffix
 * keeps the names unique between runs.
 */
package blackboard.data.discussionboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.datamanager.ForumManagerEx;
import blackboard.data.discussionboard.datamanager.ForumManagerExFactory;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * A forum's manager: users blocked in a forum by their batch uids, and let in again.
 */
class ForumManagerJobsTest
{
  @Test
  void aBlockedUserIsLetInAgain() throws Exception
  {
    // Started inside the test, since this class has no setup method.
    TestPlatform.start();
    String sfx = "h4fm" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    // The batch uid is set to the same string as the user name, and that string is what is passed
    // to setBlockUsersByUsernames.
    u.setBatchUid(sfx);
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    Forum f = new Forum();
    // The course's conference is loaded right after the course is saved, so one is expected to
    // exist for each new course.
    f.setConferenceId(ConferenceDbLoader.Default.getInstance().loadByCourseId(c.getId()).getId());
    f.setTitle("Forum " + sfx);
    ForumDbPersister.Default.getInstance().persist(f);

    ForumManagerEx fm = ForumManagerExFactory.getInstance();
    UserForumSettingsDbLoader loader = UserForumSettingsDbLoader.Default.getInstance();
    fm.setBlockUsersByUsernames(f.getId(), new String[] { sfx }, true);
    assertEquals(UserForumSettings.ForumRole.BLOCKED, loader.loadByForumIdAndUserId(f.getId(), u.getId()).getForumRole());
    // Passing false restores the DEFAULT role; true set it to BLOCKED.
    fm.setBlockUsersByUsernames(f.getId(), new String[] { sfx }, false);
    assertEquals(UserForumSettings.ForumRole.DEFAULT, loader.loadByForumIdAndUserId(f.getId(), u.getId()).getForumRole());
  }
}
