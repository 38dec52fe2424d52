/*
 * Extends a domain collection with flags for row-status and data-source checks, and with the links
 * between the collection and data source batch uids. Adding and removing a link each build a
 * stored-procedure call whose three inputs are the collection's domain id, the batch uid and the
 * collection type, then hand it to the inherited runQuery. Listing runs an inner select filtered
 * on the same domain id and type and returns the batch uid from each row. The flags are only
 * stored and read back here.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A DomainCollection implementation designed to be
 * used with Admin Objects.
 *
 */
public class AdminObjectCollection extends DomainCollection
{
  /**
   * When true, _rowStatusValue is the row-status value to check; this class sets both fields only
   * through the setters below.
   */
  private boolean _checkRowStatus;
  /**
   * Stays 0, the Java default, until setRowStatusValue is called.
   */
  private int     _rowStatusValue;
  /**
   * Defaults to false, like _checkRowStatus, until its setter is called.
   */
  private boolean _checkDataSource;
  
  /**
   * Create a new collection
   * 
   * @param type
   */
  public AdminObjectCollection(Type type)
  {
    super(type);
  }
  
  /**
   * Whether or not to check the data source.
   * @return
   */
  public boolean getCheckDataSource()
  {
    return _checkDataSource;
  }
  
  /**
   * Set whether or not to check the data source.
   * @param checkDataSource
   */
  public void setCheckDataSource(boolean checkDataSource)
  {
    _checkDataSource = checkDataSource;
  }
  /**
   * Whether or not to check a rowstatus value
   * @return
   */
  public boolean getCheckRowStatus()
  {
    return _checkRowStatus;
  }
  
  /**
   * Set whether or not to check a rowstatus value
   * @param checkRowStatus
   */
  public void setCheckRowStatus(boolean checkRowStatus)
  {
    _checkRowStatus = checkRowStatus;
  }
  
  /**
   * Which rowstatus value to check for
   * @return
   */
  public int getRowStatusValue()
  {
    return _rowStatusValue;
  }
  
  /**
   * Set which rowstatus value to check for
   * @param rowStatusValue
   */
  public void setRowStatusValue(int rowStatusValue)
  {
    _rowStatusValue = rowStatusValue;
  }
  
  /**
   * Same as the two-argument form, with a null connection passed on to runQuery.
   */
  public void addDataSource(String dataSourceId) throws ValidationException,
                                                    PersistenceException
  {
    addDataSource(dataSourceId,null);    
  }
  
  /**
   * Links dataSourceId to this collection through the domain_data_source_cr procedure. The inputs
   * are added in the order domain id, batch uid, type, and con is handed unchanged to runQuery.
   */
  public void addDataSource(String dataSourceId, Connection con) throws ValidationException,
                                                    PersistenceException
  {                  
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_data_source_cr");
                         
    // Add the domain ID
    query.addInputParameter(new DbIdMapping("domain_pk1", 
                                            Domain.DATA_TYPE,
                                            "domain_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false), 
                                            getDomainId());
    
    // Add the dataSourceBatchUid
    query.addInputParameter(new DbStringMapping("data_source_batch_uid",
                                             "data_source_batch_uid",
                                             DbMapping.Use.INPUT,
                                             DbMapping.Use.NONE,
                                             false,
                                             true),                                                    
                                             dataSourceId);
    
    // Add the type
    query.addInputParameter(new DbJavaEnumMapping("collection_type",
                                                   "collection_type",
                                                   DbMapping.Use.INPUT,
                                                   DbMapping.Use.INPUT,
                                             DomainCollection.Type.values()),
                                             getType());
    // No result is read back; the call only runs the procedure.
    runQuery(query,con);   
  }

  /**
   * Calls domain_data_source_rm with the same three inputs in the same order as addDataSource.
   * There is no overload taking a connection, so null is always passed to runQuery.
   */
  public void removeDataSource(String dataSourceId) throws ValidationException,
                                                       PersistenceException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_data_source_rm");
    
    // Add the domain ID
    query.addInputParameter(new DbIdMapping("domain_pk1", 
                                            Domain.DATA_TYPE,
                                            "domain_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false), 
                                            getDomainId());
    
    // Add the dataSourceBatchUid
    query.addInputParameter(new DbStringMapping("data_source_batch_uid",
                                             "data_source_batch_uid",
                                             DbMapping.Use.INPUT,
                                             DbMapping.Use.NONE,
                                             false,
                                             true),                                                    
                                             dataSourceId);
    
    // The type mapping marks INPUT for both uses, while the id and uid mappings above use NONE for
    // the second.
    query.addInputParameter(new DbJavaEnumMapping("collection_type", 
                                            "collection_type", 
                                            DbMapping.Use.INPUT, 
                                            DbMapping.Use.INPUT, 
                                            DomainCollection.Type.values()), getType());
    
    runQuery(query, null);
    
  }

  /**
   * Returns the set of data source batch uids that are associated with this collection.
   * 
   * @return this collection's data source batch uids
   * @throws PersistenceException
   * @throws ValidationException
   */
  public List<String> getDataSourceList() throws PersistenceException, ValidationException
  {
    // Needs no arguments, because it reads the domain id and type from this enclosing instance.
    DataSourceQuery query = new DataSourceQuery();
    runQuery(query,null);
    // QueryLoader gathers the strings that processRow added through addResult, one per matching
    // row.
    return new QueryLoader<String>().getResults(query);
  }

  /**
   * Non-static so that prepareStatement can reach AdminObjectCollection.this for the domain id and
   * collection type.
   */
  private class DataSourceQuery extends SelectQuery
  {
    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // With no ORDER BY in the SQL, rows and so list entries come in whatever order the database
      // returns.
      addResult(rst.getString("data_source_batch_uid"));
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Used only to marshall the collection type into the second placeholder below, with
      // DomainCollection.Type.values() as its constants.
      DbJavaEnumMapping enumMapping = new DbJavaEnumMapping("data_source_batch_uid", 
                                                            "data_source_batch_uid", 
                                                            DbMapping.Use.NONE, 
                                                            DbMapping.Use.NONE, 
                                                            DomainCollection.Type.values());
      
      // Both filters are bound as parameters, so the statement text is the same for every
      // collection.
      StringBuilder sql = new StringBuilder();
      sql.append("select data_source_batch_uid ");
      sql.append("from domain_data_source where domain_pk1 = ? ");
      sql.append("and collection_type = ? ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Placeholders are 1-based: index 1 gets the domain id, index 2 the collection type.
      Bb5Util.setId(stmt, 1, AdminObjectCollection.this.getDomainId());
      // _container is inherited from SelectQuery and passed to the mapping along with the
      // statement.
      enumMapping.marshall(_container, stmt, 2, AdminObjectCollection.this.getType());
      
      // Returned unexecuted for SelectQuery to run.
      return stmt;
    }
  }

}
