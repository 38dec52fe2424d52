/*
 * Loads, saves, moves and deletes hierarchy nodes, and manages node administrators and their
 * entitlements. Rows are read as NodeInternal through the shared NodeDAO or through DAOSupport
 * queries over the same mapping. They are turned into Node beans by parseNodeBean before they are
 * returned. Subtree walks in loadAllChildren and deleteNodes grow one list by appending the
 * children of each entry in turn. Every administrator or entitlement operation first loads the
 * node to get its domain id, then calls DomainManager with that id, usually as an external string.
 * The two static fields are shared by every instance of the class.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.institutionalhierarchy.NodeAdministrator;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.NodeInternalDef;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException.ErrorKey;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAdminManager;
import blackboard.platform.institutionalhierarchy.service.NodeDomain;
import blackboard.platform.institutionalhierarchy.service.NodeManagerEx;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainAdminView;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the nodes of the institutional hierarchy (mi_node) and their administrators. Each node
 * has its own domain (a NodeDomain); the administrators of a node are the administrators of that
 * domain, with the roles they hold there.
 */
public class NodeManagerImpl implements NodeManagerEx, NodeAdminManager
{
  /**
   * Static and shared by every instance; it is used for loads by id, persists, deletes and the
   * administered-node and ancestry queries.
   */
  private static final NodeDAO _dao = new NodeDAO();
  /**
   * Used to build ad hoc select queries against the NodeInternal mapping, such as lookups by
   * parent id or batch uid.
   */
  private static final DAOSupport<NodeInternal> _support = new DAOSupport<NodeInternal>(NodeInternal.class);

  public Node loadNodeById(Id nodeId) throws KeyNotFoundException, PersistenceException
  {
    return NodeInternal.parseNodeBean(_dao.loadById(nodeId));
  }

  public Node loadNodeByBatchUid(String batchUId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(_support.getMap());
    // Matches on the batch uid column; load returns the single matching row.
    query.addWhere(NodeInternalDef.BATCH_UID, batchUId);
    return NodeInternal.parseNodeBean(_support.load(query));
  }

