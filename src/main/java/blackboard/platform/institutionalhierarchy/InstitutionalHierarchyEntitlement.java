/*
 * Lists institutional hierarchy entitlements, each bound to a uid held by an EntitlementDelegate
 * that performs the system-wide check and raises failures. The node form of isEntitled adds a
 * second route: when the system-wide check fails, it gathers the current user's administrator
 * entitlements on one node and looks for this constant's entitlement there.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

/**
 * An enumeration of institutional hierarchy entitlements: viewing the hierarchy manager, and
 * viewing, creating and deleting the associations of each kind of object with nodes.
 */
public enum InstitutionalHierarchyEntitlement implements IEntitlement
{
  /**
   * Each object kind (course, org, user, tab, module) has a VIEW, CREATE and DELETE uid under the
   * node association prefix, next to the one hierarchy VIEW uid.
   */
  HierarchyMgrView("system.institutionalhierarchy.VIEW"),
  NodeCourseAssociationView("system.institutionalhierarchy.node.course.association.VIEW"),
  NodeCourseAssociationCreate("system.institutionalhierarchy.node.course.association.CREATE"),
  NodeCourseAssociationDelete("system.institutionalhierarchy.node.course.association.DELETE"),
  NodeOrgAssociationView("system.institutionalhierarchy.node.org.association.VIEW"),
  NodeOrgAssociationCreate("system.institutionalhierarchy.node.org.association.CREATE"),
  NodeOrgAssociationDelete("system.institutionalhierarchy.node.org.association.DELETE"),
  NodeUserAssociationView("system.institutionalhierarchy.node.user.association.VIEW"),
  NodeUserAssociationCreate("system.institutionalhierarchy.node.user.association.CREATE"),
  NodeUserAssociationDelete("system.institutionalhierarchy.node.user.association.DELETE"),
  NodeTabAssociationView("system.institutionalhierarchy.node.tab.association.VIEW"),
  NodeTabAssociationCreate("system.institutionalhierarchy.node.tab.association.CREATE"),
  NodeTabAssociationDelete("system.institutionalhierarchy.node.tab.association.DELETE"),
  NodeModuleAssociationView("system.institutionalhierarchy.node.module.association.VIEW"),
  NodeModuleAssociationCreate("system.institutionalhierarchy.node.module.association.CREATE"),
  NodeModuleAssociationDelete("system.institutionalhierarchy.node.module.association.DELETE");

  /**
   * One delegate per constant, created with its uid and used by every check and getter.
   */
  private final EntitlementDelegate _delegate;

  private InstitutionalHierarchyEntitlement(String uid)
  {
    _delegate = new EntitlementDelegate(uid);
  }

  public boolean isEntitled()
  {
    return _delegate.isEntitled();
  }

  /**
   * True when the current user holds the entitlement system wide, or as an administrator of the
   * given node.
   */
  public boolean isEntitled(Id nodeId)
  {
    // The system-wide check goes first, so the node lookup only runs when it fails.
    if (isEntitled())
    {
      return true;
    }
    try
    {
      // Filled by the node admin manager for this node and the user of the current context, then
      // searched for this constant's entitlement.
      EntitlementList list = new EntitlementList();
      NodeManagerExFactory.getNodeAdminManager()
          .addUserNodeAdminEntitlements(nodeId, ContextManagerFactory.getInstance().getContext().getUserId(), list);
      return list.has(getEntitlement());
    }
    catch (PersistenceException e)
    {
      // A failed lookup denies instead of propagating, so a persistence error reads as not
      // entitled.
      return false;
    }
  }

  public void checkEntitlement()
  {
    _delegate.checkEntitlement();
  }

  public void checkEntitlement(String errMsg)
  {
    _delegate.checkEntitlement(errMsg);
  }

  public Entitlement getEntitlement()
  {
    return _delegate.getEntitlement();
  }

  public String getEntitlementUid()
  {
    return _delegate.getEntitlementUid();
  }
}
