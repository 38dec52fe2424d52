package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.RowVersion;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * DAO class for persisting and loading GradebookCustomView from the database. 
 * This DAO also persists the aliases for the gradebook custom view.
 */

public class GradebookCustomViewDAO extends SimpleDAO<GradebookCustomView>
{
  /**
   * get a new DAO
   */
  public static GradebookCustomViewDAO get()
  {
    // Each call builds a fresh DAO; no instance is shared between callers.
    return new GradebookCustomViewDAO();
  }
  
  
  
  /**
   * constructor
   */
  public GradebookCustomViewDAO()
  {
    super(GradebookCustomView.class);
    
    // The permission target names the entity that permission checks on this DAO are made against.
    getDAOSupport().setPermissionTarget("GradebookCustomView");
  }

  
  /**
   * Get the mapping
   * @return the database mapping for the GradebookCustomView
   */
  private DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookCustomView.class);
    
    return map;
  }
  
  /**
   * Delete all gradebook views for the given course id
   * @param courseId the id of the course
   */
  public void deleteByCourseId(Id courseId)
  {
    SimpleDeleteQuery q = new SimpleDeleteQuery(getMap());
    q.addWhere("courseId", courseId);
    getDAOSupport().execute(q);
  }
  
  /**
   * Gets all the custom views 
   * 
   * @param courseId The course to get the views for
   * @return A list of the custom views
   */
  public List<GradebookCustomView> getCustomViews(Id courseId, long bookVersion) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_CUSTOM_VIEW);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    
    // A bookVersion of zero or less means no version filter, so every view of the course is
    // loaded. A positive value returns only views whose row version is newer, letting a caller
    // fetch just what changed.
    if (bookVersion > 0L)
    {
      crit.add(activityBuilder.greaterThan("version", new RowVersion(bookVersion)));
    }
    
    List<GradebookCustomView> customViews = getDAOSupport().loadList(q);
    
    // Skipping the empty case avoids an alias query whose rows could match no view in the list.
    if (!customViews.isEmpty())
    {
      // Aliases come from one course-wide query rather than one query per view. Rows for views
      // left out by the version filter find no match and are dropped.
      addAliases(customViews, courseId);
    }
    
    return customViews;
  }
  
    
  /**
   * persist the custom view. Persist the aliases if exists.
   * @param customView custom gradebook view
   */
  @Override
  public void persist(GradebookCustomView customView)
  {
    // Only a view already stored, with a PkId, can have alias rows. They are deleted first so that
    // the insert after the save replaces the alias set instead of adding to it.
    if (customView.getId() != null && customView.getId() instanceof PkId)
    {
      //clear any existing aliases first
      clearExistingAliases(customView.getId());
    }
    
    // The view must be saved before its aliases are written, since a new view gets its id here and
    // each alias row carries that id.
    super.persist(customView);
    
    // A null alias map leaves the view with no alias rows, because any old rows were already
    // cleared above.
    if (customView.getAliases() != null)
    {
      persistAliases(customView);
    }
  }
  
  /**
   * clear all existing alliases for this custom view
   * @param customViewId id of the custom view
   */
  private void clearExistingAliases(Id customViewId)
  {
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from gb_custom_view_alias where gradebook_custom_view_pk1 = ?");
    delete.setId(1, customViewId);
    delete.executeUpdate();
  }
  
  /**
   * persist the custom view aliases to the db
   * @param customView custom gradebook view
   */
  private void persistAliases(GradebookCustomView customView)
  {
    // Two statements are kept because the Oracle form fills pk1 from a sequence, while the SQL
    // Server form leaves pk1 out of the column list.
    JdbcQueryHelper insertItem = new JdbcQueryHelper(INSERT_SQL_SERVER, INSERT_ORACLE, false);
    try
    {
      for(Map.Entry<String, Id> entry : customView.getAliases().entrySet())
      {
        insertItem.setId(1, customView.getId());
        String alias = entry.getKey();
        insertItem.setString(2, alias);
  
        // the alias prefix decides which foreign key column receives the id
        if (alias.startsWith("I_"))
        {
          insertItem.setId(3, entry.getValue());
        }
        else
        {
          insertItem.setNull(3, java.sql.Types.NUMERIC);
        }
        
        if (alias.startsWith("c_"))
        {
          insertItem.setId(4, entry.getValue());
        }
        else
        {
          insertItem.setNull(4, java.sql.Types.NUMERIC);
        }
          
        if (alias.startsWith("gp_"))
        {
          insertItem.setId(5, entry.getValue());
        }
        else
        {
          insertItem.setNull(5, java.sql.Types.NUMERIC);
        }
        
        if (alias.startsWith("gr_"))
        {
          insertItem.setId(6, entry.getValue());
        }
        else
        {
          insertItem.setNull(6, java.sql.Types.NUMERIC);
        }
        
        if (alias.startsWith("st_"))
        {
          insertItem.setId(7, entry.getValue());
        }
        else
        {
          insertItem.setNull(7, java.sql.Types.NUMERIC);
        }
        
        // The statement stays open so that it can be reused for every alias; the finally block
        // closes it once.
        insertItem.executeUpdateNoClose();
      }
    }
    
    finally
    {
      insertItem.close();
    }
  }
  
  /**
   * Load the custom view by id along with its aliases 
   * @param id id of the custom view to fetch
   */
  @Override
  public GradebookCustomView loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    GradebookCustomView customView = super.loadById(id);
    
    // The null check has effect only if the superclass returns null rather than throwing
    // KeyNotFoundException.
    if (customView != null)
    {
      addAliases(customView);
    }
    
    return customView;
  }
  
  /**
   * Add the aliases for the custom view
   * @param customView custom view to fetch the aliases for
   */
  private void addAliases(GradebookCustomView customView)
  {
    JdbcQueryHelper getCustomViewAliases = new JdbcQueryHelper(
        "select alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1  from gb_custom_view_alias where gradebook_custom_view_pk1 = ?");
    
    getCustomViewAliases.setId(1, customView.getId());
    try
    {
      getCustomViewAliases.executeQuery();
      while(getCustomViewAliases.next())
      {
        String alias = getCustomViewAliases.getString(1);
        Id value = null;
        // The foreign key columns are tried in insert order, and the first non-null one sets both
        // the value and its data type. Each row should have exactly one filled.
        value = getCustomViewAliases.getId(2, GradableItem.DATA_TYPE);
        
        if (value == null)
        {
          value = getCustomViewAliases.getId(3, GradebookType.DATA_TYPE);
        }
        
        if (value == null)
        {
          value = getCustomViewAliases.getId(4, GradingPeriod.DATA_TYPE);
        }
        
        if (value == null)
        {
          value = getCustomViewAliases.getId(5, GroupView.DATA_TYPE);
        }
        
        if (value == null)
        {
          value = getCustomViewAliases.getId(6, CourseUserInformation.DATA_TYPE);
        }
        
        // A row with no foreign key is logged and skipped, so one bad row does not fail the load.
        if (value == null)
        {
          LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, custom View id is " + customView.getId());
          continue;
        }
        
        customView.getAliases().put(alias, value);
      }
    }
    finally
    {
      getCustomViewAliases.close();
    }
  }
  
  /**
   * get the aliases for all custom views in the course and add them to the custom view
   */
  private void addAliases(List<GradebookCustomView> courseCustomViews, Id courseId)
  {
    JdbcQueryHelper getCustomViewAliases = new JdbcQueryHelper(
        "select gradebook_custom_view_pk1, alias, a.gradebook_main_pk1, a.gradebook_type_pk1, a.gb_grading_period_pk1,a.groups_pk1,a.student_pk1 " +
        " from gb_custom_view_alias a " +
        " join gradebook_custom_view f on f.pk1 = a.gradebook_custom_view_pk1 " +
        " where f.crsmain_pk1 = ?");
    
    getCustomViewAliases.setId(1, courseId);
    try
    {
      getCustomViewAliases.executeQuery();
      while(getCustomViewAliases.next())
      {
        Id customViewId = getCustomViewAliases.getId(1, GradebookCustomView.DATA_TYPE);
        String alias = getCustomViewAliases.getString(2);
        
        //find the custom view in the list
        for(GradebookCustomView customView : courseCustomViews)
        {
          // Each row scans the view list, so the cost is rows times views; a row whose view is not
          // in the list is ignored.
          if (customView.getId().equals(customViewId))
          {
            Id value = null;
            
            value = getCustomViewAliases.getId(3, GradableItem.DATA_TYPE);
            if (value == null)
            {
              value = getCustomViewAliases.getId(4, GradebookType.DATA_TYPE);
            }
            if (value == null)
            {
              value = getCustomViewAliases.getId(5, GradingPeriod.DATA_TYPE);
            }
            if (value == null)
            {
              value = getCustomViewAliases.getId(6, GroupView.DATA_TYPE);
            }
            if (value == null)
            {
              value = getCustomViewAliases.getId(7, CourseUserInformation.DATA_TYPE);
            }
            
            if (value == null)
            {
              LogServiceFactory.getInstance().logError("incorrect alias data found (no FK) and ignored, custom view id is " + customView.getId());
              // The break ends the search for this row only; the outer loop goes on to the next
              // alias row.
              break;
            }
            
            customView.getAliases().put(alias, value);
            break;
          }
        }
      }
    }
    finally
    {
      getCustomViewAliases.close();
    }
  }
  
  /**
   * Gets all the GradebookCustomView ids for the given course
   * 
   * @param courseId The id of the course
   * @return A list of Ids associated with the the course passed in
   */
  @SneakyThrows
  public List<Id> getIdsForCourse(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
        .loadSelect("gradebook2/gradebook/gradebook.get_custom_view_ids");

    query.setValue("course_id", courseId);

    query.setResultHandler(new ResultHandler()
    {
      @Override
      public List<Object> processResults(SelectQuery innerQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        List<Object> lst = new ArrayList<Object>();

        while (rst.next())
        {
          // Ids are built from the pk1 column as GradebookCustomView ids; reading it as an int
          // limits keys to the int range.
          lst.add(Id.generateId(GradebookCustomView.DATA_TYPE, rst.getInt("pk1")));
        }

        return lst;
      }
    });

    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // The checked exception is wrapped so that callers see the unchecked form that the other DAO
      // methods throw.
      throw new PersistenceRuntimeException(e);
    }

    @SuppressWarnings("unchecked")
    List<Id> results = query.getResults();
    
    return results;
  }
  
  // query to insert an alias using SQL Server
  private static final String INSERT_SQL_SERVER = "insert into gb_custom_view_alias "
      + "(gradebook_custom_view_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1) "
      + "values ( ?, ?, ?, ?, ?,?,? ) ";
  
  // query to insert an alias using ORACLE
  private static final String INSERT_ORACLE = "insert into gb_custom_view_alias "
      + "(pk1, gradebook_custom_view_pk1, alias, gradebook_main_pk1, gradebook_type_pk1, gb_grading_period_pk1,groups_pk1,student_pk1) "
      + "values ( gb_custom_view_alias_seq.nextval, ?, ?, ?, ?, ?, ?,? ) ";

  private static String GRADEBOOK_CUSTOM_VIEW = "CV";

  /**
   * Marks the custom view as a favorite of its course, or not.
   */
  public void updateCustomViewFavorite(Id customViewId, boolean favorite)
  {
    JdbcQueryHelper update = new JdbcQueryHelper("update gradebook_custom_view set favorite_ind = ? where pk1 = ?");
    update.setString(1, favorite ? "Y" : "N");
    update.setId(2, customViewId);
    update.executeUpdate();
  }

  /**
   * The custom views of the course marked as favorites, with their aliases.
   */
  public List<GradebookCustomView> getFavoriteCustomViews(Id courseId) throws PersistenceRuntimeException
  {
    List<GradebookCustomView> favorites = new ArrayList<GradebookCustomView>();
    for (GradebookCustomView view : getCustomViews(courseId, 0L))
    {
      if (view.isFavorite())
      {
        favorites.add(view);
      }
    }
    return favorites;
  }

}
