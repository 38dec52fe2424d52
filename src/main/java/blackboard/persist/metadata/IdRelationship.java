package blackboard.persist.metadata;

import blackboard.persist.Id;

/**
 * <code>IdRelationship</code> is a {@link PickerRelationship} where the underlying
 * relationship is a relationship defined by an Id (usually a foreign key from parent to children).
 *
 *
 */
public interface IdRelationship<P, E> extends PickerRelationship<P, E, Id>
  {
  }
