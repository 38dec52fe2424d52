/*
 * Builds the database object map for the non-custom attribute definitions of one entity type. The
 * constructor picks the definitions once. Each createDbObjectMap call then makes a fresh map over
 * the type's registered table, and those same definitions drive both the value handling and the
 * column mappings.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.AttributeDefinitionMappingStrategy;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.SimpleDbObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.Set;

public class CoreMapFactory implements DbObjectMapFactory
{
  private DataType                         _dataType;

  private Set<PropertyAttributeDefinition> _defs;

  public CoreMapFactory(DataType dataType)
  {
    _dataType = dataType;
    // Asks the definition manager for every non-custom definition of the type.
    _defs = AttributeDefinitionManagerFactory.getInstance().getNonCustomDefinitions(dataType);
  }

  public CoreMapFactory(DataType dataType, Set<PropertyAttributeDefinition> defs)
  {
    _dataType = dataType;
    // Narrows the supplied set to its core definitions through the manager instead of using it as
    // given.
    _defs = AttributeDefinitionManagerFactory.getInstance().getCoreDefinitions(defs);
  }

  public DbObjectMap createDbObjectMap()
  {
    String table = EntityTypeRegistryFactory.getInstance().getTableName(_dataType);

    AttributeDefinitionValueHandler defHandler = new AttributeDefinitionValueHandler(_defs);
    // The map targets the type's Java class and the table name the registry holds for that type.
    SimpleDbObjectMap simpleMap = new SimpleDbObjectMap(_dataType.getTypeClass(), table, defHandler);

    return MappingBuilder.buildMapping(simpleMap, new AttributeDefinitionMappingStrategy(_defs));
  }
}
