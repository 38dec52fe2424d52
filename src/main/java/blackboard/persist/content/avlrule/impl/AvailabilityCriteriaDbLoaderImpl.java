/*
 * Loads availability criteria from the avl_crit table, either one by id or all criteria of a rule
 * in id order, and counts criteria with two hand-written SQL queries. Each overload without a
 * Connection passes null to its Connection version, which builds a SimpleSelectQuery over
 * AvailabilityCriteriaDbMap.MAP and hands it to the base loader. The "heavy" three-argument
 * variants then call fillInTheRest, which asks the persistence manager for the group, user and
 * portal role predicate loaders and attaches their results to each ACL criterion. Each count query
 * keeps its result in a field, and getCount reads that field only after _pm.runDbQuery has run the
 * query.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria.RuleType;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbLoader;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbLoader;
import blackboard.persist.content.avlrule.ACLUserPredicateDbLoader;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * Loads AvailabilityCriteria from the database.
 */
public class AvailabilityCriteriaDbLoaderImpl extends NewBaseDbLoader<AvailabilityCriteria> implements AvailabilityCriteriaDbLoader
{  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadById(Id)
   */
  public AvailabilityCriteria loadById(Id id) throws KeyNotFoundException,
                                                     PersistenceException
  {
    // Delegates with a null connection, so this lookup takes the same query path as a caller that
    // supplies one.
    return loadById(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadById(Id, Connection)
   */
  public AvailabilityCriteria loadById(Id id, Connection con) throws KeyNotFoundException,
                                                                     PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityCriteriaDbMap.MAP);
    // "id" is the mapping name that AvailabilityCriteriaDbMap ties to pk1, and MAP's
    // newObjectInstance picks the concrete criteria subclass from the row's crit_type.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadById(Id, boolean, Connection)
   */
  public AvailabilityCriteria loadById(Id       id,
                                       boolean  bHeavy,
                                       Connection con) throws KeyNotFoundException,
                                                              PersistenceException
  {
    AvailabilityCriteria ac = loadById(id, con);
    
    // A light load leaves the predicate lists of an ACL criterion unset; a heavy load adds three
    // predicate queries for an ACL criterion and adds nothing for other types.
    if(bHeavy)
    {
      fillInTheRest(ac, con);
    }

    return ac;
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadByRuleId(Id)
   */
  public List<AvailabilityCriteria> loadByRuleId(Id id) throws KeyNotFoundException,
                                                               PersistenceException
  {
    return loadByRuleId(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadByRuleId(Id, Connection)
   */
  public List<AvailabilityCriteria> loadByRuleId(Id id, Connection con) throws KeyNotFoundException,
                                                                               PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityCriteriaDbMap.MAP);
    // "RuleId" maps to avl_rule_pk1, and ordering by id makes repeated loads list a rule's
    // criteria in the same pk1 order.
    query.addWhere("RuleId", id);
    query.addOrderBy("id");
    return super.loadList(query, con);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadByRuleId(Id, boolean, Connection)
   */
  public List<AvailabilityCriteria> loadByRuleId(Id       id,
                                                 boolean  bHeavy,
                                                 Connection con) throws PersistenceException
  {
    List<AvailabilityCriteria> results = loadByRuleId(id, con);
    
    // Heavy loading works per element, so a rule with four ACL criteria triggers twelve extra
    // predicate queries after the list query.
    if(bHeavy)
    {
      fillInTheRest(results, con);
    }

    return results;
  }
  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadCountByReviewedContentId(Id)
   */
  public int loadCountByReviewedContentId(Id id) throws KeyNotFoundException,
                                                        PersistenceException
  {
    return loadCountByReviewedContentId(id, null /*con*/);
  }
  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadCountByReviewedContentId(Id, Connection)
   */
  public int loadCountByReviewedContentId(Id id, Connection con) throws KeyNotFoundException,
                                                                        PersistenceException
  {
    // The query object carries both its parameter and its result, so runDbQuery must run before
    // getCount is read; if no row is processed the count stays -1.
    LoadCountByReviewedContentIdQuery query = new LoadCountByReviewedContentIdQuery(id);
    _pm.runDbQuery(query, con);

    return query.getCount();
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadCountByContentIdAndType(Id, RuleType)
   */
  public int loadCountByContentIdAndType(Id id, RuleType ruleType) throws KeyNotFoundException,
                                                                          PersistenceException
  {
    return loadCountByContentIdAndType(id, ruleType, null /*con*/);
  }
  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader#loadCountByContentIdAndType(Id, RuleType, Connection)
   */
  public int loadCountByContentIdAndType(Id id, RuleType ruleType, Connection con) throws PersistenceException
  {
    // The rule type is turned into its crit_type string inside the query through
    // RULE_TYPE_MAPPING, so only the five bound types match stored rows.
    LoadCountByContentIdAndTypeQuery query = new LoadCountByContentIdAndTypeQuery(id, ruleType);
    _pm.runDbQuery(query, con);

    return query.getCount();
  }
  
  //
  // Private methods
  //
  private void fillInTheRest(AvailabilityCriteria ac, Connection con) throws PersistenceException
  {
    // if criteria is an ACL criteria, we need to load its predicates
    if (ac instanceof ACLCriteria)
    {
      // Each of the three predicate lists is keyed by this criterion's id and loaded on the
      // caller's connection, so all of them share any transaction the caller holds.
      ACLCriteria aclCrit = (ACLCriteria)ac;
      
      // load group predicates
      ACLGroupPredicateDbLoader groupACLLoader = (ACLGroupPredicateDbLoader) _pm.getLoader("ACLGroupPredicateDbLoader");
      List<ACLGroupPredicate> groupList = groupACLLoader.loadByCriteriaId(aclCrit.getId(), con);
      aclCrit.setGroupPredicates(groupList);
      
      // load user predicates
      ACLUserPredicateDbLoader userACLLoader = (ACLUserPredicateDbLoader) _pm.getLoader("ACLUserPredicateDbLoader");
      List<ACLUserPredicate> userList = userACLLoader.loadByCriteriaId(aclCrit.getId(), con);
      aclCrit.setUserPredicates(userList);      

      // portal role predicates
      ACLPortalRolePredicateDbLoader portalRoleACLLoader = (ACLPortalRolePredicateDbLoader) _pm.getLoader("ACLPortalRolePredicateDbLoader");
      List<ACLPortalRolePredicate> portalRoleList = portalRoleACLLoader.loadByCriteriaId(aclCrit.getId(), con);
      aclCrit.setPortalRolePredicates(portalRoleList);      
    }
  }

  /**
   * Fills in each criterion of the list in place and in list order; non-ACL entries pass through
   * unchanged and an empty list does nothing.
   */
  private void fillInTheRest(List<AvailabilityCriteria> rules, Connection con) throws PersistenceException
  {
    Iterator<AvailabilityCriteria> itr = rules.iterator();
    
    while(itr.hasNext())
    {
      AvailabilityCriteria ac = itr.next();
      fillInTheRest(ac, con);
    }

  }

  /*
   * SQL query classes
   */
  private static class LoadCountByReviewedContentIdQuery extends SelectQuery
  {
    Id  _contentId;
    int _count;
    
    private LoadCountByReviewedContentIdQuery(Id contentId)
    {
      _contentId = contentId;
      // Starting at -1 keeps "no row processed" apart from a real count of zero.
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer(); 

      sql.append("select count(pk1) crit_count ");
      sql.append("from avl_crit  ");
      // Only CONTENT_REVIEWED criteria that point at the given content are counted; the literal
      // must match the string that AvailabilityCriteriaDbMap binds to RuleType.CONTENT_REVIEWED.
      sql.append("where reviewed_content_pk1=? and crit_type='CONTENT_REVIEWED'");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      
      // Set content id
      Bb5Util.setId(stmt, 1, _contentId);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // A count query returns a single row, so _count is set once; addResult also records the
      // value in the query's own result list.
      _count = DbUtil.getInteger(rst, "crit_count");
      addResult(_count);
    }

    protected int getCount()
    {
      return _count;
    }
  }
  
  private static class LoadCountByContentIdAndTypeQuery extends SelectQuery
  {
    Id  _contentId;
    int _count;
    RuleType _ruleType;
    
    private LoadCountByContentIdAndTypeQuery(Id contentId, RuleType ruleType)
    {
      _contentId = contentId;
      _ruleType = ruleType;
      _count = -1;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer(); 

      sql.append("select count(ac.pk1) crit_count ");
      sql.append("from avl_crit ac, avl_rule ar  ");
      // The join filters on the content that owns the rule (avl_rule.course_contents_pk1), not on
      // reviewed content, so this counts criteria of one type across all rules of that content
      // item.
      sql.append("where ac.avl_rule_pk1 = ar.pk1 and ar.course_contents_pk1=? and ac.crit_type=?");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      
      // Set content id
      Bb5Util.setId(stmt, 1, _contentId);
      
      // Set type
      DbUtil.setString(stmt, 2, AvailabilityCriteriaDbMap.RULE_TYPE_MAPPING.enumToString(_ruleType));
      
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The column alias crit_type used in the SQL is not involved here; the value is read by the
      // crit_count alias, so both must stay in step.
      _count = DbUtil.getInteger(rst, "crit_count");
      addResult(_count);
    }

    protected int getCount()
    {
      return _count;
    }
  }

}
