/*
 * Maps one DomainCollection property of a domain onto a group of domain table columns, acting as a
 * single composite DbMapping. It holds a list of sub-mappings whose columns share a prefix taken
 * from the collection type's name. Reading builds an empty collection of the matching class and
 * sets each sub-mapping's value on it by reflection. Writing reads each property back and
 * marshalls it. Statement positions advance by each sub-mapping's column count, so the list order
 * fixes the parameter order.
 */
package blackboard.platform.security.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.ModuleCollection;
import blackboard.platform.security.TabCollection;
import blackboard.platform.security.UserCollection;
import blackboard.util.ReflectionUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the settings of one domain collection onto columns of the domain table. The columns of a
 * collection share a prefix named after its type; each setting is read and written through the
 * collection's bean property of the mapping's name.
 */
public class DomainCollectionDbMapping extends AbstractDbMapping
{
  /**
   * getColumns, marshall and the CallableStatement methods all walk this list in the same order,
   * so the column positions they use line up.
   */
  protected final List<DbMapping> _mappingList = new ArrayList<DbMapping>();
  protected final String _prefix;
  private final DomainCollection.Type _type;

  public DomainCollectionDbMapping(String name, DomainCollection.Type type)
  {
    super(name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    _type = type;
    // For example, Module gives the prefix module, so the columns become module_include_objects
    // and module_check_list_ind.
    _prefix = type.name().toLowerCase();

    // how objects are included in the collection
    _mappingList.add(new DbJavaEnumMapping("includeObjects", _prefix + "_include_objects", DbMapping.Use.INPUT, DbMapping.Use.INPUT, DomainCollection.Include.values()));

    // whether the objects listed for the domain belong to the collection
    _mappingList.add(new DbBooleanMapping("checkList", _prefix + "_check_list_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * A new, empty collection of this mapping's type.
   */
  private DomainCollection createCollection()
  {
    // Course and Organization share CourseCollection, which is given the type; any other type
    // value ends in IllegalStateException.
    switch (_type)
    {
      case Course:
      case Organization:
        return new CourseCollection(_type);
      case User:
        return new UserCollection();
      case Module:
        return new ModuleCollection();
      case Tab:
        return new TabCollection();
      default:
        throw new IllegalStateException("No collection for type " + _type);
    }
  }

  public String[] getColumns()
  {
    // Flattens each sub-mapping's columns in list order; two single-column mappings give a
    // two-element array.
    List<String> columns = new ArrayList<String>();
    for (DbMapping mapping : _mappingList)
    {
      for (String column : mapping.getColumns())
      {
        columns.add(column);
      }
    }
    return columns.toArray(new String[columns.size()]);
  }

  public Object unmarshall(Container container, ResultSet rs, String strTableAlias)
    throws SQLException, PersistenceException
  {
    DomainCollection collection = createCollection();
    for (DbMapping mapping : _mappingList)
    {
      // Each value is set on the collection property with the same name as its mapping, such as
      // includeObjects.
      ReflectionUtil.setPropertyValue(mapping.getName(), collection, mapping.unmarshall(container, rs, strTableAlias));
    }
    return collection;
  }

  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    DomainCollection collection = createCollection();
    // With nStartPos 5 and two single-column mappings, the values are read from positions 5 and 6.
    int pos = nStartPos;
    for (DbMapping mapping : _mappingList)
    {
      ReflectionUtil.setPropertyValue(mapping.getName(), collection, mapping.unmarshall(container, stmt, pos));
      pos += mapping.getColumns().length;
    }
    return collection;
  }

  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object object)
    throws SQLException, PersistenceException
  {
    // count both offsets the next parameter position and becomes the return value, the total
    // number of parameters the sub-mappings bound.
    int count = 0;
    for (DbMapping mapping : _mappingList)
    {
      // A null collection still calls every sub-mapping, with a null value.
      Object value = (object == null) ? null : ReflectionUtil.getPropertyValue(mapping.getName(), object);
      count += mapping.marshall(container, stmt, nStartPos + count, value);
    }
    return count;
  }

  public void registerOutParameter(CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
  {
    // Registers out parameters at the same positions that unmarshall(CallableStatement) reads
    // from.
    int pos = nStartPos;
    for (DbMapping mapping : _mappingList)
    {
      mapping.registerOutParameter(stmt, pos);
      pos += mapping.getColumns().length;
    }
  }
}
