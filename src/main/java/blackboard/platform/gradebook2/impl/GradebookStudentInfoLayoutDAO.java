package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * DAO class for persisting and loading GradebookStudentInfoLayout from the database. 
 */

public class GradebookStudentInfoLayoutDAO extends SimpleDAO<GradebookStudentInfoLayout>
{
  /**
   * get a new DAO
   */
  public static GradebookStudentInfoLayoutDAO get()
  {
    return new GradebookStudentInfoLayoutDAO();
  }

  /**
   * constructor
   */
  public GradebookStudentInfoLayoutDAO()
  {
    super(GradebookStudentInfoLayout.class);

    getDAOSupport().setPermissionTarget("GradebookStudentInfoLayout");
  }

  /**
   * Get the mapping
   * 
   * @return the database mapping for the GradebookStudentInfoLayout
   */
  private DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookStudentInfoLayout.class);

    return map;
  }

  /**
   * Adds a gradebookstudentinfolayout record for a column.
   * 
   * @param courseId the id of the course
   * @param attributeName string repesentation of the column to be aded
   * @param position the order the column is to be displayed in
   * @param visible boolean flag to indicate if the column is visible or not
   */
  public void addStudentInfoLayout(Id courseId, String attributeName, int position, boolean visible)
  {
    GradebookStudentInfoLayout lo = new GradebookStudentInfoLayout();
    lo.setCourseId(courseId);
    lo.setAttributeName(attributeName);
    lo.setPosition(position);
    lo.setVisible(visible);
    // A new layout object has no id, so persist inserts a row. Calling this twice for the same
    // attribute gives two rows.
    this.persist(lo);
  }
  
  /**
   * Loads the GradebookStudentInfoLayout records for the given course
   * 
   * @param courseId the id of the course
   * @return list of GradebookStudentInfoLayout records
   */
  public List<GradebookStudentInfoLayout> getGradebookStudentInfoLayoutByCourse(Id courseId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_STUDENT_INFO_LAYOUT);
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("courseId", courseId));
    // Rows come back in no set order; use getGradingSchemeForCourse when the display order
    // matters.
    return getDAOSupport().loadList(q);
  }

  /**
   * Loads the student info layout records for a course, ordered by position
   * 
   * @param courseId The course to get the layout records for
   * @return A list of the layout records
   */
  public List<GradebookStudentInfoLayout> getGradingSchemeForCourse(Id courseId)
      throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_STUDENT_INFO_LAYOUT);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));

    OrderBy ob = q.getOrderBy();
    // Ascending position is the order in which the columns are displayed.
    ob.add(ob.ascending("position"));

    return getDAOSupport().loadList(q);
  }
  
  private static String UPDATE_LAYOUT = "UPDATE gb_student_info_layout SET position = ?, visible_ind=? WHERE pk1 = ?";

  /**
   * updates the gradebook student info layout position and whether or not it is 
   * visible.
   * 
   * @param gradebookStudentInfoLayoutId the layout id
   * @param position the layout position
   * @param visible value to set the layout visible field to
   */
  public void updateStudentInfoLayoutPosition(Id gradebookStudentInfoLayoutId, int position, boolean visible)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_LAYOUT);
    try
    {
      query.setInt(1, position);
      // Visibility is stored as the flag strings Y and N, not as a boolean column.
      query.setString(2, visible ? "Y" : "N");
      query.setId(3, gradebookStudentInfoLayoutId);
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }
  
  private static String UPDATE_VISIBLE = "UPDATE gb_student_info_layout SET visible_ind=? WHERE crsmain_pk1 = ? and attribute_name = ?";

  /**
   * Sets the visible field for the student info layout record of the given course and 
   * attribute name to the given value.
   * @param courseId the id of the course
   * @param visible value to set the visible field to
   * @param columnId the column id
   */
  public void updateVisible(Id courseId, boolean visible, String columnId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_VISIBLE);
    try
    {
      query.setString(1, visible ? "Y" : "N");
      query.setId(2, courseId);
      // The column id is mapped to the stored attribute name before matching. An id that maps to
      // no attribute updates no rows.
      query.setString(3, GradebookStudentInfoLayout.columnIdToAttributeName(columnId));
      query.executeUpdate();
    }
    finally
    {
      query.close();
    }
  }
  
  private static String GRADEBOOK_STUDENT_INFO_LAYOUT = "gsil";
}
