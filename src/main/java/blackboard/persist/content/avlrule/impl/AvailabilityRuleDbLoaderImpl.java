/*
 * Loads availability rules from the avl_rule table by rule id, by content id and by course id, and
 * lists the content items under a parent that have rules. Simple lookups build a SimpleSelectQuery
 * over AvailabilityRuleDbMap.MAP. The course and parent lookups use inner query classes with
 * hand-written joins to course_contents. The heavy variants attach each rule's criteria through
 * the criteria loader's heavy loadByRuleId, so ACL predicates come along too. Each overload
 * without a connection passes null to its Connection version.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * Loads AvailabilityRule from the database.
 */
public class AvailabilityRuleDbLoaderImpl extends NewBaseDbLoader<AvailabilityRule> implements AvailabilityRuleDbLoader
{  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadById(Id)
   */
  public AvailabilityRule loadById(Id id) throws KeyNotFoundException,
                                                 PersistenceException
  {
    return loadById(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadById(Id, Connection)
   */
  public AvailabilityRule loadById(Id id, Connection con) throws KeyNotFoundException,
                                                                 PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityRuleDbMap.MAP);
    query.addWhere("id", id);
    // "id" is the rule map's name for pk1; the object returned is a plain AvailabilityRule with
    // its criteria unset.
    return super.loadObject(query, con);
  }
  
  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadById(Id, boolean, Connection)
   */
  public AvailabilityRule loadById(Id id, boolean bHeavy, Connection con) throws KeyNotFoundException,
                                                                                 PersistenceException
  {
    AvailabilityRule result = loadById(id, con);

    // Only a heavy load fills in criteria, at the cost of one criteria query plus three predicate
    // queries for each ACL criterion.
    if(bHeavy)
    {
      fillInTheRest(result, con);
    }

    return result;
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByContentId(Id)
   */
  public List<AvailabilityRule> loadByContentId(Id id) throws KeyNotFoundException,
                                                              PersistenceException
  {
    return loadByContentId(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByContentId(Id, Connection)
   */
  public List<AvailabilityRule> loadByContentId(Id id, Connection con) throws KeyNotFoundException,
                                                                              PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AvailabilityRuleDbMap.MAP);
    // "ContentId" maps to course_contents_pk1, and ordering by id keeps a content item's rules in
    // pk1 order.
    query.addWhere("ContentId", id);
    query.addOrderBy("id");
    return super.loadList(query, con);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByContentId(Id, boolean, Connection)
   */
  public List<AvailabilityRule> loadByContentId(Id       id,
                                                boolean  bHeavy,
                                                Connection con) throws KeyNotFoundException,
                                                                       PersistenceException
  {
    List<AvailabilityRule> results = loadByContentId(id, con);
    
    if(bHeavy)
    {
      fillInTheRest(results, con);
    }

    return results;
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByCourseId(Id)
   */
  public List<AvailabilityRule> loadByCourseId(Id id) throws KeyNotFoundException,
                                                             PersistenceException
  {
    return loadByCourseId(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByCourseId(Id, Connection)
   */
  public List<AvailabilityRule> loadByCourseId(Id id, Connection con) throws KeyNotFoundException,
                                                                             PersistenceException
  {
    // The course query has no ORDER BY clause, so unlike loadByContentId the list order is left to
    // the database.
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(id);
    return super.loadList(query, con);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadByCourseId(Id, boolean, Connection)
   */
  public List<AvailabilityRule> loadByCourseId(Id       id,
                                               boolean  bHeavy,
                                               Connection con) throws KeyNotFoundException,
                                                                      PersistenceException
  {
    List<AvailabilityRule> results = loadByCourseId(id, con);
    
    if(bHeavy)
    {
      fillInTheRest(results, con);
    }

    return results;
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadContentIdsWithRulesByParentId(Id)
   */
  public List<Id> loadContentIdsWithRulesByParentId(Id id) throws KeyNotFoundException,
                                                                  PersistenceException
  {
    return loadContentIdsWithRulesByParentId(id, null /*con*/);
  }

  /* (non-Java doc)
   * @see blackboard.persist.content.avlrule.AvailabilityRuleDbLoader#loadContentIdsWithRulesByParentId(Id, Connection)
   */
  public List<Id> loadContentIdsWithRulesByParentId(Id id, Connection con) throws KeyNotFoundException,
                                                                                  PersistenceException   
  {
    LookupContentIdWithRulesByFolderIdQuery query = new LookupContentIdWithRulesByFolderIdQuery(id);
    // QueryLoader collects the Ids that the query's processRow adds, one for each distinct content
    // row.
    return new QueryLoader<Id>().loadList(this, query, con);
  }


  
  //
  // Private methods
  //
  private void fillInTheRest(AvailabilityRule rule, Connection con) throws PersistenceException
  {
      // Load all appropriate criteria
    AvailabilityCriteriaDbLoader critLoader = 
      (AvailabilityCriteriaDbLoader) _pm.getLoader("AvailabilityCriteriaDbLoader");
    // Passing true makes the criteria loader load its criteria heavy as well, so ACL predicates
    // are attached in the same call and on the same connection.
    List<AvailabilityCriteria> critList = critLoader.loadByRuleId(rule.getId(), true, con);
    rule.setAvailabilityCriteria(critList);
  }

  /**
   * Fills in each rule of the list in place, one rule at a time; an empty list does nothing.
   */
  private void fillInTheRest(List<AvailabilityRule> rules, Connection con) throws PersistenceException
  {
    Iterator<AvailabilityRule> itr = rules.iterator();
    
    while(itr.hasNext())
    {
      AvailabilityRule ar = itr.next();
      fillInTheRest(ar, con);
    }

  }

  /*
   * Custom SQL queries
   */
  /**
   * Loads the rules of a course by joining the avl_rule table with the course_contents table.
   */
  private class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    /**
     * The alias must match the literal "ar" in the WHERE clause, because both the generated column
     * list and the join condition rely on it.
     */
    static final String TABLE_ALIAS = "ar";

    Id  _courseId;
    
    LoadByCourseIdQuery(Id courseId)
    {
      super();
      _courseId = Id.UNSET_ID;
      
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Rows are unmarshalled through the rule map with the same alias, so the column names read
      // match the select list built below.
      return new DbBbObjectMapUnmarshaller(AvailabilityRuleDbMap.MAP, TABLE_ALIAS);
    }

    
    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
    	StringBuffer sql = new StringBuffer();
    	
        // The map builds the select list with the alias prefix, so only avl_rule columns are
        // returned even though course_contents is joined.
        sql.append("SELECT " + AvailabilityRuleDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
    	sql.append(" FROM ");
        sql.append(AvailabilityRuleDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
        sql.append(ContentDbMap.MAP.getTableName() + " cc");        
        
        // The course filter sits on the content row, and the join ties each rule to its content,
        // so a course with no rules yields an empty list.
        sql.append(" WHERE cc.crsmain_pk1 = ?" );
        sql.append(" AND cc.pk1 = ar.course_contents_pk1");
        
    	// An unset course id fails here before a statement is prepared, so no query runs for it.
    	_courseId.assertIsSet();
    	
        PreparedStatement stmt = con.prepareStatement(sql.toString());
        Bb5Util.setId(stmt, 1, _courseId);
        
        return stmt;
    }
  }
  
  private class LookupContentIdWithRulesByFolderIdQuery extends SelectQuery
  {
    Id _parentId = null;
    
    public LookupContentIdWithRulesByFolderIdQuery(Id id) {
      _parentId = id;
    }
    
    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // Column 1 is cc.pk1, turned into a Content Id with the query's container.
      addResult(Bb5Util.unmarshallId(rst, 1, Content.DATA_TYPE, _container));
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      
        // DISTINCT makes a content item with several rules appear only once.
        sql.append("SELECT distinct cc.pk1");
        sql.append(" FROM course_contents cc, avl_rule ar ");  

        sql.append(" WHERE cc.pk1 = ar.course_contents_pk1 ");
      
      // Only direct children of the parent match; deeper descendants are not included.
      sql.append("       AND cc.parent_pk1=?");
            
      
      // An unset parent id fails before the statement is prepared.
      _parentId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _parentId);
      return stmt;
    }    
  }  

}
