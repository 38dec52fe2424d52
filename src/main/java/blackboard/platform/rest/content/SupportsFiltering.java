package blackboard.platform.rest.content;

import java.util.Set;

/**
 * Lets an object take the entitlement settings from the framework, and report whether a collection
 * needs checks per object on top of node-level filtering.
 */
public interface SupportsFiltering {

  /**
   * This method is used by the framework to set the entitlement to perform filtering on.
   *
   * @param baseEntitlement           The entitlement provided by the requester.
   * @param eligibleNodes             The set of all nodes (paths to the context) found during the retrieval of entitlements
   * @param filteredNodes             The set of nodes that did not grant the base entitlement and should be filtered.
   * @param performPerObjectFiltering If true, then there are entitlement constraints that need to be applied per object,
   *                                  otherwise simple node level filtering could be performed.
   */
  public void setDefaultEntitlementBasedFiltering(String baseEntitlement, Set<String> eligibleNodes, Set<String> filteredNodes,
                                                  boolean performPerObjectFiltering);

  /**
   * This method will return true if per object entitlement checks are required for a collection endpoint
   */
  public boolean requiresPerObjectFilteringInCollection();

}
