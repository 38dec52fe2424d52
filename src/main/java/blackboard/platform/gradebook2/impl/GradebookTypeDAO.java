package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO class for persisting and loading GradebookTypes from the database.
 */

public class GradebookTypeDAO extends SimpleDAO<GradebookType> 
{
  /**
   * get a new DAO
   */
  public static GradebookTypeDAO get()
  {
    return new GradebookTypeDAO();
  }
  
  /**
   * constructor
   */
  public GradebookTypeDAO()
  {
    super(GradebookType.class);
    
    getDAOSupport().setPermissionTarget("GradebookType");
  }
  
  /**
   * Get the mapping
   * @return the database mapping for the GradebookType
   */
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookType.class);
    
    return map;
  }

  /**
   * Gets all the GradebookTypes for the course.
   * 
   * @param courseId The course to get the gradebook types for
   * @return the list of gradebook types. 
   */
  public List<GradebookType> getGradebookTypeByCourse(Id courseId) throws PersistenceRuntimeException
  {
    // This query uses no table alias and no filter on calculated, so calculated types are included
    // as well.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("courseId", courseId));
    
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Gets the GradebookTypes of the course with the given title.
   * 
   * @param courseId The course to get the gradebook types for
   * @param title The title (name) of the types
   * @return the list of matching gradebook types
   */
  public List<GradebookType> getGradebookTypeByCourseAndTitle(Id courseId, String title) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("title", title));
    
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Gets all the GradebookTypes for the course that are not calculated.
   * 
   * @param courseId The course to get the gradebook types for
   * @return the list of gradebook types. 
   */
  public List<GradebookType> getGradebookTypeForCourse(Id courseId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_TYPE);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    // A null calculated flag counts as not calculated, so rows where the column was never set are
    // still returned.
    crit.add(activityBuilder.or(
    activityBuilder.equal("calculated", false), activityBuilder.isNull("calculated")));
    List<GradebookType> gradebookTypeList = getDAOSupport().loadList(q);
    
    return gradebookTypeList;
  }
  
  /**
   * Delete custom view and formula alias referencing this gradebook type in preparation 
   * for its deletion.
   * 
   * @param id of the gradebook type to delete
   */
  private void preDeleteCategory(Id id) throws PersistenceRuntimeException
  {
    JdbcQueryHelper query = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS);
    try
    {
      // The alias rows that reference the type are deleted before the type itself, so that no
      // alias is left pointing at a removed row.
      query.setId(1, id);
      query.executeUpdate();
      // The first helper is closed here because the variable is then pointed at a new helper,
      // which the finally block closes.
      query.close();
      
      query = new JdbcQueryHelper(DELETE_FORMULA_ALIAS);
      query.setId(1, id);
      query.executeUpdate(); 
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Deletes a gradebook category from the database. This should only be called for gradebook types
   * that have user_defined_ind value of Y.
   * 
   * @param gradebookTypeId the id os the gradebook type
   * @param courseId id of the course
   */
  public void deleteUserDefinedCategory(Id gradebookTypeId, Id courseId)
  {
    //first delete any custom view aliases or formula aliases referencing this gradebook type
    preDeleteCategory(gradebookTypeId);
    
    // The course and user_defined_ind conditions confine the delete to user-defined types of this
    // course. With a built-in type or another course's id nothing is deleted, yet the aliases have
    // already been removed by the step above.
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from gradebook_type where pk1=? and crsmain_pk1=? and user_defined_ind='Y'");
    delete.setId(1, gradebookTypeId);
    delete.setId(2, courseId);
    delete.executeUpdate();
  }
  
  // delete query to delete the alias referring to this gradebook type
  private static String DELETE_FORMULA_ALIAS = "DELETE FROM gradebook_formula_alias WHERE gradebook_type_pk1 = ?";

  // delete query to delete the alias referring to this gradebook type
  private static String DELETE_CUSTOM_VIEW_ALIAS = "DELETE FROM gb_custom_view_alias WHERE gradebook_type_pk1 = ?";
  private static String GRADEBOOK_TYPE = "gt";
}