  /**
   * The root is the one node without a parent.
   */
  public Node loadRootNode()
  {
    SimpleSelectQuery query = new SimpleSelectQuery(_support.getMap());
    // A null parent id is the only filter, so the query selects the node that has no parent.
    query.addNullWhere(NodeInternalDef.PARENT_ID);
    try
    {
      return NodeInternal.parseNodeBean(_support.load(query));
    }
    catch (KeyNotFoundException e)
    {
      // The method declares no checked exceptions, so a missing root is wrapped and surfaces as an
      // unchecked PersistenceRuntimeException.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * @return the ancestors from the node (if included) up to the root
   */
  public List<Node> loadNodeAncestry(Id nodeId, boolean includeSelf) throws PersistenceException
  {
    // The DAO list starts with the node itself and ends with the root; it is empty when nodeId is
    // not a valid pk id.
    List<NodeInternal> ancestry = _dao.loadNodeAncestry(nodeId);
    // The isEmpty guard keeps remove(0) from throwing IndexOutOfBoundsException when the DAO
    // returned nothing.
    if (!includeSelf && !ancestry.isEmpty())
    {
      // Drops index 0, the node itself: for node C under B under root A the DAO gives [C, B, A],
      // and with includeSelf false the result is [B, A].
      ancestry.remove(0);
    }
    return toNodes(ancestry);
  }

  public List<Node> loadImmediateChildren(Id nodeId)
  {
    return toNodes(loadChildren(nodeId));
  }

  /**
   * @return the descendants of the node, level by level
   */
  public List<Node> loadAllChildren(Id nodeId) throws PersistenceException
  {
    // Copied into a new ArrayList so that the appends below never touch the list loadList
    // returned.
    List<NodeInternal> children = new ArrayList<NodeInternal>(loadChildren(nodeId));
    // The size is read again on every pass, so children appended during the loop are visited too,
    // which walks the tree breadth first. Example: under N, A and B are children and C is a child
    // of A; the list starts as [A, B], i=0 appends C, and the result is [A, B, C].
    for (int i = 0; i < children.size(); i++)
    {
      children.addAll(loadChildren(children.get(i).getId()));
    }
    return toNodes(children);
  }

  public boolean hasChildren(Id nodeId) throws PersistenceException
  {
    return !loadChildren(nodeId).isEmpty();
  }

  public boolean isRootNode(Id id) throws PersistenceException
  {
    // Loads the root on every call, so a hierarchy without a root throws
    // PersistenceRuntimeException here; a null id gives false.
    return loadRootNode().getNodeId().equals(id);
  }

  /**
   * A new node gets its own domain and needs a parent. Saving an existing node keeps its parent
   * and domain; a new parent is set by moveNode.
   */
  public void saveNode(Node node) throws InstitutionalHierarchyException, PersistenceException
  {
    // Checked before anything else, so an unnamed new node never creates a domain.
    if (StringUtil.isEmpty(node.getName()))
    {
      throw new InstitutionalHierarchyException(ErrorKey.NodeNameIsRequiredForSave);
    }

    NodeInternal nodeInternal;
    // A valid pk id means update; anything else means insert.
    if (Id.isValidPkId(node.getNodeId()))
    {
      NodeInternal existing = NodeManagerUtil.getNode(node.getNodeId(), true);
      nodeInternal = NodeInternal.parseNode(node);
      // The stored parent and domain replace whatever the caller's Node holds, so changing the
      // parent id on the bean has no effect here.
      nodeInternal.setParentId(existing.getParentId());
      nodeInternal.setDomainId(existing.getDomainId());
    }
    else
    {
      // A new node needs a parent, so saveNode can never create a second root.
      if (!Id.isValidPkId(node.getParentId()))
      {
        throw new InstitutionalHierarchyException(ErrorKey.ValidParentIdIsRequiredForSave);
      }
      nodeInternal = new NodeInternal(node.getParentId(), node.getIdentifier(), node.getName(), node.getDescription());
      nodeInternal.setDataSourceId(node.getDataSourceId());

      // The domain takes its name, batch uid and description from the node's name, identifier and
      // description.
      NodeDomain domain = new NodeDomain();
      domain.setName(node.getName());
      domain.setBatchUid(node.getIdentifier());
      domain.setDescription(node.getDescription());
      // The domain is saved first because its id only exists after saveDomain, and the node row
      // needs that id.
      DomainManagerFactory.getInstance().saveDomain(domain);
      nodeInternal.setDomainId(domain.getId());
    }

    try
    {
      _dao.persist(nodeInternal);
    }
    catch (PersistenceRuntimeException pre)
    {
      NodeManagerUtil.parseNodePersistException(pre);
    }
    // Writes the persisted id back into the caller's Node, so the caller of an insert learns the
    // new id.
    node.setNodeId(nodeInternal.getId());
  }

  /**
   * Deletes each node with all its descendants, deepest first, and their domains.
   */
  public void deleteNodes(List<Id> nodeIds) throws InstitutionalHierarchyException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    try
    {
      for (Id nodeId : nodeIds)
      {
        // Same breadth-first gathering as loadAllChildren, but the node itself sits at index 0.
        List<NodeInternal> nodes = new ArrayList<NodeInternal>();
        nodes.add(NodeManagerUtil.getNode(nodeId, false));
        for (int i = 0; i < nodes.size(); i++)
        {
          nodes.addAll(loadChildren(nodes.get(i).getId()));
        }
        // Walks backwards so each child is deleted before its parent. Example: for [N, A, B, C]
        // with C under A, the order is C, B, A, then N.
        for (int i = nodes.size() - 1; i >= 0; i--)
        {
          NodeInternal node = nodes.get(i);
          _dao.deleteById(node.getId());
          // Nodes without a valid domain id are deleted without any domain removal.
          if (Id.isValidPkId(node.getDomainId()))
          {
            domainMgr.removeDomains(new String[] { node.getDomainId().toExternalString() });
          }
        }
      }
    }
    catch (PersistenceException e)
    {
      // Checked and unchecked persistence failures both become the Generic error key, and the
      // cause is kept.
      throw new InstitutionalHierarchyException("Database error has occurred while deleting nodes", e, ErrorKey.Generic);
    }
    catch (PersistenceRuntimeException e)
    {
      throw new InstitutionalHierarchyException("Database error has occurred while deleting nodes", e, ErrorKey.Generic);
    }
  }

  public void moveNode(Id nodeId, Id newParentNodeId) throws InstitutionalHierarchyException
  {
    // Validation runs before the node is loaded or changed, so a rejected move writes nothing;
    // only the parent id changes, never the domain.
    NodeManagerUtil.validateMove(nodeId, newParentNodeId);
    NodeInternal node = NodeManagerUtil.getNode(nodeId, false);
    node.setParentId(newParentNodeId);
    try
    {
      _dao.persist(node);
    }
    catch (PersistenceRuntimeException pre)
    {
      NodeManagerUtil.parseNodePersistException(pre);
    }
  }

  /**
   * The hierarchy below the root is available with the licence component it belongs to.
   */
  public boolean isInstitutionalHierarchyAvailable() throws PersistenceException
  {
    return LicenseComponent.ENTERPRISE_PORTAL.isAvailable();
  }

  public void rebuildIndirectAssociations() throws InstitutionalHierarchyException
  {
    try
    {
      // The named database-specific script is loaded on each call and run with no variables.
      ExternalModificationQuery query = ExternalQueryFactory.getInstance()
          .loadModify("institutional_hierarchy/institutional_hierarchy_db_specific/rebuild.indirect.associations");
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new InstitutionalHierarchyException("Database error has occurred while rebuilding indirect associations", e, ErrorKey.Generic);
    }
  }

  public List<Node> searchNode(NodeSearch nodeSearch)
  {
    // Whatever query NodeSearch builds is run against the node mapping, and the rows are converted
    // in order.
    return toNodes(_support.loadList(nodeSearch.getQuery()));
  }

  /**
   * Makes the users administrators of the node with the given shared roles, in place of the
   * roles they held there before.
   */
  public void addNodeAdmins(Id nodeId, List<Id> userList, List<Id> sharedRoleList)
    throws InstitutionalHierarchyException, PersistenceException
  {
    NodeInternal node = NodeManagerUtil.getNode(nodeId, true);
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    SystemRoleDbLoader roleLoader = SystemRoleDbLoader.Default.getInstance();

    // User ids are turned into usernames and role ids into role identifiers because
    // saveDomainAdminView takes strings; each entry costs one load, and list order is kept.
    String[] usernames = new String[userList.size()];
    for (int i = 0; i < usernames.length; i++)
    {
      usernames[i] = userLoader.loadById(userList.get(i)).getUserName();
    }
    String[] roleIds = new String[sharedRoleList.size()];
    for (int i = 0; i < roleIds.length; i++)
    {
      roleIds[i] = roleLoader.loadById(sharedRoleList.get(i)).getIdentifier();
    }
    DomainManagerFactory.getInstance().saveDomainAdminView(node.getDomainId().toExternalString(), usernames, roleIds);
  }

  /**
   * Adds the entitlements of the node roles that the user holds in the domains of the object.
   */
  public void addUserNodeAdminEntitlementsRestrictObjAssociation(Identifiable obj, Id nodeId, EntitlementList entitlementList)
    throws PersistenceException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    // Every role that getEffectiveRoles returns adds all of its entitlements to the caller's list.
    for (SystemRole role : domainMgr.getEffectiveRoles(domainMgr.getUserDomainAdmins(nodeId, true), obj))
    {
      entitlementList.addAll(role.getEntitlements());
    }
  }

