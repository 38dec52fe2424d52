/*
 * Exercises the hierarchy node and association managers on a started platform. Each test builds
 * its own nodes under the loaded root, with batch uids made unique by System.nanoTime. It then
 * asserts on loads, moves, searches and associations, and at the end deletes its top nodes, which
 * takes their children with them. The node helper saves a Node with the name and description "Node
 * " + id. The ids helper keeps the returned order, so comparisons with List.of also check order.
 */
package blackboard.platform.institutionalhierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManager;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;
import blackboard.platform.institutionalhierarchy.service.impl.NodeSearch;
import blackboard.test.TestPlatform;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Institutional hierarchy: nodes under the root, moved and deleted with their children; courses
 * and users associated with nodes.
 */
class HierarchyJobsTest
{
  /**
   * The second constructor argument is the batch uid that loadNodeByBatchUid finds. The searches
   * below look for lower-case "node " with Contains against the name "Node ...", so they expect a
   * case-insensitive match.
   */
  private static Node node(NodeManager nm, Id parent, String id) throws Exception
  {
    Node n = new Node(parent, id, "Node " + id, "Node " + id);
    nm.saveNode(n);
    return n;
  }

  private static List<Id> ids(List<Node> nodes)
  {
    // Keeps the list order, so results such as the ancestry are checked in sequence.
    return nodes.stream().map(Node::getNodeId).collect(Collectors.toList());
  }

  @Test
  void nodesAreBuiltMovedAndDeletedBelowTheRoot() throws Exception
  {
    // The platform is started in each test rather than once per class, so any one test can run
    // alone.
    TestPlatform.start();
    NodeManager nm = NodeManagerFactory.getHierarchyManager();
    // The nanoTime prefix keeps batch uids and names apart from those of earlier runs against the
    // same database.
    String n = "t8n" + System.nanoTime();
    Node root = nm.loadRootNode();
    Node faculty = node(nm, root.getNodeId(), n + "f");
    Node dept = node(nm, faculty.getNodeId(), n + "d");
    Node other = node(nm, root.getNodeId(), n + "o");

    assertEquals(dept.getNodeId(), nm.loadNodeByBatchUid(n + "d").getNodeId());
    // With true the ancestry includes the node itself, listed from the node up to the root: dept,
    // faculty, root.
    assertEquals(List.of(dept.getNodeId(), faculty.getNodeId(), root.getNodeId()),
                 ids(nm.loadNodeAncestry(dept.getNodeId(), true)));
    assertTrue(nm.hasChildren(faculty.getNodeId()));
    assertTrue(nm.isRootNode(root.getNodeId()));
    // a name search (like on PostgreSQL) finds the node
    NodeSearch byName = new NodeSearch(NodeSearch.QueryType.SearchAll, new NodeSearch.SearchKey[] { NodeSearch.SearchKey.NodeName },
                                       SearchOperator.Contains, "node " + n + "d", null, null, true, 1, -1);
    // Only dept matches, because the faculty and other node names end in f and o rather than d.
    assertEquals(List.of(dept.getNodeId()), ids(NodeManagerExFactory.getNodeManagerEx().searchNode(byName)));

    // a node may not move below itself, nor may the root move
    assertThrows(InstitutionalHierarchyException.class, () -> nm.moveNode(faculty.getNodeId(), dept.getNodeId()));
    assertThrows(InstitutionalHierarchyException.class, () -> nm.moveNode(root.getNodeId(), other.getNodeId()));
    // After dept moves from faculty to other, faculty has no children and other has exactly one.
    nm.moveNode(dept.getNodeId(), other.getNodeId());
    assertFalse(nm.hasChildren(faculty.getNodeId()));
    assertEquals(List.of(dept.getNodeId()), ids(nm.loadImmediateChildren(other.getNodeId())));

    // a new node needs a name and a parent
    assertThrows(InstitutionalHierarchyException.class, () -> nm.saveNode(new Node(root.getNodeId(), n + "x", "", "")));
    assertThrows(InstitutionalHierarchyException.class, () -> nm.saveNode(new Node(null, n + "y", "Y", "")));

    // Deleting other removes dept as well, since dept now sits below other. Loading dept
    // afterwards is expected to throw.
    nm.deleteNodes(List.of(other.getNodeId(), faculty.getNodeId()));
    // Any exception is accepted here, since the test only checks that the deleted node can no
    // longer be loaded.
    assertThrows(Exception.class, () -> nm.loadNodeById(dept.getNodeId()));
    // The root is refused even when it is the only node in the list.
    assertThrows(InstitutionalHierarchyException.class, () -> nm.deleteNodes(List.of(root.getNodeId())));
  }

