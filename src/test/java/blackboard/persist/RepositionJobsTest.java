/*
 * Integration tests of the reposition operations. Each test builds a list of siblings with known
 * positions, moves one item through its persister, DAO or manager, and reads back each sibling's
 * position or the loader's order. The lists are folder contents and course menu entries,
 * announcements, discussion boards and forums, palette and design template menu items, tabs, tab
 * groups and their member tabs, and grade columns. The helpers course, content and toc store
 * fixtures at the positions given, and names carry a System.nanoTime suffix so runs do not
 * collide.
 */
package blackboard.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.datamanager.ConferenceManagerFactory;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbPersister;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;
import blackboard.persist.navigation.DesignTemplateCourseTocDbPersister;
import blackboard.platform.coursemenu.DesignTemplateCourseTocManagerFactory;
import blackboard.persist.navigation.PaletteItemDbLoader;
import blackboard.persist.navigation.PaletteItemDbPersister;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursemenu.CourseTocManagerFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The reposition_* functions: one item is moved among its siblings (folder, course menu,
 * announcements, discussion board, palette) and the siblings are renumbered around it.
 */
class RepositionJobsTest
{
  /**
   * Stores a course whose course id, batch uid and title are all the given suffix.
   */
  static Course course(String sfx) throws Exception
  {
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  /**
   * A null parent makes a top-level folder with the folder handler; any other parent gets a
   * document inside it. The position is stored as given, so tests can seed duplicates and gaps.
   */
  static Content content(Course c, Content parent, String title, int position) throws Exception
  {
    Content ct = new Content();
    ct.setCourseId(c.getId());
    ct.setTitle(title);
    ct.setIsFolder(parent == null);
    ct.setContentHandler(parent == null ? "resource/x-bb-folder" : "resource/x-bb-document");
    if (parent != null)
    {
      ct.setParentId(parent.getId());
    }
    ct.setPosition(position);
    ContentDbPersister.Default.getInstance().persist(ct);
    return ct;
  }

  /**
   * Stores an enabled link entry of the course menu at the given position, with its URL built from
   * the label.
   */
  static CourseToc toc(Course c, String label, int position) throws Exception
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel(label);
    toc.setUrl("http://example.org/" + label);
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setIsEnabled(true);
    toc.setPosition(position);
    CourseTocDbPersister.Default.getInstance().persist(toc);
    return toc;
  }

  @Test
  void folderContentsAndCourseMenuAreReordered() throws Exception
  {
    TestPlatform.start();
    Course c = course("t4rp" + System.nanoTime());
    Content folder = content(c, null, "Folder", 0);
    Content d0 = content(c, folder, "D0", 0);
    Content d1 = content(c, folder, "D1", 1);
    Content d2 = content(c, folder, "D2", 2);
    ContentDbLoader loader = ContentDbLoader.Default.getInstance();

    // The last item moves to the top; the others move down one place.
    CourseContentManagerFactory.getInstance().repositionCourseContent(d2.getId().toExternalString(), 0, 0L);
    assertEquals(0, loader.loadById(d2.getId()).getPosition());
    assertEquals(1, loader.loadById(d0.getId()).getPosition());
    assertEquals(2, loader.loadById(d1.getId()).getPosition());
    // loadChildren lists the folder's items in position order, so D2 now comes first.
    assertEquals("D2", loader.loadChildren(folder.getId()).get(0).getTitle());
    // The folder, a sibling in another list, keeps its place.
    assertEquals(0, loader.loadById(folder.getId()).getPosition());

    // Duplicate and missing positions are put right by correctChildrenPositions, item by item.
    Content f2 = content(c, null, "Folder2", 1);
    // A and B both sit at 0 and D at 5. The return value 2 matches the two items moved, B from 0
    // to 1 and D from 5 to 2, while A, created first, keeps 0.
    Content a = content(c, f2, "A", 0);
    Content b = content(c, f2, "B", 0);
    Content d = content(c, f2, "D", 5);
    assertEquals(2, CourseContentManagerFactory.getInstance().correctChildrenPositions(f2.getId()));
    assertEquals(0, loader.loadById(a.getId()).getPosition());
    assertEquals(1, loader.loadById(b.getId()).getPosition());
    assertEquals(2, loader.loadById(d.getId()).getPosition());

    CourseToc t1 = toc(c, "one", 1);
    CourseToc t2 = toc(c, "two", 2);
    CourseToc t3 = toc(c, "three", 3);
    // one moves from 1 to 3, so two and three each move up one place, to 1 and 2.
    CourseTocManagerFactory.getInstance().repositionCourseToc(t1.getId().toExternalString(), 3, 0L);
    CourseTocDbLoader tl = CourseTocDbLoader.Default.getInstance();
    assertEquals(1, tl.loadById(t2.getId()).getPosition());
    assertEquals(2, tl.loadById(t3.getId()).getPosition());
    assertEquals(3, tl.loadById(t1.getId()).getPosition());
  }