  /**
   * The objects are nodes (Node or NodeInternal) or node ids.
   */
  public <T> void addUserNodeAdminEntitlements(List<T> objects, Id userId, EntitlementList entitlementList)
    throws PersistenceException
  {
    // The user's admin records are fetched once and reused for every object in the list.
    List<DomainAdmin> admins = DomainManagerFactory.getInstance().getUserDomainAdmins(userId, true);
    for (T obj : objects)
    {
      Id domainId;
      // NodeInternal is tested first and needs no load; a Node needs a DAO load for its domain id;
      // anything else is cast to Id, so any other type throws ClassCastException.
      if (obj instanceof NodeInternal)
      {
        domainId = ((NodeInternal) obj).getDomainId();
      }
      else if (obj instanceof Node)
      {
        domainId = _dao.loadById(((Node) obj).getNodeId()).getDomainId();
      }
      else
      {
        domainId = _dao.loadById((Id) obj).getDomainId();
      }
      addEntitlements(admins, domainId, entitlementList);
    }
  }

  public void addUserNodeAdminEntitlements(Id nodeId, Id userId, EntitlementList entitlementList)
    throws PersistenceException
  {
    addEntitlements(DomainManagerFactory.getInstance().getUserDomainAdmins(userId, true),
                    _dao.loadById(nodeId).getDomainId(), entitlementList);
  }

