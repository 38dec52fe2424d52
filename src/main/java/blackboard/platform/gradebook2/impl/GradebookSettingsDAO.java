package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

/**
 * DAO class for persisting and loading GradebookSettings from the database.
 */

public class GradebookSettingsDAO extends SimpleDAO<GradebookSettings> 
{
  /**
   * get a new DAO
   */
  public static GradebookSettingsDAO get()
  {
    return new GradebookSettingsDAO();
  }
  
  /**
   * constructor
   */
  public GradebookSettingsDAO()
  {
    super(GradebookSettings.class);
    
    getDAOSupport().setPermissionTarget("GradebookSettings");
  }
  
  /**
   * Get the mapping
   * @return the database mapping for the GradebookSettings
   */
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookSettings.class);
    
    return map;
  }
  
  /**
   * Gets the gradebook settings for a course
   * 
   * @param courseId The course to get the settings for
   * @return The settings of the course
   */
  public GradebookSettings getSettingsForCourse(Id courseId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SETTINGS);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    
    try
    {
      // The result is the single settings row of the course; how the load behaves when no row or
      // several rows match is up to the DAO support.
      return (GradebookSettings)getDAOSupport().load(q);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /*
   * Basic SQL to update the number of frozen columns setting.
   */
  private static String UPDATE_NUM_FROZEN_COLUMNS = "UPDATE gradebook_settings SET num_frozen_columns = ? WHERE crsmain_pk1 = ?";

  /**
   * Updates the persisted value for the number of frozen columns that the user has selected.
   * @param courseId The id for the course
   * @param numFrozenColumns The number of frozen columns
   */
  public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_NUM_FROZEN_COLUMNS);
    try
    {
      query.setInt(1, numFrozenColumns);
      query.setId(2, courseId);
      // The update works by course rather than by settings id. If the course has no settings row,
      // nothing changes and no error is raised.
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }
  
  /*
   * Basic SQL to update the default view
   */
  private static String UPDATE_DEFAULT_VIEW = "UPDATE gradebook_settings SET default_grading_period_pk1 = ?, default_custom_view_pk1 = ?  WHERE crsmain_pk1 = ?";

  /**
   * Updates the persisted value for the default view
   * @param courseId The id for the course
   * @param defaultGradingPeriod the default grading period id
   * @param defaultCustomView the default custom view
   */
  public void updateDefaultView(Id courseId, Id defaultGradingPeriod, Id defaultCustomView)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_DEFAULT_VIEW);
    
    try
    {
      // A null id writes SQL NULL, which clears that default instead of leaving the old value in
      // place.
      if (null != defaultGradingPeriod)
      {
        query.setId(1, defaultGradingPeriod);
      }
      else
      {
        query.setNull(1, java.sql.Types.NUMERIC);
      }
      
      if (null != defaultCustomView)
      {
        query.setId(2, defaultCustomView);
      }
      else
      {
        query.setNull(2, java.sql.Types.NUMERIC);
      }
      
      // Both defaults are written in one statement, so a call always sets both columns, even when
      // only one of them is meant to change.
      query.setId(3, courseId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }
  
  /*
   * Basic SQL to update the public item id
   */
  private static String UPDATE_PUBLIC_ITEM   = "UPDATE gradebook_settings SET public_item_pk1 = ? WHERE crsmain_pk1 = ?"; 

  /**
   * Updates the persisted value for the public item
   * @param courseId The id for the course
   * @param publicItemId The id for the new public gradable item
   */
  public void updatePublicItemId(Id courseId, Id publicItemId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_PUBLIC_ITEM);
    try
    {
      // Unlike updateDefaultView, this method has no null branch, so publicItemId is handed to
      // setId as it is.
      query.setId(1, publicItemId);
      query.setId(2, courseId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

  private static String GRADEBOOK_SETTINGS = "gs";

  /**
   * The grade center upgrade the course's gradebook settings have been brought to; 0 when none
   * has run, or the course has no settings yet.
   */
  public int getUpgradeVersion(Id courseId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("SELECT upgrade_version FROM gradebook_settings WHERE crsmain_pk1 = ?");
    try
    {
      query.setId(1, courseId);
      query.executeQuery();
      if (query.next())
      {
        Integer version = query.getInt(1);
        return (null == version) ? 0 : version;
      }
      return 0;
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Records that the course's gradebook settings have been brought to the given upgrade.
   */
  public void setUpgradeVersion(Id courseId, int version)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("UPDATE gradebook_settings SET upgrade_version = ? WHERE crsmain_pk1 = ?");
    try
    {
      query.setInt(1, version);
      query.setId(2, courseId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }

}