  @Test
  void nodesAreFoundByTheirParentsNameAndAnEmptyAllowedListFindsNone() throws Exception
  {
    TestPlatform.start();
    NodeManager nm = NodeManagerFactory.getHierarchyManager();
    String n = "t8p" + System.nanoTime();
    Node faculty = node(nm, nm.loadRootNode().getNodeId(), n + "f");
    Node dept = node(nm, faculty.getNodeId(), n + "d");

    // searching all nodes by the parent's name finds the children of that parent
    NodeSearch byParent = new NodeSearch(NodeSearch.QueryType.SearchAll,
                                         new NodeSearch.SearchKey[] { NodeSearch.SearchKey.NodeParentEntityName },
                                         SearchOperator.Contains, "node " + n + "f", null, null, true, 1, -1);
    // faculty's own parent is the root, so a search by parent name finds only dept.
    assertEquals(List.of(dept.getNodeId()), ids(NodeManagerExFactory.getNodeManagerEx().searchNode(byParent)));

    // a search limited to no allowed nodes finds none
    NodeSearch noneAllowed = new NodeSearch(NodeSearch.QueryType.EntitlementSearch,
                                            new NodeSearch.SearchKey[] { NodeSearch.SearchKey.NodeName },
                                            SearchOperator.Contains, "node " + n, null, List.of(), true, 1, -1);
    // The search text matches both new nodes, so the empty result comes only from the empty list
    // of allowed nodes passed in the sixth argument.
    assertTrue(NodeManagerExFactory.getNodeManagerEx().searchNode(noneAllowed).isEmpty());
    // Deleting faculty takes dept with it.
    nm.deleteNodes(List.of(faculty.getNodeId()));
  }

  @Test
  void coursesAndUsersAreAssociatedWithNodes() throws Exception
  {
    TestPlatform.start();
    NodeManager nm = NodeManagerFactory.getHierarchyManager();
    NodeAssociationManager am = NodeManagerFactory.getAssociationManager();
    String n = "t8a" + System.nanoTime();
    Node a = node(nm, nm.loadRootNode().getNodeId(), n + "a");
    Node b = node(nm, nm.loadRootNode().getNodeId(), n + "b");
    Node below = node(nm, a.getNodeId(), n + "c");
    Course c = new Course();
    c.setCourseId(n);
    c.setTitle("Course " + n);
    // The course and the user are persisted first, so that they have Ids to associate.
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(n);
    u.setGivenName("Given");
    u.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(u);

    // the first node associated becomes the primary one
    am.associateCourseToNodes(c.getId(), List.of(a.getNodeId(), b.getNodeId()));
    // The order of associated nodes is not asserted, so the lists are compared as sets.
    assertEquals(Set.of(a.getNodeId(), b.getNodeId()), Set.copyOf(ids(am.loadCourseAssociatedNodes(c.getId()))));
    assertEquals(a.getNodeId(), am.loadCoursePrimaryNodeId(c.getId()));
    am.updateCoursePrimaryNode(c.getId(), b.getNodeId());
    assertEquals(b.getNodeId(), am.loadCoursePrimaryNodeId(c.getId()));
    // below is not one of the course's associated nodes, so making it primary is expected to be
    // rejected.
    assertThrows(IllegalArgumentException.class, () -> am.updateCoursePrimaryNode(c.getId(), below.getNodeId()));

    // removing the primary association makes another one primary
    am.dissociateCourseFromNodes(c.getId(), List.of(b.getNodeId()));
    // Only a is left, and it becomes primary although b had been made primary.
    assertEquals(List.of(a.getNodeId()), ids(am.loadCourseAssociatedNodes(c.getId())));
    assertEquals(a.getNodeId(), am.loadCoursePrimaryNodeId(c.getId()));

    // a user associated below a node is listed in that node only through the node below
    am.associateUsersToNode(List.of(u.getId()), below.getNodeId());
    // Only the direct association on below is listed.
    assertEquals(List.of(below.getNodeId()), ids(am.loadUserAssociatedNodes(u.getId())));
    // With the flag true, a, as the parent of below, is listed too. The root, although an
    // ancestor, is not expected in the result.
    assertEquals(Set.of(a.getNodeId(), below.getNodeId()), Set.copyOf(ids(
        NodeManagerExFactory.getAssociationManagerEx().loadObjectAssociatedNodes(u.getId(), AssociatedObjectType.User, true))));
    am.dissociateUsersFromNode(List.of(u.getId()), below.getNodeId());
    // After dissociation the user has no direct associations left.
    assertTrue(am.loadUserAssociatedNodes(u.getId()).isEmpty());
    // Deleting a also removes below. The course and the user are left in place.
    nm.deleteNodes(List.of(a.getNodeId(), b.getNodeId()));
  }
}
