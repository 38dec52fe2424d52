package blackboard.platform.institutionalhierarchy.service;

import blackboard.platform.institutionalhierarchy.service.impl.NodeSearch;

import java.util.List;

/**
 * The <code>NodeManagerEx</code> interface defines the additional methods for managing nodes in the
 * Blackboard institutional hierarchy that are currently not public.
 */
public interface NodeManagerEx extends NodeManager
{
  /**
   * The method to build all the indirect associations
   *
   * @throws InstitutionalHierarchyException an IH error has occurred.
   */
  public void rebuildIndirectAssociations()
    throws InstitutionalHierarchyException;

  /**
   * Searches for nodes.
   *
   * @param nodeSearch the node search
   * @return the nodes matching the populated elements in a node search
   */
  public List<Node> searchNode(NodeSearch nodeSearch);
}
