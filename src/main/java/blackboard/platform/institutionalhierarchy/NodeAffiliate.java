package blackboard.platform.institutionalhierarchy;

import blackboard.persist.Id;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;

/**
 * An object that can be attached to the nodes of the institutional hierarchy through a
 * {@link NodeAffiliateContext}, one per node.
 */
public interface NodeAffiliate
{
  /**
   * Identifies the affiliate within its affiliate type.
   */
  String getAffiliateIdentifier();

  Id getNodeContextId();

  void setNodeContextId( Id contextId );

  AssociatedObjectType getApplicableNodeObjectType();

  void setApplicableNodeObjectType( AssociatedObjectType objectType );
}
