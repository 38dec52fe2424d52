/*
 * Loads one enumerated attribute type, matched by id or by name, together with its custom values.
 * Both lookups build a LoadQuery, which left-outer-joins the type table to the custom value table,
 * so a type comes back once per value row. The query keeps a map from type id to type, and that
 * map is reset each time a statement is prepared. transformRow merges the repeated rows into one
 * type instance per id, and getResults returns the merged types.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.BbList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.persist.metadata.impl.CustomEnumeratedValueMappingStrategy;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.impl.EnumeratedAttributeTypeMappingStrategy;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumeratedAttributeTypeDbLoaderImpl extends NewBaseDbLoader<EnumeratedAttributeType> implements
                                                                                                 EnumeratedAttributeTypeDbLoader
{

  public EnumeratedAttributeType loadById(Id id)
      throws KeyNotFoundException,
             PersistenceException
  {
    return loadById(id, null);
  }

  public EnumeratedAttributeType loadById(Id id, Connection con)
      throws KeyNotFoundException,
             PersistenceException
  {
    LoadQuery query = new LoadQuery();
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("id", id));

    return (EnumeratedAttributeType) super.loadObject(query, con);
  }

  public EnumeratedAttributeType loadByName(String name)
      throws KeyNotFoundException,
             PersistenceException
  {
    return loadByName(name, null);
  }

  public EnumeratedAttributeType loadByName(String name, Connection con)
      throws KeyNotFoundException,
             PersistenceException
  {
    LoadQuery query = new LoadQuery();
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal("name", name));

    return (EnumeratedAttributeType) super.loadObject(query, con);
  }

  class LoadQuery extends SimpleJoinQuery
  {

    /**
     * Null until prepareStatement runs, so transformRow and getResults depend on the statement
     * having been prepared first.
     */
    Map<Id, EnumeratedAttributeType> _typeMap = null;

    public LoadQuery()
    {
      super(EnumeratedAttributeTypeMappingStrategy.getMap(), "eat");
      // The left outer join keeps types that have no custom values; their rows carry no value,
      // which is why transformRow checks the value for null.
      addJoin(JoinType.LeftOuter, CustomEnumeratedValueMappingStrategy.getMap(), "cev", "enumeratedAttributeTypeId", "id", true);
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      _typeMap = new HashMap<Id, EnumeratedAttributeType>();
      return super.prepareStatement(con);
    }

    @SuppressWarnings("unchecked")
    protected Object transformRow(List<Object> objects)
    {
      EnumeratedAttributeType type = (EnumeratedAttributeType) objects.get(0);

      // Later rows of a type already seen switch to the stored instance, so all its values collect
      // on one object. For example, type T with values A and B gives rows (T, A) and (T, B): the
      // first stores T with [A], and the second finds that T and adds B, leaving one T with [A,
      // B].
      if (_typeMap.containsKey(type.getId()))
        type = _typeMap.get(type.getId());

      if (objects.size() > 1)
      {
        // the joined custom value, if any
        CustomEnumeratedValue value = (CustomEnumeratedValue) objects.get(1);
        if (null != value)
        {
          // Each value takes its value type from the type that owns it.
          value.setValueType(type.getValueType());
          
          type.getValues().add(value);
        }
      }

      // collect the values of each type across its joined rows
      _typeMap.put(type.getId(), type);

      return type;
    }

    public BbList<EnumeratedAttributeType> getResults()
    {
      BbList<EnumeratedAttributeType> list = new BbList<EnumeratedAttributeType>(EnumeratedAttributeType.class);
      for (EnumeratedAttributeType type : _typeMap.values())
      {
        list.add(type);
      }
      return list;
    }
  }
}
