/*
 * Extends a wrapped object map with one extra aggregate mapping, so a sub-select value is selected
 * and unmarshalled along with the wrapped map's columns. The extra mapping is listed last, is
 * found by name before the wrapped mappings, and gets its own unmarshalling step after the wrapped
 * one.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.impl.AggregateUnmarshaller;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.util.AbstractList;
import java.util.List;

/**
 * A Simple object map that allows sub-selects to be used in the object mapping framework.
 * 
 */
public class SimpleAggregateObjectMap extends DbObjectMapWrapper implements AggregateObjectMap
{
  private AggregateMapping _mapping;

  public SimpleAggregateObjectMap(DbObjectMap delegate, AggregateMapping mapping)
  {
    super(delegate);
    _mapping = mapping;
  }

  @Override
  public DbMapping getMapping(String strName)
  {
    // Checked first, so a wrapped mapping with the same name as the aggregate is hidden.
    if (strName.equals(_mapping.getName()))
    {
      return _mapping;
    }
    return super.getMapping(strName);
  }

  @Override
  public List<DbMapping> getMappingList()
  {
    // A live view over the wrapped list with the aggregate at the end: with 3 wrapped mappings,
    // size is 4 and get(3) returns the aggregate.
    return new AbstractList<DbMapping>()
    {
      @Override
      public DbMapping get(int index)
      {
        List<DbMapping> list = getSimpleMappingList();
        return index == list.size() ? _mapping : list.get(index);
      }

      @Override
      public int size()
      {
        return getSimpleMappingList().size() + 1;
      }
    };
  }

  public List<DbMapping> getSimpleMappingList()
  {
    return getDelegate().getMappingList();
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    ChainedDbUnmarshaller um = new ChainedDbUnmarshaller();
    um.add(super.getUnmarshaller());
    um.add(new AggregateUnmarshaller(_mapping));
    return um;
  }

  @Override
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    ChainedDbUnmarshaller um = new ChainedDbUnmarshaller();
    um.add(super.getUnmarshaller(tableAlias));
    um.add(new AggregateUnmarshaller(_mapping, tableAlias));
    return um;
  }

}
