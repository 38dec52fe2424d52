/*
 * Builds a map factory for an entity type that limits a CoreMapFactory's mapping for that type to
 * the properties named by the given attribute definitions.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.metadata.DbObjectMapFactoryBuilder;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

public class SimpleObjectMapFactoryBuilder implements DbObjectMapFactoryBuilder
{
	public DbObjectMapFactory createMapFactory(DataType entityDataType, Set<PropertyAttributeDefinition> definitions)
	{
		return new FilteredAttributeDefinitionMapFactory(definitions,new CoreMapFactory(entityDataType));
	}
}
