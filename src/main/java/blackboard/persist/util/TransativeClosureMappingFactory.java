package blackboard.persist.util;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingStrategy;

/**
 * A MappingFactory that creates a DbObjectMap required for TransativeClosure persistence.
 * The required fields are added to the passed in DbObjectMap by calling the buildMapping method.
 *
 */
public class TransativeClosureMappingFactory implements MappingStrategy<DbObjectMap>
{
  private DataType _dataType;
  
  /**
   * Constructor - sets the data type of the ancestor and descendant Ids
   * @param type the type of Id Objects stored
   */
  public TransativeClosureMappingFactory(DataType type)
  {
    _dataType = type;
  }

  /**
   * Builds the helper tables DbObjectMap
   */
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Ancestor and descendant Ids share the data type given to the constructor. Each mapping
    // passes Use.NONE for both uses.
    map.addMapping(new DbIdMapping("ancestorId", _dataType,
      "ancestor_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DbIdMapping("descendantId", _dataType,
      "descendant_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // Distance between ancestor and descendant in the closure table.
    map.addMapping(new DbIntegerMapping("distance",
      "distance", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    
    // Returns the same map it was given, now with the three mappings added.
    return map;
  }
 
}
