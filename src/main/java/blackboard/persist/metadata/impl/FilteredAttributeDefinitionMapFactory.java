/*
 * Produces object maps restricted to the properties named by a set of attribute definitions. Each
 * createDbObjectMap call asks the wrapped factory for a fresh map and wraps it in a
 * FilteredDbObjectMap together with the definitions' names.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

public class FilteredAttributeDefinitionMapFactory implements DbObjectMapFactory
{
  private DbObjectMapFactory _factory;
  private Set<PropertyAttributeDefinition> _defs;
  
  public FilteredAttributeDefinitionMapFactory(Set<PropertyAttributeDefinition> defs, DbObjectMapFactory factory)
  {
  	_defs = defs;
  	_factory = factory;
  }
  
	public FilteredDbObjectMap createDbObjectMap()
	{
		DbObjectMap map = _factory.createDbObjectMap();
		String [] selectFields = buildSelectFields();
		return new FilteredDbObjectMap(map,selectFields);
	}
	
	private String [] buildSelectFields()
	{
		// The array follows the set's iteration order, with one name per definition; an empty set
		// gives an empty array.
		String [] fields = new String[_defs.size()];
		int i = 0;
		for(PropertyAttributeDefinition def : _defs)
		{
			fields[i++] = def.getName();
		}
		return fields;
	}
}