  /**
   * @return the administrator, or null if the user does not administer the node
   */
  public NodeAdministrator loadNodeAdminByUserId(Id nodeId, Id userId)
    throws PersistenceException, InstitutionalHierarchyException
  {
    NodeInternal node = NodeManagerUtil.getNode(nodeId, true);
    User user = UserDbLoader.Default.getInstance().loadById(userId);
    DomainAdminView view = DomainManagerFactory.getInstance()
        .getDomainAdminView(user.getUserName(), node.getDomainId().toExternalString());
    // A null view from DomainManager means the user has no admin record in the node's domain.
    return (view == null) ? null : toNodeAdmin(nodeId, view);
  }

  public List<NodeAdministrator> loadNodeAdmins(Id nodeId) throws PersistenceException
  {
    List<NodeAdministrator> admins = new ArrayList<NodeAdministrator>();
    for (DomainAdminView view : loadAdminViews(nodeId))
    {
      // One NodeAdministrator per admin view, each tied to the same nodeId.
      admins.add(toNodeAdmin(nodeId, view));
    }
    return admins;
  }

  public List<Node> loadNodesByAdminUserId(Id userId) throws PersistenceException
  {
    return toNodes(_dao.loadAdministeredNodes(userId));
  }

  /**
   * @return the nodes where the user holds any of the entitlements through a node role, with
   *         their descendants
   */
  public List<Node> loadNodesByEntitlements(Id userId, List<Entitlement> entitlements) throws PersistenceException
  {
    EntitlementList wanted = new EntitlementList(entitlements);
    // The user's admin records are loaded once and filtered by each node's domain below.
    List<DomainAdmin> admins = DomainManagerFactory.getInstance().getUserDomainAdmins(userId, true);
    Map<Id, Node> nodes = new LinkedHashMap<Id, Node>();
    for (NodeInternal node : _dao.loadAdministeredNodes(userId))
    {
      EntitlementList list = new EntitlementList();
      addEntitlements(admins, node.getDomainId(), list);
      // The containsKey test skips a node that was already added as a descendant of an earlier
      // node, so its subtree is not walked again. Example: if the user administers P and its child
      // Q, Q and its subtree come in with P, and Q is later skipped.
      if (list.hasAny(wanted) && !nodes.containsKey(node.getId()))
      {
        nodes.put(node.getId(), NodeInternal.parseNodeBean(node));
        for (Node child : loadAllChildren(node.getId()))
        {
          // Putting an existing key into a LinkedHashMap keeps its first position, so overlapping
          // subtrees each appear once, in first-seen order.
          nodes.put(child.getNodeId(), child);
        }
      }
    }
    return new ArrayList<Node>(nodes.values());
  }

