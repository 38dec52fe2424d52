/*
 * Lets a join query be used as a table: its table name is the query's own SQL in parentheses, for
 * selecting from inside a master query. Its mappings are the primary map's followed by those of
 * each join in the select, and name lookups follow that order. It is read-only: adding or removing
 * mappings and marshalling throw UnsupportedOperationException.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Bindable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;

/**
 * A class to help construct an inline table selection query
 * 
 */
public class SubqueryObjectMap extends SimpleJoinQuery implements DbObjectMap, Bindable
{
  private Query _masterQuery;

  public SubqueryObjectMap(Query masterQuery, DbObjectMap map, String mapAlias)
  {
    super(map, mapAlias);
    setUseColumnAliases(false);
    _masterQuery = masterQuery;
  }

  private void init()
  {
    // Only a call made while no database is set takes the master query's database and container;
    // later calls reuse them.
    if (getBbDatabase() == null)
    {
      init(_masterQuery.getBbDatabase(), _masterQuery.getContainer());
    }
  }

  public String getTableName()
  {
    init();
    // The SQL is regenerated on every call.
    return "(" + getSqlQuery() + ")";
  }

  public String getTableName(String alias)
  {
    // For alias sq the result is the parenthesized SQL followed by a space and sq.
    return getTableName() + " " + alias;
  }

  public String getAliasTableName()
  {
    return getPrimaryAlias();
  }

  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    // Rows become objects of the primary map's type.
    return getPrimaryMap().newObjectInstance(rst, strTableAlias);
  }

  public void addMapping(DbMapping am)
  {
    throw new UnsupportedOperationException("This object map is immutable.");
  }

  public void removeMapping(String strName)
  {
    throw new UnsupportedOperationException("This object map is immutable.");
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException err)
    {
      // The checked exception from super.clone is turned into an unchecked error so clone keeps
      // the plain Object signature.
      throw new InternalError();
    }
  }

  public DbObjectMap getMap(String mappingName)
  {
    // Primary map first, then joins in the order getJoins yields them, skipping joins not in the
    // select; the first map holding the name wins, and null is returned if none does.
    DbMapping mapping = getPrimaryMap().getMapping(mappingName);
    if (mapping == null)
    {
      for (Join j : getJoins().values())
      {
        if (j.isInSelect())
        {
          mapping = j.getJoinedMap().getMapping(mappingName);
          if (mapping != null)
          {
            return j.getJoinedMap();
          }
        }
      }
      return null;
    }
    return getPrimaryMap();
  }

  public DbMapping getMapping(String strName)
  {
    DbObjectMap map = getMap(strName);
    return map == null ? null : map.getMapping(strName);
  }

  public List<DbMapping> getMappingList()
  {
    return new AbstractList<DbMapping>()
    {
      @Override
      public DbMapping get(int index)
      {
        // Indexes past the primary map are shifted through each selected join's mappings. Example:
        // primary has 3, selected join A has 2, unselected join B has 4; size is 5, get(4) becomes
        // index 1 in A, and get(5) throws IndexOutOfBoundsException.
        if (index < getPrimaryMap().getMappingList().size())
        {
          return getPrimaryMap().getMappingList().get(index);
        }

        index -= getPrimaryMap().getMappingList().size();
        for (Join j : getJoins().values())
        {
          if (j.isInSelect())
          {
            if (index < j.getJoinedMap().getMappingList().size())
            {
              return j.getJoinedMap().getMappingList().get(index);
            }
            index -= j.getJoinedMap().getMappingList().size();
          }
        }
        throw new IndexOutOfBoundsException();
      }

      @Override
      public int size()
      {
        int total = getPrimaryMap().getMappingList().size();
        for (Join j : getJoins().values())
        {
          if (j.isInSelect())
          {
            total += j.getJoinedMap().getMappingList().size();
          }
        }
        return total;
      }
    };
  }

  public String getSelectColumnListSql(String strTableAlias)
  {
    return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias);
  }

  public String getSelectColumnListSql()
  {
    // The primary alias prefixes every column, so with primary alias t a column pk1 is written as
    // t.pk1 t__pk1.
    return MappingUtils.getSelectColumnListSql(getMappingList(), getAliasTableName());
  }
  
  public String getSelectColumnListSql(String strTableAlias, BbDatabase database)
  {
    return MappingUtils.getSelectColumnListSql(getMappingList(), strTableAlias, database);
  }

  public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp)
  {
    // Registered on the primary map, so the list read back below is the primary map's own.
    getPrimaryMap().addUnmarshallingPostProcessing(upp);
  }

  public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing()
  {
    return getPrimaryMap().getUnmarshallingPostProcessing();
  }

  public DbMarshaller getMarshaller()
  {
    throw new UnsupportedOperationException("Subqueries should not be used for persisting.");
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    // Unmarshalls using this map's own alias rather than one supplied by the caller.
    return new DbBbObjectMapUnmarshaller(this, getAliasTableName());
  }

  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    return new DbBbObjectMapUnmarshaller(this, tableAlias);
  }
  
  public DbMapping getPrimaryKeyMapping()
  {
    // Only the primary map is consulted; keys of joined maps are ignored.
    return getPrimaryMap().getPrimaryKeyMapping();
  }

  @Override
  public Object getTargetValue(Object target, String mappingName) throws PersistenceException
  {
    // An unknown name makes getMap return null, so this call throws NullPointerException.
    return getMap(mappingName).getTargetValue(target, mappingName);
  }

  @Override
  public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException
  {
    getMap(mappingName).setTargetValue(target, mappingName, obj);
  }

  /**
   * Appends the mappings in the given object map to this object map
   * 
   * @param src
   */
  public void appendMap(DbObjectMap src)
  {
    ListIterator<DbMapping> iter = src.getMappingList().listIterator();
    while (iter.hasNext())
    {
      DbMapping map = (DbMapping)iter.next();
      addMapping(map);
    }
  }
}
