/*
 * Describes how a persistent class maps to a table: its named column mappings, its table name and
 * alias, its select column lists, and the marshaller and unmarshallers used to move values between
 * objects and statements. Mappings are added, removed and looked up by name. getTargetValue and
 * setTargetValue read or write an object's value for a named mapping.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Implementations here include DbObjectMapWrapper, which forwards to another map, and
 * FilteredDbObjectMap, which narrows its mapping list.
 */
public interface DbObjectMap extends Cloneable
{

  public String getTableName();

  /**
   * @param tableAlias Avoid using null parameter excepting in the case of a parent/child table relationship.
   * @return
   */
  public String getTableName(String tableAlias);

  public String getAliasTableName();

  public Object newObjectInstance(ResultSet rs, String strTableAlias) throws SQLException, PersistenceException;

  public void addMapping(DbMapping am);

  public void removeMapping(String strName);

  public DbMapping getMapping(String strName);

  /**
   * FilteredDbObjectMap overrides this to return only a subset, so callers that walk this list may
   * see fewer mappings than were added.
   */
  public List<DbMapping> getMappingList();

  public String getSelectColumnListSql(String strTableAlias);
  
  public String getSelectColumnListSql();
  
  public String getSelectColumnListSql(String strTableAlias, BbDatabase db);

  public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp);

  public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing();

  public Object clone();

  public void appendMap(DbObjectMap aMap);

  /**
   * FilteredDbObjectMap builds these from itself rather than from its delegate, so how it behaves
   * depends on the map the marshaller is given.
   */
  public DbMarshaller getMarshaller();

  public DbUnmarshaller getUnmarshaller();

  public DbUnmarshaller getUnmarshaller(String strTableAlias);

  public DbMapping getPrimaryKeyMapping();

  /**
   * Both accessors take a mapping name; DelegatingValueHandler and FieldValueHandler call them
   * when reading or writing an object's values.
   */
  public Object getTargetValue(Object obj, String strmappingName) throws PersistenceException;

  public void setTargetValue(Object obj, String strmappingName, Object value) throws PersistenceException;
}
