/*
 * Reads Form rows from the form table using the FormDbMap property mapping, returning single
 * objects, lists filtered by entity type, or counts. Each public lookup comes in a pair, and the
 * variant without a Connection forwards null to the variant that takes one, so each query is built
 * in one place. Entity data types are turned into string keys through the entity type registry
 * before filtering on entityKey. The two count lookups skip the mapping and run hand-written SQL
 * through small SelectQuery subclasses, whose row callback stores the value that the caller reads
 * once the query has run.
 */
package blackboard.platform.forms.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class FormDbLoaderImpl
extends NewBaseDbLoader<Form>
implements FormDbLoader
{
  public Form loadById(Id id)
  throws KeyNotFoundException,
    PersistenceException
  {
    return loadById(id, null);
  }

  public Form loadById(Id id, Connection con)
  throws KeyNotFoundException,
    PersistenceException
  {
    // Filters on the "id" property, which FormDbMap ties to the pk1 column, and loadObject turns
    // the match into one Form.
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("id", id);

    return loadObject(query, con);
  }

  public Form loadByIntegrationKey(String integrationKey)
  throws KeyNotFoundException,
    PersistenceException
  {
    return loadByIntegrationKey(integrationKey, null);
  }

  public Form loadByIntegrationKey(String integrationKey, Connection con)
  throws KeyNotFoundException,
    PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    // Matches integration_key alone, while the count lookup below also requires a matching
    // entity_key.
    query.addWhere("integrationKey", integrationKey);

    return loadObject(query, con);
  }

  public List<Form> loadByEntityDataType(DataType entityDataType)
  throws PersistenceException
  {
    return loadByEntityDataType(entityDataType, null);
  }

  public List<Form> loadByEntityDataType(DataType entityDataType, Connection con)
  throws PersistenceException
  {
    // The registry converts the DataType into the string stored in entity_key, and the key-based
    // lookup then returns the list sorted by page header.
    return loadByEntityTypeKey(
        EntityTypeRegistryFactory.getInstance().getKey(entityDataType), con);
  }

  public List<Form> loadAvailableByEntityDataType(DataType entityDataType)
  throws PersistenceException
  {
    return loadAvailableByEntityDataType(entityDataType, null);
  }

  public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType)
  throws PersistenceException
  {
    return loadAvailableWORestrictionsByEntityDataType(entityDataType, null);
  }

  public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType, Connection con)
  throws PersistenceException
  {
    // This query is built here rather than by calling loadAvailableByEntityTypeKey because it adds
    // a third filter, unit_restricted_ind false, to the entity key and system-available filters.
    // No ordering is added.
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityKey",
      EntityTypeRegistryFactory.getInstance().getKey(entityDataType));
    query.addWhere("isSystemAvailable", true);
    query.addWhere("unitRestricted", false);

    return loadList(query, con);
  }

  public List<Form> loadAvailableByEntityDataType(DataType entityDataType, Connection con)
  throws PersistenceException
  {
    // Resolves the key the same way as loadByEntityDataType but reaches the filtered lookup, which
    // has no ordering.
    return loadAvailableByEntityTypeKey(
        EntityTypeRegistryFactory.getInstance().getKey(entityDataType), con);
  }

  public List<Form> loadByEntityTypeKey(String entityDataTypeKey)
  throws PersistenceException
  {
    return loadByEntityTypeKey(entityDataTypeKey, null);
  }

  public List<Form> loadByEntityTypeKey(String entityTypeKey, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityKey", entityTypeKey);
    // Only this list lookup sorts, on page_header, and the available lookups add no order by.
    query.addOrderBy("pageHeader");

    return loadList(query, con);
  }

  public List<Form> loadAvailableByEntityTypeKey(String entityDataTypeKey)
  throws PersistenceException
  {
    return loadAvailableByEntityTypeKey(entityDataTypeKey, null);
  }

  public List<Form> loadAvailableByEntityTypeKey(String entityTypeKey, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityKey", entityTypeKey);
    // Adds the system_available_ind flag as a filter next to the entity key, and unit restriction
    // is not checked, unlike the WORestrictions variant.
    query.addWhere("isSystemAvailable", true);

    return loadList(query, con);
  }

  public int loadCountByIntegrationKey(String integrationKey, String entityTypeKey)
      throws PersistenceException {
    return loadCountByIntegrationKey(integrationKey, entityTypeKey, null);
  }

  public int loadCountByIntegrationKey(String integrationKey, String entityTypeKey, Connection con)
      throws PersistenceException {
    LoadCountByIntegrationKeyQuery query = new LoadCountByIntegrationKeyQuery(integrationKey, entityTypeKey);
    // The count is read afterwards from the field that processRow sets, not from anything
    // runDbQuery returns.
    _pm.runDbQuery(query, con);
    return query.getCount();
  }

  public int loadCountByTitle(String title, String entityTypeKey)
      throws PersistenceException {
    return loadCountByTitle(title, entityTypeKey, null);
  }

  public int loadCountByTitle(String title, String entityTypeKey, Connection con)
      throws PersistenceException {
    LoadCountByTitleQuery query = new LoadCountByTitleQuery(title, entityTypeKey);
    _pm.runDbQuery(query, con);
    return query.getCount();
  }

  private static class LoadCountByIntegrationKeyQuery
      extends SelectQuery {
    String _integrationKey;
    String _entityKey;
    int _count;

    private LoadCountByIntegrationKeyQuery(String integrationKey, String entityKey) {
      _integrationKey = integrationKey;
      _entityKey = entityKey;
      // -1 means no row has been processed yet. A SQL count without GROUP BY yields one row, so a
      // finished query replaces it with 0 or more.
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException {
      final StringBuffer sql = new StringBuffer();
      // processRow reads the column by this alias, key_count, so the two must change together.
      sql.append("select count(pk1) key_count ");
      sql.append("from form ");
      sql.append("where integration_key=? and entity_key=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Parameters bind by position, with 1 filling integration_key and 2 filling entity_key in
      // WHERE clause order.
      stmt.setString(1, _integrationKey);
      stmt.setString(2, _entityKey);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
        throws SQLException {
      // Stores the count for getCount and also hands it to addResult.
      _count = DbUtil.getInteger(rst, "key_count");
      addResult(_count);
    }

    protected int getCount() {
      return _count;
    }
  }

  /**
   * Same shape as the integration-key count but matches the title column, so equal titles under
   * different entity types are counted separately.
   */
  private static class LoadCountByTitleQuery
      extends SelectQuery {
    String _title;
    String _entityKey;
    int _count;

    private LoadCountByTitleQuery(String title, String entityKey) {
      _title = title;
      _entityKey = entityKey;
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException {
      final StringBuffer sql = new StringBuffer();
      sql.append("select count(pk1) key_count ");
      sql.append("from form ");
      sql.append("where title=? and entity_key=?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      stmt.setString(1, _title);
      stmt.setString(2, _entityKey);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst)
        throws SQLException {
      _count = DbUtil.getInteger(rst, "key_count");
      addResult(_count);
    }

    protected int getCount() {
      return _count;
    }
  }
}
