/*
 * Runs the SIS-style association calls of the extended association manager. It uses nodes a and b
 * under the root, below under a, and a data source made for each run. The test checks lookups by
 * batch uid and the primary node. It checks the indirect associations before and after a move that
 * is followed by an explicit rebuild, and it ends with the SIS dissociations. The ids helper
 * returns a Set here, so the comparisons ignore order.
 */
package blackboard.platform.institutionalhierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;
import blackboard.test.TestPlatform;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of hierarchy associations made by an SIS feed (with their batch uids) and of the
 * rebuild of the indirect associations after a node has moved.
 */
class HierarchySqlJobsTest
{
  static Set<Id> ids(List<Node> nodes)
  {
    return nodes.stream().map(Node::getNodeId).collect(Collectors.toSet());
  }

  static Node node(NodeManager nm, Id parent, String id) throws Exception
  {
    Node n = new Node(parent, id, "Node " + id, "Node " + id);
    nm.saveNode(n);
    return n;
  }

  @Test
  void feedAssociationsByBatchUidAndIndirectRowsRebuilt() throws Exception
  {
    TestPlatform.start();
    NodeManager nm = NodeManagerFactory.getHierarchyManager();
    NodeAssociationManagerEx am = NodeManagerExFactory.getAssociationManagerEx();
    String n = "t5mi" + System.nanoTime();
    Node a = node(nm, nm.loadRootNode().getNodeId(), n + "a");
    Node b = node(nm, nm.loadRootNode().getNodeId(), n + "b");
    Node below = node(nm, a.getNodeId(), n + "c");
    // A data source named for this run only; each association made below records it.
    Id ds = DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid("DS_" + n);
    Course c = new Course();
    c.setCourseId(n);
    c.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(n);
    u.setGivenName("Given");
    u.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(u);

    am.associateToNodeForSIS(c.getId(), ObjectType.Course, below.getNodeId(), ds, "crs" + n, true);
    // Repeating the same association with the same batch uid is expected to succeed. The lookup by
    // that batch uid still yields one association on below.
    am.associateToNodeForSIS(c.getId(), ObjectType.Course, below.getNodeId(), ds, "crs" + n, true);
    NodeAssociationBean bean = am.loadCourseAssociationByBatchUID("crs" + n);
    assertEquals(c.getId(), bean.getObjectId());
    assertEquals(below.getNodeId(), bean.getNodeId());
    assertEquals(ds, bean.getDataSourceId());
    assertEquals("crs" + n, am.loadCourseAssocationBatchUID(c.getId(), below.getNodeId()));
    // below is the course's only association, so it is the primary node.
    assertEquals(below.getNodeId(), am.loadCoursePrimaryNodeId(c.getId()));
    am.associateToNodeForSIS(u.getId(), ObjectType.User, a.getNodeId(), ds, "usr" + n, null);
    assertEquals(a.getNodeId(), am.loadUserAssociationByBatchUID("usr" + n).getNodeId());

    // the course is listed in the nodes above its node; after a move that follows the new parent
    assertEquals(Set.of(a.getNodeId(), below.getNodeId()),
        ids(am.loadObjectAssociatedNodes(c.getId(), AssociatedObjectType.Course, true)));
    // The move alone does not change the expectation. rebuildIndirectAssociations runs before the
    // course's nodes are read again, and afterwards b replaces a.
    nm.moveNode(below.getNodeId(), b.getNodeId());
    NodeManagerExFactory.getNodeManagerEx().rebuildIndirectAssociations();
    assertEquals(Set.of(b.getNodeId(), below.getNodeId()),
        ids(am.loadObjectAssociatedNodes(c.getId(), AssociatedObjectType.Course, true)));

    am.dissociateFromNodeForSIS(c.getId(), ObjectType.Course, below.getNodeId(), ds);
    // The dissociation uses the same data source the association was made with, and it leaves the
    // course with no nodes.
    assertTrue(am.loadCourseAssociatedNodes(c.getId()).isEmpty());
    am.dissociateFromNodeForSIS(u.getId(), ObjectType.User, a.getNodeId(), ds);
    // below was moved under b, so deleting b removes it as well.
    nm.deleteNodes(List.of(a.getNodeId(), b.getNodeId()));
  }
}
