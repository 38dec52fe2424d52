package blackboard.persist.metadata;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMapFactory;

import java.util.Set;

/**
 * Builds a <code>DbObjectMapFactory</code> for a data type and its property definitions.
 */
public interface DbObjectMapFactoryBuilder
  {
  /**
   * Builds a map factory for the given data type from the given set of property definitions.
   */
  public DbObjectMapFactory createMapFactory(DataType dataType, Set<PropertyAttributeDefinition> propertyDefinitions);
  }
