/*
 * Saves a course directly and then a group through CourseGroupManagerFactory. It inspects the
 * stored group, its tab, the tab's layout family, the default layout, and the modules placed in
 * column 0. The group is then renamed and saved again to check that its page and tab id are kept.
 */
package blackboard.platform.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A single course group saved through the platform group manager gets its own module page: a tab
 * with a two-column, personalizable layout family whose default layout holds the group modules.
 */
class GroupPersistJobsTest
{
  @Test
  void persistSingleGroupCreatesItsPage() throws Exception
  {
    TestPlatform.start();
    String n = "T4P" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(n);
    // The batch uid is set to the same unique string as the course id.
    c.setBatchUid(n);
    c.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(c);

    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle("Group " + n);
    // persistGroup is expected to create the page and to set the tab id on g itself, which the
    // last check compares against.
    CourseGroupManagerFactory.getInstance().persistGroup(g);

    Group loaded = GroupDAO.get().loadById(g.getId());
    assertEquals("Group " + n, loaded.getTitle());
    // A tab id that is both non-null and set shows that a page was made for the group.
    assertTrue(loaded.getTabId() != null && loaded.getTabId().isSet());
    LayoutFamily lf = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(loaded.getTabId());
    assertTrue(lf.getCustomizableInd());
    assertEquals(LayoutFamily.Type.LAYOUT_2COL, lf.getLayoutFamilyType());
    // The default layout, split evenly, holds the three group modules in its first column.
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(loaded.getTabId());
    assertEquals(50, layout.getContentColumn1());
    assertEquals(50, layout.getContentColumn2());
    List<String> modules = new ArrayList<String>();
    // Only column 0 entries are collected, in the loader's order, each mapped to its module's ext
    // ref for the ordered comparison.
    for (ModuleLayout ml : ModuleLayoutDbLoader.Default.getInstance().loadByLayoutId(layout.getId()))
    {
      if (ml.getColumnNumber() == 0)
      {
        modules.add(ModuleDbLoader.Default.getInstance().loadById(ml.getModuleId()).getExtRef());
      }
    }
    assertEquals(List.of("learning/group-properties", "learning/group-tools", "learning/group-coursework"),
                 modules);

    // Saving the group again keeps its page.
    loaded.setTitle("Renamed " + n);
    // The loaded group already carries its tab id, so this save is an update that must leave that
    // tab id unchanged.
    CourseGroupManagerFactory.getInstance().persistGroup(loaded);
    assertEquals(g.getTabId(), GroupDAO.get().loadById(g.getId()).getTabId());
    assertEquals("Renamed " + n, GroupDAO.get().loadById(g.getId()).getTitle());
  }
}
