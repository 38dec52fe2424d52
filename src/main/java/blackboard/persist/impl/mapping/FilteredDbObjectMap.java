/*
 * Narrows a wrapped map to the named fields plus, unless turned off, the primary keys.
 * getMappingList rebuilds the filtered list from the delegate on every call. The marshaller and
 * unmarshallers are built on this wrapper, so they work from the filtered list.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.impl.BaseDbMarshaller;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FilteredDbObjectMap extends DbObjectMapWrapper
{
  private String[] _selectFields;
  /**
   * Built once in the constructor from _selectFields. Duplicate names collapse, and later changes
   * to that array do not change the filtering.
   */
  private HashSet<String> _fieldsHash;
  /**
   * Defaults to true, so primary keys are kept unless a constructor or setMarshallPrimaryKeys
   * turns this off.
   */
  private boolean _marshallPks = true;

  public FilteredDbObjectMap(DbObjectMap map, String... selectFields)
  {
    super(map);

    _selectFields = selectFields;
    _fieldsHash = new HashSet<String>();

    for(String field : _selectFields)
    {
      _fieldsHash.add(field);
    }
  }

  /**
   * As the other constructor, with primary keys included only when marshallPrimaryKeys.
   */
  public FilteredDbObjectMap(DbObjectMap map, boolean marshallPrimaryKeys, String... selectFields)
  {
    this(map, selectFields);
    // this(...) runs first, so the flag set here overrides the default it leaves.
    _marshallPks = marshallPrimaryKeys;
  }

  public String[] getSelectFields()
  {
    return _selectFields;
  }

  public void setMarshallPrimaryKeys(boolean value)
  {
    // Takes effect on the next getMappingList call, since the list is rebuilt each time.
    _marshallPks = value;
  }

  @Override
  public ArrayList<DbMapping> getMappingList()
  {
    // The delegate's order is kept. For example, with mappings id (primary key), name and email
    // and the filter "name", the result is [id, name]; with primary keys off it is [name].
    ArrayList<DbMapping> filteredList = new ArrayList<DbMapping>();

    List<DbMapping> rawList = getDelegate().getMappingList();

    Iterator<DbMapping> iter = rawList.iterator();
    while(iter.hasNext())
    {
      DbMapping mapping = iter.next();

      // include anything that is a primary key (unless we told it not to) or
      // a field that is explicitly in our selection filter set
      if((mapping.getIsPrimaryKey() && _marshallPks) || isMappingInFilter(mapping))
      {
        filteredList.add(mapping);
      }
    }

    return filteredList;
  }
  
  public boolean isMappingInFilter(DbMapping mapping)
  {
    // The match is on the mapping name, not the physical column name.
    return _fieldsHash.contains(mapping.getName());
  }

  @Override
  public DbMarshaller getMarshaller()
  {
    // Passing this rather than the delegate makes the marshaller use the filtered mapping list.
    return new BaseDbMarshaller(this);
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(this);
  }

  @Override
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    return new DbBbObjectMapUnmarshaller(this, tableAlias);
  }
}