  @Test
  void announcementsConferencesAndForumsAreReordered() throws Exception
  {
    TestPlatform.start();
    Course c = course("t4rq" + System.nanoTime());
    Announcement[] an = new Announcement[3];
    for (int i = 0; i < 3; i++)
    {
      an[i] = new Announcement();
      an[i].setCourseId(c.getId());
      an[i].setType(Announcement.Type.COURSE);
      an[i].setTitle("A" + i);
      an[i].setIsPermanent(true);
      an[i].setPosition(i + 1);
      AnnouncementDbPersister.Default.getInstance().persist(an[i]);
    }
    // A1 moves from 2 to 1, A0 moves down to 2, and A2, below both places, keeps 3.
    AnnouncementDbPersister.Default.getInstance().reposition(an[1].getId(), 1);
    AnnouncementDbLoader al = AnnouncementDbLoader.Default.getInstance();
    assertEquals(1, al.loadById(an[1].getId()).getPosition());
    assertEquals(2, al.loadById(an[0].getId()).getPosition());
    assertEquals(3, al.loadById(an[2].getId()).getPosition());

    // The boards need an owner, and its persister is looked up from the persistence manager by
    // type.
    ConferenceOwner owner = new ConferenceOwner();
    owner.setOwnerId(c.getId());
    owner.setOwnerName(ConferenceOwner.OwnerType.COURSE);
    ((ConferenceOwnerDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getPersister(ConferenceOwnerDbPersister.TYPE)).persist(owner);
    Conference[] conf = new Conference[2];
    for (int i = 0; i < 2; i++)
    {
      conf[i] = new Conference();
      conf[i].setConferenceOwnerId(owner.getId());
      conf[i].setCourseId(c.getId());
      conf[i].setTitle("Board" + i);
      conf[i].setPosition(i + 1);
      ConferenceDbPersister.Default.getInstance().persist(conf[i]);
    }
    // Board0 moves from 1 to 2, so Board1 takes 1.
    ConferenceManagerFactory.getInstance().reposition(conf[0].getId(), 2);
    ConferenceDbLoader cl = ConferenceDbLoader.Default.getInstance();
    assertEquals(1, cl.loadById(conf[1].getId()).getPosition());
    assertEquals(2, cl.loadById(conf[0].getId()).getPosition());

    Forum[] f = new Forum[3];
    for (int i = 0; i < 3; i++)
    {
      f[i] = new Forum();
      f[i].setConferenceId(conf[0].getId());
      f[i].setTitle("Forum" + i);
      f[i].setPosition(i + 1);
      ForumDbPersister.Default.getInstance().persist(f[i]);
    }
    // Forum2 moves from 3 to 2, so Forum1 goes to 3, while Forum0, above the moved range, keeps 1.
    ForumDbPersister.Default.getInstance().reposition(f[2].getId(), 2);
    ForumDbLoader fl = ForumDbLoader.Default.getInstance();
    assertEquals(1, fl.loadById(f[0].getId()).getPosition());
    assertEquals(2, fl.loadById(f[2].getId()).getPosition());
    assertEquals(3, fl.loadById(f[1].getId()).getPosition());
  }

  @Test
  void paletteAndDesignTemplateItemsAreReordered() throws Exception
  {
    TestPlatform.start();
    String family = "t4rf" + System.nanoTime();
    PaletteItem[] p = new PaletteItem[3];
    for (int i = 0; i < 3; i++)
    {
      p[i] = new PaletteItem();
      // The nanoTime family keeps these three items in a list of their own, at positions 0 to 2.
      p[i].setPaletteFamily(family);
      p[i].setLabel("P" + i);
      p[i].setNavigationItemHandle(family + i);
      p[i].setIsEnabled(true);
      p[i].setPosition(i);
      PaletteItemDbPersister.Default.getInstance().persist(p[i]);
    }
    // P0 moves from 0 to 1, so P1 takes 0; the family's items then load in position order as P1,
    // P0, P2.
    PaletteItemDbPersister.Default.getInstance().repositionPaletteItem(p[0].getId(), 1);
    PaletteItemDbLoader pl = PaletteItemDbLoader.Default.getInstance();
    assertEquals("P1", pl.loadByPaletteFamily(family).get(0).getLabel());
    assertEquals("P0", pl.loadByPaletteFamily(family).get(1).getLabel());
    assertEquals("P2", pl.loadByPaletteFamily(family).get(2).getLabel());

    // Design template menu items stored without a position are numbered from the one moved.
    DesignTemplateCourseToc[] m = new DesignTemplateCourseToc[3];
    for (int i = 0; i < 3; i++)
    {
      m[i] = new DesignTemplateCourseToc();
      m[i].setTemplateUid(family);
      m[i].setLabel("M" + i);
      m[i].setTargetType(DesignTemplateCourseToc.Target.DIVIDER);
      DesignTemplateCourseTocDbPersister.Default.getInstance().persist(m[i]);
    }
    // As with folder content, the item is named by its external id string.
    DesignTemplateCourseTocManagerFactory.getInstance().repositionDesignTemplateCourseToc(
        m[2].getId().toExternalString(), 0, 0L);
    List<DesignTemplateCourseToc> menu = DesignTemplateCourseTocDbLoader.Default.getInstance().loadByTemplateUid(family);
    assertEquals(Arrays.asList("M2", "M0", "M1"), Arrays.asList(menu.get(0).getLabel(), menu.get(1).getLabel(),
                                                              menu.get(2).getLabel()));
  }

  @Test
  void tabsTabGroupsAndTheirMembersAreReordered() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4rt" + System.nanoTime();
    Course c = course(sfx);
    TabManager tm = TabManagerFactory.getInstance();
    Tab[] t = new Tab[3];
    for (int i = 0; i < 3; i++)
    {
      t[i] = new Tab();
      t[i].setLabel("T" + i);
      t[i].setType(Tab.Type.MODULES);
      t[i].setIsEnabled(true);
      t[i].setNavigationItemHandle(sfx + i);
      t[i].setScope(Tab.Scope.COURSE);
      t[i].setCourseId(c.getId());
      t[i].setPosition(i + 1);
      tm.createTab(t[i]);
    }
    // T2 moves from 3 to 1, so T0 and T1 each move down one place, to 2 and 3.
    tm.repositionTab(t[2].getId(), 1);
    assertEquals(1, tm.loadById(t[2].getId()).getPosition());
    assertEquals(2, tm.loadById(t[0].getId()).getPosition());
    assertEquals(3, tm.loadById(t[1].getId()).getPosition());

    TabGroupManager gm = TabGroupManagerFactory.getInstance();
    TabGroup[] g = new TabGroup[2];
    for (int i = 0; i < 2; i++)
    {
      g[i] = new TabGroup();
      g[i].setLabel(sfx + "g" + i);
      g[i].setEnabled(true);
      g[i].setPosition(1000 + i);
      // The first group is saved with t[0] and t[1] as its members, the second with none; the
      // other two lists are left empty.
      gm.save(g[i], i == 0 ? Arrays.asList(t[0].getId().toExternalString(), t[1].getId().toExternalString())
                           : new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
    }
    // Groups are one list for the whole system: the new one is moved to its top.
    gm.repositionTabGroup(g[1].getId(), gm.loadAllTabGroups().get(0).getPosition());
    // g[1] now heads the list, and the group that headed it sits one place below.
    assertEquals(g[1].getId(), gm.loadAllTabGroups().get(0).getId());
    assertEquals(gm.loadById(g[1].getId()).getPosition() + 1, gm.loadAllTabGroups().get(1).getPosition());

    List<TabTabGroup> members = TabTabGroupDAO.get().loadByTabGroupId(g[0].getId());
    assertEquals(2, members.size());
    // The loaded members are not taken in any particular order, so the member at position 1 is
    // picked by its position; going by the save order, that is t[1].
    TabTabGroup second = members.get(0).getPosition() == 1 ? members.get(0) : members.get(1);
    TabTabGroupDAO.get().repositionTabTabGroup(second.getId(), 0);
    // Moved to 0, t[1] is now the group's first tab.
    assertEquals(t[1].getId(), gm.loadAllTabsByTabGroupId(g[0].getId()).get(0).getId());
    // saved again with its tabs in the first order, the group takes that order back
    gm.save(g[0], Arrays.asList(t[0].getId().toExternalString(), t[1].getId().toExternalString()),
            new ArrayList<String>(), new ArrayList<String>());
    // Saving rewrote the member positions from the list's order, so t[0] leads again.
    assertEquals(t[0].getId(), gm.loadAllTabsByTabGroupId(g[0].getId()).get(0).getId());
  }

  @Test
  void gradeColumnsAreReordered() throws Exception
  {
    TestPlatform.start();
    Course c = course("t4rg" + System.nanoTime());
    OutcomeDefinition[] d = new OutcomeDefinition[3];
    for (int i = 0; i < 3; i++)
    {
      d[i] = new OutcomeDefinition();
      d[i].setCourseId(c.getId());
      d[i].setTitle("G" + i);
      OutcomeDefinitionDbPersister.Default.getInstance().persist(d[i]);
    }
    OutcomeDefinitionDbLoader dl = OutcomeDefinitionDbLoader.Default.getInstance();
    // The persister assigns the positions, so the first column's position is read back as the
    // base. The test expects the three columns at first, first + 1 and first + 2, in creation
    // order.
    int first = dl.loadById(d[0].getId()).getPosition();
    OutcomeDefinitionDbPersister.Default.getInstance().reposition(d[2].getId(), first);
    assertEquals(first, dl.loadById(d[2].getId()).getPosition());
    assertEquals(first + 1, dl.loadById(d[0].getId()).getPosition());
    // G2 moved to the first place, so G0 and G1 each move down one place.
    assertEquals(first + 2, dl.loadById(d[1].getId()).getPosition());
  }
}
