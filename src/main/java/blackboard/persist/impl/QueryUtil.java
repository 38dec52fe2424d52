package blackboard.persist.impl;

import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.external.ExternalQueryHelper;
import blackboard.persist.impl.external.StatementPreparer;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.query.SimpleDbMappingQueryContext;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.util.CollectionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * QueryUtil is a utility class which provides static methods for building common queries.
 */
public class QueryUtil
{
  /**
   * Builds and returns a SimpleSelectQuery which searches for objects that have one of the given values in a given column.
   *
   * @param ids
   *          The list of Ids of objects to retrieve.
   * @param map
   *          The mapping of object fields to database columns in the result.
   * @param idColumn
   *          The name of the result column that must have one of the provided values.
   * @return A SimpleSelectQuery that can be executed to return objects whose id is in the provided list.
   * @throws PersistenceRuntimeException
   *           If there was a problem creating the SimpleSelectQuery.
   */
  public static SimpleSelectQuery buildInSelectQuery(List<Id> ids, DbObjectMap map, String idColumn)
      throws PersistenceRuntimeException
  {
    // Entries are mapped under the table alias "o".
    SimpleSelectQuery q = new SimpleSelectQuery(map, "o");

    Criteria idFilter = q.getCriteria();

    // Split the ids into groups no larger than the database's bind parameter
    // limit and OR together one IN criterion per group
    final CriterionBuilder cb = idFilter.createBuilder();
    final List<Criterion> criterionList = new ArrayList<Criterion>();
    // Groups hold at most the database's bind parameter limit. For example, a limit of 1000 and
    // 2500 ids gives groups of 1000, 1000 and 500, so three IN criteria are combined.
    final List<List<Id>> tempIds = CollectionUtils.splitListIntoGroups(ids,
        DatabaseContainer.getDefaultInstance().getBbDatabase().getMaximumNumberOfBindingParameters());
    for (List<Id> listIds : tempIds)
    {
      criterionList.add(cb.in(idColumn, listIds.toArray()));
    }
    // One OR over all groups matches an id in any group, so the result equals a single IN over the
    // whole list.
    idFilter.add(cb.or(criterionList.toArray(new Criterion[criterionList.size()])));
    return q;
  }

  /**
   * Builds criteria, on the given map under the given alias, that match objects whose attribute
   * has one of the given ids; the ids are split into IN groups as in buildInSelectQuery.
   */
  public static Criteria createInCriteria(DbObjectMap map, String alias, String attributeName, List<Id> ids)
  {
    SimpleDbMappingQueryContext context = new SimpleDbMappingQueryContext();
    context.registerMap(alias, map);
    Criteria criteria = context.createCriteria(alias);

    final CriterionBuilder cb = criteria.createBuilder();
    final List<Criterion> criterionList = new ArrayList<Criterion>();
    final List<List<Id>> tempIds = CollectionUtils.splitListIntoGroups(ids,
        DatabaseContainer.getDefaultInstance().getBbDatabase().getMaximumNumberOfBindingParameters());
    for (List<Id> listIds : tempIds)
    {
      criterionList.add(cb.in(attributeName, listIds.toArray()));
    }
    criteria.add(cb.or(criterionList.toArray(new Criterion[criterionList.size()])));
    return criteria;
  }

  /**
   * Builds a StatementPreparer that prepares the query's SQL, binds the query's own parameters and
   * then the values of the given criteria, in order.
   */
  public static StatementPreparer createStatementPreparer(ExternalQueryHelper helper, final Criteria[] criteria)
  {
    return new StatementPreparer()
    {
      public PreparedStatement execute(ExternalQueryHelper queryHelper, Connection con)
          throws SQLException, PersistenceException
      {
        PreparedStatement stmt = con.prepareStatement(queryHelper.getSql());
        try
        {
          BindIndex index = new BindIndex(queryHelper.bind(stmt));
          for (Criteria c : criteria)
          {
            c.bind(stmt, index);
          }
        }
        catch (SQLException | PersistenceException e)
        {
          stmt.close();
          throw e;
        }
        return stmt;
      }
    };
  }
}
