package blackboard.platform.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Course groups through the platform group manager: a group created with a tool, the group tools of
 * its course, the lifecycle handlers told of a new group, and the group deleted.
 */
class CourseGroupManagerTest
{
  @Test
  void createListToolsAndDeleteGroup() throws Exception
  {
    TestPlatform.start();
    String n = "T4G" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(n);
    c.setBatchUid(n);
    c.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(c);

    // A group set with one group: the set's tool is copied to its group.
    CourseGroupManager mgr = CourseGroupManagerFactory.getInstance();
    Group set = new Group();
    set.setCourseId(c.getId());
    set.setTitle("Set " + n);
    set.setGroupSet(true);
    AvailableGroupTool tool = new AvailableGroupTool();
    tool.setApplicationHandle("discussion_board");
    set.getAvailableTools().add(tool);
    Group g = mgr.createGroupSet(set, 1).iterator().next();
    assertEquals("Set " + n + " 1", GroupDAO.get().loadById(g.getId()).getTitle());
    assertTrue(GroupDAO.get().loadById(g.getId()).isAvailableTool("discussion_board"));

    assertEquals(List.of("discussion_board"), mgr.getGroupToolsAvailable(c.getId()));

    List<String> messages = new ArrayList<String>();
    mgr.deleteGroup(g.getId(), messages);
    assertTrue(messages.isEmpty());
    assertThrows(KeyNotFoundException.class, () -> GroupDAO.get().loadById(g.getId()));
    assertTrue(GroupDAO.get().loadGroupSetList(set.getId()).isEmpty());

    mgr.deleteGroupSet(set.getId());
    assertTrue(mgr.getGroupToolsAvailable(c.getId()).isEmpty());

    // A group added with the blog tool gets its blog from the lifecycle handler, and loses it with
    // the group.
    Group b = new Group();
    b.setCourseId(c.getId());
    b.setTitle("Blog group " + n);
    GroupDbPersister.Default.getInstance().persist(b);
    AvailableGroupTool blogs = new AvailableGroupTool();
    blogs.setGroupId(b.getId());
    blogs.setApplicationHandle("blogs");
    AvailableGroupToolDAO.get().persist(blogs);
    assertNull(BlogDAO.get().loadByGroupId(b.getId(), false));
    mgr.sendGroupCreatedByCXNotifications(GroupDAO.get().loadById(b.getId()));
    assertNotNull(BlogDAO.get().loadByGroupId(b.getId(), false));
    assertEquals(List.of("blogs"), mgr.getGroupToolsAvailable(c.getId()));

    mgr.deleteGroup(b.getId(), messages);
    assertTrue(messages.isEmpty());
    assertNull(BlogDAO.get().loadByGroupId(b.getId(), false));

    // A group set with the journal tool: its group gets a journal, the set itself none.
    Group jset = new Group();
    jset.setCourseId(c.getId());
    jset.setTitle("Journal set " + n);
    jset.setGroupSet(true);
    AvailableGroupTool journal = new AvailableGroupTool();
    journal.setApplicationHandle("journal");
    jset.getAvailableTools().add(journal);
    Group jg = mgr.createGroupSet(jset, 1).iterator().next();
    assertNotNull(BlogDAO.get().loadByGroupId(jg.getId(), true));
    assertNull(BlogDAO.get().loadByGroupId(jset.getId(), true));
  }
}
