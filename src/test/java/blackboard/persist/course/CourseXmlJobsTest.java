/*
 * Checks the XML archive persisters and loaders against the database ones. One test writes a
 * course to a DOM element and reads it back; the other stores a course with one teaching
 * assistant, a group and a group membership, writes the three lists under one COURSE element,
 * reparses the serialized text and loads each list into a second course. Order matters on import:
 * memberships and groups are stored first and their old external ids mapped to the new Ids,
 * because the group memberships refer to both by those old ids.
 */
package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A course written as archive XML by CourseXmlPersister and read back by CourseXmlLoader;
 * a course's members and groups exported and imported into a new course.
 */
class CourseXmlJobsTest
{
  @Test
  void courseRoundTripsThroughXml() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4x" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle("Title " + sfx);
    // Persisters and loaders are fetched by TYPE from the XML persistence manager and cast to
    // their concrete classes.
    BbPersistenceManager xpm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // The persister returns the course element without attaching it, so it is appended as the
    // document root afterwards.
    Element root = ((CourseXmlPersister)xpm.getPersister(CourseXmlPersister.TYPE)).persist(c, doc);
    doc.appendChild(root);

    // Reading straight from the element just written checks the round trip without going through
    // text.
    Course read = ((CourseXmlLoader)xpm.getLoader(CourseXmlLoader.TYPE)).load(root);
    assertEquals(sfx, read.getCourseId());
    assertEquals("Title " + sfx, read.getTitle());
  }

  @Test
  void membersAndGroupsRoundTripIntoANewCourse() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4xm" + System.nanoTime();
    Course src = new Course();
    src.setCourseId(sfx);
    src.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(src);
    User u = new User();
    u.setUserName(sfx);
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(src.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.TEACHING_ASSISTANT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    Group g = new Group();
    g.setCourseId(src.getId());
    g.setTitle("Group " + sfx);
    GroupDbPersister.Default.getInstance().persist(g);
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(g.getId());
    gm.setCourseMembershipId(cm.getId());
    // The group membership links the group to the course membership rather than to the user; the
    // final assertion still reaches it by user through loadByGroupAndUserId.
    GroupMembershipDbPersister.Default.getInstance().persist(gm);

    // export
    BbPersistenceManager xpm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // All three lists go under one COURSE element so the import can find each by its section name.
    Element out = doc.createElement("COURSE");
    doc.appendChild(out);
    out.appendChild(((CourseMembershipXmlPersister)xpm.getPersister(CourseMembershipXmlPersister.TYPE))
        .persistList(CourseMembershipDbLoader.Default.getInstance().loadByCourseId(src.getId()), doc));
    // the group, as made, has no description
    out.appendChild(((GroupXmlPersister)xpm.getPersister(GroupXmlPersister.TYPE)).persistList(new ArrayList<Group>(List.of(g)), doc));
    out.appendChild(((GroupMembershipXmlPersister)xpm.getPersister(GroupMembershipXmlPersister.TYPE))
        .persistList(GroupMembershipDbLoader.Default.getInstance().loadByCourseId(src.getId()), doc));
    // Writing the document to a string and parsing it again makes the import read what a saved
    // archive holds, not the live DOM nodes.
    Element in = XmlUtil.createDocFromString(XmlUtil.createStringFromDoc(doc)).getDocumentElement();

    // import into a new course: the archive's ids become the new rows' ids
    Course tgt = new Course();
    tgt.setCourseId(sfx + "i");
    tgt.setTitle(sfx + "i");
    CourseDbPersister.Default.getInstance().persist(tgt);
    Container db = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();
    // Maps each archived membership and group id, as an external string, to the Id of the row made
    // for it in the new course; the group membership loop re-points its references through this
    // map.
    Map<String, Id> ids = new HashMap<String, Id>();
    for (CourseMembership m : ((CourseMembershipXmlLoader)xpm.getLoader(CourseMembershipXmlLoader.TYPE))
        .loadList(XmlUtil.getFirstNamedElement(in, "COURSEMEMBERSHIPS")))
    {
      String old = m.getId().toExternalString();
      // Unsetting the Id makes persist insert a new membership instead of updating the source
      // course's row.
      m.setId(Id.UNSET_ID);
      m.setCourseId(tgt.getId());
      // The archived user reference is turned back into a database Id of the User data type, and
      // the final load by the original user's Id expects the two to match.
      m.setUserId(db.generateId(User.DATA_TYPE, m.getUserId().toExternalString()));
      CourseMembershipDbPersister.Default.getInstance().persist(m);
      ids.put(old, m.getId());
    }
    for (Group x : ((GroupXmlLoader)xpm.getLoader(GroupXmlLoader.TYPE)).loadList(XmlUtil.getFirstNamedElement(in, "GROUPS")))
    {
      String old = x.getId().toExternalString();
      // As with memberships, the unset Id forces a new group row owned by the target course.
      x.setId(Id.UNSET_ID);
      x.setCourseId(tgt.getId());
      // the new group gets its own tab
      x.setTabId(Id.UNSET_ID);
      GroupDbPersister.Default.getInstance().persist(x);
      ids.put(old, x.getId());
    }
    for (GroupMembership x : ((GroupMembershipXmlLoader)xpm.getLoader(GroupMembershipXmlLoader.TYPE))
        .loadList(XmlUtil.getFirstNamedElement(in, "GROUPMEMBERSHIPS")))
    {
      x.setId(Id.UNSET_ID);
      // Both lookups use the old external ids recorded above, so memberships and groups must be
      // imported before this loop runs.
      x.setGroupId(ids.get(x.getGroupId().toExternalString()));
      x.setCourseMembershipId(ids.get(x.getCourseMembershipId().toExternalString()));
      GroupMembershipDbPersister.Default.getInstance().persist(x);
    }

    // Finding the membership by the original user's Id shows the user reference was mapped back,
    // and its role must have survived the archive.
    CourseMembership imported = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(tgt.getId(), u.getId());
    assertEquals(CourseMembership.Role.TEACHING_ASSISTANT, imported.getRole());
    // The target course may hold other groups, so the imported one is picked out by its title.
    Group importedGroup = GroupDbLoader.Default.getInstance().loadByCourseId(tgt.getId()).stream()
        .filter(x -> ("Group " + sfx).equals(x.getTitle())).findFirst().get();
    assertEquals(imported.getId(), GroupMembershipDbLoader.Default.getInstance()
        .loadByGroupAndUserId(importedGroup.getId(), u.getId()).getCourseMembershipId());
  }
}