  /**
   * @return the nodes the user may move the node to: those of loadNodesByEntitlements other than
   *         the node itself, its parent and its descendants
   */
  public List<Node> loadValidDestNodesForNodeMoveByEntitlements(Id nodeId, Id userId, List<Entitlement> entitlementList)
    throws PersistenceException
  {
    NodeInternal source = _dao.loadById(nodeId);
    List<Id> excluded = new ArrayList<Id>();
    excluded.add(nodeId);
    // For the root this adds null, which ArrayList.contains matches only against a null node id.
    excluded.add(source.getParentId());
    for (Node child : loadAllChildren(nodeId))
    {
      excluded.add(child.getNodeId());
    }

    List<Node> nodes = new ArrayList<Node>();
    for (Node node : loadNodesByEntitlements(userId, entitlementList))
    {
      // contains is a linear scan of the exclusion list for every candidate node.
      if (!excluded.contains(node.getNodeId()))
      {
        nodes.add(node);
      }
    }
    return nodes;
  }

  /**
   * @return the roles the administrators of the node hold there, by role id
   */
  public HashMap<Id, SystemRole> loadNodeAdminSharedRoles(Id nodeId)
    throws PersistenceException, InstitutionalHierarchyException
  {
    HashMap<Id, SystemRole> roles = new HashMap<Id, SystemRole>();
    for (DomainAdminView view : loadAdminViews(nodeId))
    {
      for (SystemRole role : view.getSystemRoles())
      {
        // Keyed by role id, so a role held by several administrators appears once.
        roles.put(role.getId(), role);
      }
    }
    return roles;
  }

  public boolean isUserNodeAdministrator(Id userId) throws PersistenceException
  {
    return !_dao.loadAdministeredNodes(userId).isEmpty();
  }

  public void removeNodeAdmins(Id nodeId, List<Id> userList)
    throws InstitutionalHierarchyException, PersistenceException
  {
    NodeInternal node = NodeManagerUtil.getNode(nodeId, true);
    // Users are passed as external id strings here, unlike addNodeAdmins, which passes usernames.
    String[] ids = new String[userList.size()];
    for (int i = 0; i < ids.length; i++)
    {
      ids[i] = userList.get(i).toExternalString();
    }
    try
    {
      DomainManagerFactory.getInstance().removeDomainAdmins(node.getDomainId().toExternalString(), ids);
    }
    catch (ValidationException e)
    {
      // ValidationException is wrapped so the method keeps its declared exceptions.
      throw new PersistenceException(e);
    }
  }

  private List<NodeInternal> loadChildren(Id nodeId)
  {
    // Selects rows whose parent id equals nodeId, which are the direct children only; a leaf gives
    // an empty list.
    SimpleSelectQuery query = new SimpleSelectQuery(_support.getMap());
    query.addWhere(NodeInternalDef.PARENT_ID, nodeId);
    return _support.loadList(query);
  }

  private List<DomainAdminView> loadAdminViews(Id nodeId) throws PersistenceException
  {
    // The node is loaded only for its domain id; a missing node fails here, before DomainManager
    // is called.
    return DomainManagerFactory.getInstance().getDomainAdminViewList(_dao.loadById(nodeId).getDomainId().toExternalString());
  }

  private static void addEntitlements(List<DomainAdmin> admins, Id domainId, EntitlementList entitlementList)
  {
    for (DomainAdmin admin : admins)
    {
      // Every admin record in the matching domain adds its role's entitlements, so a user with two
      // roles in one domain gets both sets.
      if (admin.getDomainId().equals(domainId))
      {
        entitlementList.addAll(admin.getSystemRole().getEntitlements());
      }
    }
  }

  private static NodeAdministrator toNodeAdmin(Id nodeId, DomainAdminView view)
  {
    NodeAdministrator admin = new NodeAdministrator(nodeId, view.getAdminUser());
    for (SystemRole role : view.getSystemRoles())
    {
      admin.addRole(role);
    }
    return admin;
  }

  private static List<Node> toNodes(List<NodeInternal> nodes)
  {
    List<Node> result = new ArrayList<Node>();
    for (NodeInternal node : nodes)
    {
      // Keeps the input order, so breadth-first and ancestry orders survive conversion.
      result.add(NodeInternal.parseNodeBean(node));
    }
    return result;
  }
}
