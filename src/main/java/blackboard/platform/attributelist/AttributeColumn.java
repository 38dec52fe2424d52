package blackboard.platform.attributelist;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A column of a list, bound to one attribute of an entity type.
 */
public interface AttributeColumn
{
  public PropertyAttributeDefinition getAttribute();

  public boolean isReference();
}
