/*
 * Loads attempt records from the attempt table by primary key, by outcome, by QTI result
 * reference, or by outcome definition. Each overload without a Connection delegates to its twin
 * with a null connection. The simple lookups filter a SimpleSelectQuery on property names declared
 * in AttemptDbMap.MAP. The outcome-definition lookup needs a join, so a custom query class writes
 * that SQL by hand and unmarshals rows through the same map.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.AttemptDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AttemptDbLoaderImpl extends NewBaseDbLoader<Attempt> implements AttemptDbLoader
{

  public AttemptDbLoaderImpl()
  {
    super();
  }

  public Attempt loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Attempt loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);

    // "id" is the mapped property whose column is pk1, so this filters on the primary key.
    query.addWhere("id", id);
    // Reads a single Attempt through the base loader, unlike the list loads below.
    return super.loadObject(query, con);
  }

  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefinitionId)
      throws KeyNotFoundException, PersistenceException {
    return loadByOutcomeDefinitionId(outcomeDefinitionId, null);
  }

  public List<Attempt> loadByOutcomeDefinitionId(Id outcomeDefId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefId);
    return super.loadList(query, con);
  }

  public List<Attempt> loadByOutcomeId(Id outcomeId) throws KeyNotFoundException, PersistenceException
  {
    return loadByOutcomeId(outcomeId, null);
  }

  public List<Attempt> loadByOutcomeId(Id outcomeId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);

    // outcomeId maps to gradebook_grade_pk1, so this returns every attempt recorded against one
    // gradebook_grade row.
    query.addWhere("outcomeId", outcomeId);
    // dateCreated maps to date_added, so the list comes back in the order the attempts were added.
    query.addOrderBy("dateCreated");
    return super.loadList(query, con);
  }

  public Attempt loadByQtiResultId(Id qtiResultId) throws KeyNotFoundException, PersistenceException
  {
    return loadByQtiResultId(qtiResultId, null);
  }

  public Attempt loadByQtiResultId(Id qtiResultId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttemptDbMap.MAP);

    // resultObjectId maps to qti_result_data_pk1, and the result is a single attempt rather than a
    // list.
    query.addWhere("resultObjectId", qtiResultId);
    return super.loadObject(query, con);
  }

  /**
   * Hand-written query for the outcome-definition lookup, since attempts are reached through
   * gradebook_grade rather than by a column of their own. It is a non-static inner class, so each
   * instance belongs to a loader.
   */
  public class LoadByOutcomeDefinitionIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts as UNSET_ID and the constructor overwrites it; prepareStatement asserts it is set
     * before any SQL runs.
     */
    Id _outcomeDefId = Id.UNSET_ID;

    public LoadByOutcomeDefinitionIdQuery(Id outcomeDefId)
    {
      _outcomeDefId = outcomeDefId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The unmarshaller is told the attempt table's alias so it reads the columns produced by the
      // aliased select list below.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "c");

      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT "
          + AttemptDbMap.MAP.getSelectColumnListSql("C"));
      // Joins each attempt to its gradebook_grade row, because only that row carries
      // gradebook_main_pk1. There is no ORDER BY, so unlike loadByOutcomeId the list order is not
      // fixed.
      sql.append(" FROM " + AttemptDbMap.MAP.getTableName() + " C, gradebook_grade GG");
      sql.append(" WHERE GG.gradebook_main_pk1 = ? and");
      sql.append("       GG.pk1=C.gradebook_grade_pk1");
      // Checked before the statement is prepared, so an unset id fails without opening a statement
      // on the connection.
      _outcomeDefId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Binds the single placeholder in the WHERE clause.
      Bb5Util.setId(stmt, 1, _outcomeDefId);
      return stmt;
    }
  }
}
