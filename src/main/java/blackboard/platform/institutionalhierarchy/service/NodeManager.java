package blackboard.platform.institutionalhierarchy.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;

import java.util.List;

/**
 * The <code>NodeManager</code> interface defines the methods for managing nodes in the
 * Blackboard institutional hierarchy
 */
@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public interface NodeManager
{
  /**
   * Load a node object
   *
   * @param nodeId The id of the node to load
   * @return The loaded node
   * @throws KeyNotFoundException The requested node was not found
   * @throws PersistenceException A persistence error occurred
   */
  public Node loadNodeById(Id nodeId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load a node object by its batch UID
   *
   * @param batchUId The nodes batch UId
   * @return The node associated with this batch UId
   * @throws KeyNotFoundException The requested node was not found
   * @throws PersistenceException A persistence error occurred
   */
  public Node loadNodeByBatchUid(String batchUId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load the root node in the hierarchy
   *
   * @return The root node
   */
  public Node loadRootNode();

  /**
   * This method will return the ancestry to the given nodeId.
   *
   * @param nodeId The node we wish to return the ancestry for.
   * @param includeSelf whether or not to include the given node in the results list
   * @return List of Nodes that correspond to the ancestors for the given node.
   * @throws PersistenceException If a failure occurs retrieving the ancestry.
   */
  public List<Node> loadNodeAncestry(Id nodeId, boolean includeSelf)
    throws PersistenceException;

  /**
   * Load all of the immediate children of the passed in node
   *
   * @param nodeId The node we want to fetch the children for
   * @return List of child Nodes
   */
  public List<Node> loadImmediateChildren(Id nodeId);

  /**
   * Load every child (immediate and indirect) for this node
   *
   * @param nodeId The node we want to fetch the children for
   * @return List of child Nodes
   * @exception PersistenceException persistence error
   */
  public List<Node> loadAllChildren(Id nodeId) throws PersistenceException;

  /**
   * Checks if this node has children
   *
   * @param nodeId The node we want to check to see if it has children
   * @return boolean if the given node has children
   * @throws PersistenceException persistence error
   */
  public boolean hasChildren(Id nodeId) throws PersistenceException;

  /**
   * Is this id the root node?
   *
   * @param id the node id
   * @return true if the root node - false otherwise
   * @exception PersistenceException persistence error
   */
  public boolean isRootNode(Id id) throws PersistenceException;

  /**
   * Save a given <code>Node</code>
   *
   * @param node The <code>Node</code> to save
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void saveNode(Node node)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Delete multiple nodes from the institutional hierarchy
   *
   * @param nodeIds A List of nodes to delete
   * @throws InstitutionalHierarchyException - IH Error
   */
  @Transaction
  public void deleteNodes(List<Id> nodeIds)
    throws InstitutionalHierarchyException;

  /**
   * Move a node to a new parent.
   *
   * @param nodeId The node to move to a new parent node
   * @param newParentNodeId The new parent node to move the node to
   * @throws InstitutionalHierarchyException IH error
   */
  public void moveNode(Id nodeId, Id newParentNodeId)
    throws InstitutionalHierarchyException;

  /**
   * If the version of IH is correct
   *
   * @return true if the institutional hierarchy is available
   * @throws PersistenceException persistence error occurred
   */
  public boolean isInstitutionalHierarchyAvailable() throws PersistenceException;
}
