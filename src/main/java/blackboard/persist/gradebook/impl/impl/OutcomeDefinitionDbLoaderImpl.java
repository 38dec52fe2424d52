/*
 * Loads gradebook outcome definitions, which are rows of the table behind OutcomeDefinitionDbMap.
 * It finds them by id, course, content, category, scale, calculation type, link reference or
 * category title, and it also loads a course's outcomes with their attempts and computes a
 * definition's class average. Most lookups build a SimpleSelectQuery or SimpleJoinQuery over
 * OutcomeDefinitionDbMap.MAP, add a deleted_ind = false condition and hand the query to the
 * inherited loadObject or loadList. The overloads without a Connection pass null to their twins,
 * except loadClassAverageById, which opens a connection itself. LoadOutcomesByCourseIdQuery is a
 * custom SelectQuery that folds joined outcome and attempt rows into Outcome objects.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutcomeDefinitionDbLoaderImpl extends NewBaseDbLoader<OutcomeDefinition> implements OutcomeDefinitionDbLoader
{

  public OutcomeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public OutcomeDefinition loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The strings are property names from OutcomeDefinitionDbMap, not columns: "id" maps to pk1.
    // The deleted_ind = false condition keeps soft-deleted definitions out of every single-object
    // lookup here except loadByCourseIdAndLinkRefId.
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("id", id);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (OutcomeDefinition)super.loadObject(query, con);
  }

  public OutcomeDefinition loadByContentId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(id, null);
  }

  public OutcomeDefinition loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("contentId", id);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (OutcomeDefinition)super.loadObject(query, con);
  }
  
  public OutcomeDefinition loadByAsiDataId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByAsiDataId(id, null);
  }

  public OutcomeDefinition loadByAsiDataId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("asiObjectId", id);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (OutcomeDefinition)super.loadObject(query, con);
  }
  
  public List<OutcomeDefinition> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    // With no order given, the list is sorted by the field that
    // OutcomeDefinitionDbLoader.Order.DEFAULT names.
    return loadByCourseId(courseId, OutcomeDefinitionDbLoader.Order.DEFAULT, null);
  }
  
  public List<OutcomeDefinition> loadByCourseId(Id courseId, OutcomeDefinitionDbLoader.Order order) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, order, null);
  }

  public List<OutcomeDefinition> loadOutcomesByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadOutcomesByCourseId(courseId, null);
  }

  public List<OutcomeDefinition> loadOutcomesByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Unlike the other list loaders, this runs the custom query below, so the list is filled by
    // its processRow with one entry per distinct outcome, each with its attempts attached.
    LoadOutcomesByCourseIdQuery query = new LoadOutcomesByCourseIdQuery(courseId);
    return super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByCourseContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseContentId(contentId, null);
  }

  public List<OutcomeDefinition> loadByCourseContentId(Id contentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("contentId", contentId);
    query.addWhere("deleted_ind", Boolean.FALSE);
    // Sorting by id gives a repeatable order for a content item's definitions.
    query.addOrderBy("id");
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByCourseId(Id courseId, OutcomeDefinitionDbLoader.Order order, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("courseId", courseId);
    query.addWhere("deleted_ind", Boolean.FALSE);
    // A null order is replaced by DEFAULT so that toFieldName is never called on null.
    if (null == order)
      order = OutcomeDefinitionDbLoader.Order.DEFAULT;
    query.addOrderBy(order.toFieldName());
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByCategoryId(Id categoryId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCategoryId(categoryId, null);
  }

  public List<OutcomeDefinition> loadByCategoryId(Id categoryId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("categoryId", categoryId);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByScaleId(Id scaleId) throws KeyNotFoundException, PersistenceException
  {
    return loadByScaleId(scaleId, null);
  }

  public List<OutcomeDefinition> loadByScaleId(Id scaleId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("scaleId", scaleId);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("courseId", courseId);
    query.addWhere("calculationType", ct);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType ct) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndCalculationType(courseId, ct, null);
  }

  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndCategoryTitle(courseId, categoryTitle, null);
  }

  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id courseId, String categoryTitle, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Two steps: the category is first found by course and title through the category loader on
    // the same connection, then the undeleted definition in that course pointing at that category
    // id is loaded. The list variant below does the same in a single join query.
    OutcomeDefinitionCategoryDbLoader odcLoader = (OutcomeDefinitionCategoryDbLoader)_pm.getLoader("OutcomeDefinitionCategoryDbLoader");
    OutcomeDefinitionCategory category = odcLoader.loadByCourseIdAndTitle(courseId, categoryTitle, con);

    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("courseId", courseId);
    query.addWhere("categoryId", category.getId());
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (OutcomeDefinition)super.loadObject(query, con);
  }

  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id courseId, String categoryTitle) throws KeyNotFoundException, PersistenceException
  {
    return loadListByCourseIdAndCategoryTitle(courseId, categoryTitle, null);
  }

  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id courseId, String categoryTitle, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Alias "o" is the definition table. The inner join to the category table (alias "c") pairs
    // the category's id with the definition's categoryId, so only definitions whose category
    // matches the title and course conditions come back.
    SimpleJoinQuery query = new SimpleJoinQuery(OutcomeDefinitionDbMap.MAP, "o");
    query.setSingleObject(true);

    // Add inner join of Outcome Definition and Outcome Definition Type
    SimpleJoinQuery.Join outcomeDefinitionTypeJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, OutcomeDefinitionCategoryDbMap.MAP,
        "c", "id", "categoryId", false);

    // Add where condition for the join on category
    Criteria joinCriteria = outcomeDefinitionTypeJoin.getCriteria();
    joinCriteria.add(joinCriteria.equal("title", categoryTitle));
    joinCriteria.add(joinCriteria.equal("courseId", courseId));

    // Add where condition for the core on outcome definition
    Criteria coreCriteria = query.getCriteria();
    // The builder tied to alias "o" qualifies courseId and deleted_ind to the definition table,
    // keeping them apart from the category-side conditions above.
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder("o");
    coreCriteria.add(criterionBuilder.equal("courseId", courseId));
    coreCriteria.add(criterionBuilder.equal("deleted_ind", Boolean.FALSE));
    return (List<OutcomeDefinition>)super.loadList(query, con);
  }

  public float loadClassAverageById(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException
  {
    // Opens its own connection from the database's ConnectionManager and runs the connection
    // overload. The connection is released in finally even if the query throws, and a failure to
    // obtain one becomes a PersistenceException.
    Connection con = null;
    float result = 0.0F;
    ConnectionManager conMgr = null;
    try {
      conMgr = _bbDatabase.getConnectionManager();
      con = conMgr.getConnection();
      result = loadClassAverageById(outcomeDefinitionId, con);
    } catch (ConnectionNotAvailableException cnae) {
      throw new PersistenceException("cannot get connection", cnae);
    } finally {
      // Release errors are swallowed so they cannot replace the result or the query's exception.
      // If getConnectionManager itself failed, conMgr is null and nothing is released.
      try {
        if (null != conMgr)
          conMgr.releaseConnection(con);
      } catch (Throwable ignoreIt) {
        // oh well, consume it.
      }

    }    
    return result;
  }

  public float loadClassAverageById(Id outcomeDefinitionId, Connection conn) throws KeyNotFoundException, PersistenceException {
    
    String sqlStatement = null;
    // SQL Server resolves a scalar user-defined function only when it is called with its schema,
    // hence dbo.get_gb_average; other databases call it unqualified. The average is computed
    // inside the database from the definition's pk1.
    if ( _bbDatabase.isSqlServer() ) {
      sqlStatement = 
        "select dbo.get_gb_average( pk1 ) as class_avg from gradebook_main where pk1=? and deleted_ind='N'";  
    } else {
      sqlStatement = 
        "select get_gb_average( pk1 ) as class_avg from gradebook_main where pk1=? and deleted_ind='N'";  
    }
    PreparedStatement stmt = null;
    ResultSet result = null;
    float fltValue = 0;
    
    try {
      stmt = conn.prepareStatement(sqlStatement);
      // The definition id fills the single placeholder pk1=?. The caller owns conn, and it is not
      // closed here.
      Bb5Util.setId(stmt, 1, outcomeDefinitionId );
      result = stmt.executeQuery();
      
      // No row (an unknown or deleted definition) leaves the result at 0, and 0 is also passed to
      // DbUtil.getFloat as its fallback value.
      if ( result.next() ) {
        fltValue = DbUtil.getFloat(result, "class_avg", 0);
      }    
    } catch(Exception e) {
      // Any failure, including SQL errors, is wrapped in PersistenceException. The finally block
      // closes the result set and the statement either way.
      throw new PersistenceException( "class average cannot be calculated", e);
    } finally {
      DbUtil.closeResultSet(result);
      DbUtil.closeStatement(stmt);
    }
    
    return fltValue;
  }

  public OutcomeDefinition loadByLinkRefId(String linkRefId) throws PersistenceException {
    return loadByLinkRefId(linkRefId, null);
  }

  public OutcomeDefinition loadByLinkRefId(String linkRefId, Connection con) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    query.addWhere("linkId", linkRefId);
    query.addWhere("deleted_ind", Boolean.FALSE);
    return (OutcomeDefinition)super.loadObject(query, con);
  }
  
  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId) throws PersistenceException
  {
    return loadByCourseIdAndLinkRefId(courseId, linkRefId, null);
  }
  
  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionDbMap.MAP);
    // This query matches on link reference and course only and adds no deleted_ind condition, so a
    // soft-deleted definition can be returned.
    query.addWhere("linkId", linkRefId);
    query.addWhere("courseId", courseId);
    return (OutcomeDefinition)super.loadObject(query, con);    
  }
  
  /**
   * A custom SelectQuery: prepareStatement writes the join SQL by hand, and processRow collapses
   * the several rows an outcome has, one per attempt, into a single Outcome with its attempts. Its
   * fields hold state for one run, so each instance serves one load.
   */
  public class LoadOutcomesByCourseIdQuery extends SelectQuery
  {
    Id _courseId = null;
    /**
     * Outcomes already added, keyed by outcome id, so that later rows of the same outcome reuse
     * the first instance.
     */
    Map <Id, Outcome> _outcomeMap;
    DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
    DbBbObjectMapUnmarshaller _attemptUnmarshaller;
    
    public LoadOutcomesByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
      _outcomeMap = new HashMap<Id, Outcome>();
    }
    
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // qualified column list for select
      StringBuffer sqlColumns = new StringBuffer();
      // Only outcome (O) and attempt (A) columns are selected, prefixed by alias so that each
      // unmarshaller reads its own columns from a shared row. The definition table OD is used only
      // for filtering.
      sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
      sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));
        
      StringBuffer sql = new StringBuffer();
      String outcomeDefinitionTable = OutcomeDefinitionDbMap.MAP.getTableName();
      String outcomeTable = OutcomeDbMap.MAP.getTableName();
      String attemptTable = AttemptDbMap.MAP.getTableName();

      // Outcome definition can contain no outcomes. Outcomes can contain no attempts.
      if (getBbDatabase().isOracle()) {
        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + outcomeDefinitionTable + " OD, " + outcomeTable + " O, " + attemptTable+ " A");
        sql.append(" where OD.crsmain_pk1 = ? and OD.deleted_ind <> 'Y' and ");
        sql.append("       OD.pk1 = O.gradebook_main_pk1 and ");
        // The (+) marks A as the optional side in Oracle's outer join syntax.
        sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
        // Ordering by the attempt's date_modified makes each outcome receive its attempts in that
        // order.
        sql.append(" order by A.date_modified");
      }
      else {
        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + outcomeDefinitionTable + " OD inner join " + outcomeTable + " O");
        sql.append( "   on (OD.pk1 = O.gradebook_main_pk1 and OD.crsmain_pk1 = ? and OD.deleted_ind <> 'Y') ");
        sql.append(" left join " + attemptTable + " A");
        sql.append("   on (O.pk1 = A.gradebook_grade_pk1)");
        sql.append(" order by A.date_modified");
      }
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt; 
    }
    
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshallers are created on the first row because init needs the open ResultSet;
      // later rows reuse them.
      if (null == _outcomeUnmarshaller) {
        _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
        _outcomeUnmarshaller.init(getContainer(), rst);
      }
      if (null == _attemptUnmarshaller) {
        _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
        _attemptUnmarshaller.init(getContainer(), rst);
      }
      
      // Every row builds a new Outcome, but containsKey turns true once its id has been seen, so
      // only the first row of each outcome stores it and adds it to the results. Example: an
      // outcome with two attempts gives two rows. Row one adds the outcome and attempt one; row
      // two finds the id and only attaches attempt two.
      Outcome outcome = (Outcome)_outcomeUnmarshaller.unmarshall();
      Id outcomeId = outcome.getId();
      boolean isNewOutcomeId = _outcomeMap.containsKey(outcomeId);
      
      if (!isNewOutcomeId)
      {
        _outcomeMap.put(outcomeId, outcome);
        addResult(outcome);
      }

      // When unmarshall returns null, nothing is attached. Otherwise the attempt goes to the
      // stored Outcome looked up by the attempt's outcome id, not to this row's freshly built
      // copy.
      Attempt attempt = (Attempt)_attemptUnmarshaller.unmarshall();
      if (null != attempt)
        _outcomeMap.get(attempt.getOutcomeId()).addAttempt(attempt);
    }
  }

}
