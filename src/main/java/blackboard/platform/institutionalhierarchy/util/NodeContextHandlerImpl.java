/*
 * Supplies institutional hierarchy node-admin entitlements to the platform's context framework.
 * resolveKeys turns the nodeId request parameter into node id and node bean context entries, which
 * getEffectiveEntitlements later reads back through NodeContext. With a node in context,
 * entitlements come from that node's ancestry or, on the root, view access only; without one, they
 * come from the course, the context target or every administered node. getSecurityContexts gives
 * one context per node in the subtrees of the user's administered nodes. The effective list is
 * stripped of tool-setting entitlements, which are built once and cached in _excludedEntitlements.
 */
package blackboard.platform.institutionalhierarchy.util;

import blackboard.data.IBbObject;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.ToolSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.institutionalhierarchy.InstitutionalHierarchyEntitlement;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAdminManager;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.impl.NodeDAO;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.resolver.Resolver;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class NodeContextHandlerImpl
  implements ContextHandler
{
  /**
   * Holding this entitlement on any node is what grants view access on the root node.
   */
  private static final Entitlement NODE_VIEW_ENTITLEMENT = InstitutionalHierarchyEntitlement.HierarchyMgrView.getEntitlement();

  /**
   * Stays null until the first successful build in getExcludedEntitlements; volatile so other
   * threads see the finished list, though concurrent first calls may each build one.
   */
  private volatile EntitlementList _excludedEntitlements = null;

  private final NodeManager _nodeMgr = NodeManagerFactory.getHierarchyManager();
  private final NodeAdminManager _adminMgr = NodeManagerExFactory.getNodeAdminManager();
  /**
   * Static, so every handler instance shares one DAO.
   */
  private static final NodeDAO _nodeDao = new NodeDAO();

  @Override
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
    Id nodeIdInContext = NodeContext.getInstance(ctx).getNodeId();
    Id userIdInContext = ctx.getUserId();

    EntitlementList e = new EntitlementList();

    if (null == nodeIdInContext)
    {
      // Only a ContextImpl exposes a context target; for other Context types it stays null and
      // that branch cannot be taken.
      IBbObject contextTarget = null;
      if ((ctx instanceof ContextImpl)) contextTarget = ((ContextImpl)ctx).getContextTarget();

      try
      {
        // A user who administers no node gets no entitlements here, so the returned list is empty.
        if ((Id.isValidPkId(userIdInContext)) && (this._adminMgr.isUserNodeAdministrator(userIdInContext)))
        {

          // A course, then a context target, limits entitlements to that object's associations,
          // but only outside the admin panel and global nav overrides; otherwise all administered
          // nodes count.
          if ((null != ctx.getCourse()) && (isRegularContext(ctx)))
          {
            this._adminMgr.addUserNodeAdminEntitlementsRestrictObjAssociation(ctx.getCourse(), userIdInContext, e);
          } else if ((null != contextTarget) && (isRegularContext(ctx)))
          {
            this._adminMgr.addUserNodeAdminEntitlementsRestrictObjAssociation(contextTarget, userIdInContext, e);
          }
          else {
            this._adminMgr.addUserNodeAdminEntitlements(_nodeDao.loadAdministeredNodes(userIdInContext), userIdInContext, e);
          }
        }
      }
      catch (PersistenceException pe) {
        throw new RuntimeException(pe);
      }

    }
    else if ((Id.isValid(nodeIdInContext)) && (Id.isValidPkId(userIdInContext)))
    {
      List<Node> nodeAncestry;
      try
      {
        if (nodeIdInContext.equals(this._nodeMgr.loadRootNode().getNodeId()))
        {
          // On the root node only the view entitlement is granted, if the user may view any node
          EntitlementList aggregateEntList = new EntitlementList();
          // Collected into a separate list so that only the view entitlement, not the full
          // aggregate, reaches the result.
          this._adminMgr.addUserNodeAdminEntitlements(getAllHierarchyNodes(), userIdInContext, aggregateEntList);

          if ((aggregateEntList.has(NODE_VIEW_ENTITLEMENT))) {
            e.add(NODE_VIEW_ENTITLEMENT);
          }
        } else {
          // Entitlements held on the nodes of this node's ancestry are collected into the result.
          nodeAncestry = this._nodeMgr.loadNodeAncestry(nodeIdInContext, false);
          this._adminMgr.addUserNodeAdminEntitlements(nodeAncestry, userIdInContext, e);
        }
      }
      catch (PersistenceException pe)
      {
        throw new RuntimeException(pe);
      }
    }

    // Runs on every non-throwing path, so tool-setting entitlements never appear in the effective
    // list.
    removeExcludedEntitlements(e, getExcludedEntitlements());

    return e;
  }

  private boolean isRegularContext(Context ctx)
  {
    Preconditions.checkNotNull(ctx);
    // True unless the override is the admin panel or the global nav area; a null override also
    // counts as regular.
    return (Context.OverrideType.ADMIN_PANEL != ctx.getContextOverride()) && (Context.OverrideType.GLOBAL_NAV_AREA != ctx.getContextOverride());
  }

  private void removeExcludedEntitlements(EntitlementList e, EntitlementList excluded)
  {
    for (Entitlement entitlement : excluded)
      e.remove(entitlement);
  }

  /**
   * Collects the entitlement of each navigation item in every setting family and of each single
   * setting item. On a persistence failure the cache stays null, so the next call tries again.
   */
  public EntitlementList getExcludedEntitlements()
    throws RuntimeException
  {
    if (this._excludedEntitlements != null) {
      return this._excludedEntitlements;
    }

    EntitlementList excluded = new EntitlementList();

    List<NavigationItem> navItems = new ArrayList<NavigationItem>();
    try
    {
      for (ToolSettings.SettingNavItemFamily navItemFamily : ToolSettings.SettingNavItemFamily.values()) {
        navItems.addAll(navItemFamily.getNavItems());
      }

      for (ToolSettings.SettingNavItem navItem : ToolSettings.SettingNavItem.values()) {
        navItems.add(navItem.getNavItem());
      }

      for (NavigationItem navItem : navItems)
        excluded.add(new Entitlement(navItem.getEntitlementUid()));
    }
    catch (PersistenceException pe) {
      this._excludedEntitlements = null;
      throw new RuntimeException(pe);
    }

    this._excludedEntitlements = excluded;
    return excluded;
  }

  private List<NodeInternal> getAllHierarchyNodes() {
    return _nodeDao.loadAll();
  }

  @Override
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    // This handler never restricts entitlements.
    return ContextHandler.EMPTY_RESTRICTED_ENTITLEMENTS;
  }

  @Override
  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    Id userIdInContext = ctx.getUserId();

    // Guests and invalid user ids get no security contexts and cause no loads.
    if (!Id.isValidPkId(userIdInContext))
    {
      return Collections.emptyList();
    }

    List<SecurityContext> contexts = new ArrayList<SecurityContext>();

    boolean userCanViewAtLeastOneNode = false;
    HashMap<Id, EntitlementList> nodeEntitlementMap = new HashMap<Id, EntitlementList>();

    try
    {
      // Each administered node's entitlements are computed once and then merged into every node
      // returned by loadAllChildren for it. If the user administers A with entitlement X and B
      // with entitlement Y and node C is returned for both, C ends up with X and Y.
      for (NodeInternal administeredNode : _nodeDao.loadAdministeredNodes(userIdInContext))
      {
        EntitlementList eList = new EntitlementList();
        Id administeredNodeId = administeredNode.getId();
        this._adminMgr.addUserNodeAdminEntitlements(administeredNodeId, userIdInContext, eList);
        List<Node> nodeSubtreeList = this._nodeMgr.loadAllChildren(administeredNodeId);
        for (Node node : nodeSubtreeList)
        {
          Id nodeId = node.getNodeId();
          if (nodeEntitlementMap.containsKey(nodeId)) {
            EntitlementList oldEList = nodeEntitlementMap.get(nodeId);
            oldEList.addAll(eList);
          } else {
            EntitlementList newEList = new EntitlementList();
            // Each node gets its own copy, so a later addAll into one node's list does not change
            // the lists of other nodes from the same subtree.
            newEList.addAll(eList);
            nodeEntitlementMap.put(nodeId, newEList);
          }
        }
      }

      if (!nodeEntitlementMap.isEmpty())
      {
        for (Map.Entry<Id, EntitlementList> nodeEntitlementEntry : nodeEntitlementMap.entrySet()) {
          EntitlementList e = nodeEntitlementEntry.getValue();
          // Nodes whose merged list is empty get no context.
          if (e.size() <= 0) {
            continue;
          }
          Id nodeId = nodeEntitlementEntry.getKey();
          contexts.add(new NodeAdminSecurityContext(nodeId, e));
          // Once one node grants view, the flag stays true.
          if (!userCanViewAtLeastOneNode)
            userCanViewAtLeastOneNode = e.has(NODE_VIEW_ENTITLEMENT);
        }
      }
      // The extra root-node context carries only the view entitlement, matching what
      // getEffectiveEntitlements grants on the root.
      if (userCanViewAtLeastOneNode)
      {
        EntitlementList e = new EntitlementList();
        e.add(NODE_VIEW_ENTITLEMENT);
        contexts.add(new NodeAdminSecurityContext(this._nodeMgr.loadRootNode().getNodeId(), e));
      }
    }
    catch (PersistenceException pe)
    {
      // Contexts are added only after the map is fully built, so a failure while loading subtrees
      // returns an empty list, while a failure loading the root returns the node contexts without
      // the root one.
      LogServiceFactory.getInstance().logWarning("Could not load ", pe);
    }

    return contexts;
  }

  @Override
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
  {
    List<ContextEntry> list = new ArrayList<ContextEntry>();
    addNode(request, list);
    return list;
  }

  private void addNode(HttpServletRequest request, List<ContextEntry> list)
  {
    String idStr = request.getParameter("nodeId");
    // A missing or empty parameter leaves the list empty.
    if (StringUtil.notEmpty(idStr))
    {
      try
      {
        Id nodeId = Id.generateId(NodeInternal.DATA_TYPE, idStr);
        Node nodeBean = this._nodeMgr.loadNodeById(nodeId);
        // Entries are added only after the node loads; an unknown id adds nothing and the request
        // continues without a node context, while other persistence errors propagate.
        list.add(new ContextEntry(NodeContext.NODE_ID, nodeId));
        list.add(new ContextEntry(NodeContext.NODE_BEAN, nodeBean));
        Resolver.attachResolverToContext(new NodeResolver(nodeBean));
      }
      catch (KeyNotFoundException knfe)
      {
      }
      catch (PersistenceException pe)
      {
        throw new RuntimeException(pe);
      }
    }
  }

  /**
   * Pairs a node id with the entitlement list it was built from; the list is stored as given.
   */
  private static class NodeAdminSecurityContext
    implements SecurityContext
  {
    private final Id _nodeId;
    private final Entitlements _nodeAdminEntitlements;

    public NodeAdminSecurityContext(Id nodeId, Entitlements nodeAdminEntitlements)
    {
      this._nodeId = nodeId;
      this._nodeAdminEntitlements = nodeAdminEntitlements;
    }

    @Override
    public Id getContextId()
    {
      return this._nodeId;
    }

    @Override
    public Entitlements getEntitlements()
    {
      return this._nodeAdminEntitlements;
    }
  }
}
