/*
 * Stores and loads grading periods for a course. Loads use annotation-mapped select queries
 * filtered by course. The highest position comes from a named external query. Raw SQL statements
 * set a period's position, tag the course's gradebook items whose due dates fall inside a period's
 * date range, and delete alias rows before the period itself. Each statement builds its own query
 * object, and no state is shared between calls.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GradingPeriodDAO extends SimpleDAO<GradingPeriod> {
   public GradingPeriodDAO() {
      super(GradingPeriod.class, "GradingPeriod");
   }

   public static GradingPeriodDAO get() {
      // Each call returns a new DAO, so no instance is shared between callers.
      return new GradingPeriodDAO();
   }

   private DbObjectMap getMap() {
      // The mapping is read from the annotations on GradingPeriod on every query. It supplies both
      // the table and the property names, such as "courseId" and "position", used in the criteria
      // below.
      DbObjectMap map = AnnotationMappingFactory.getMap(GradingPeriod.class);

      return map;
   }

   /**
    * Gets a list of Grading Periods for a specific Course
    * 
    * @param courseId
    * @return List of Grading Period objects
    * @throws PersistenceRuntimeException
    */
   public List<GradingPeriod> getGradingPeriodByCourse(Id courseId) throws PersistenceRuntimeException {
      // Null or unset ids fail fast here, before any query is built.
      if(courseId == null || !courseId.isSet()) {
         throw new IllegalArgumentException("courseId=" + courseId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();

      // add criteria for the course
      c.add(c.createBuilder().equal("courseId", courseId));

      // No order is added, so the list comes back in whatever order the database returns rows.
      return getDAOSupport().loadList(q);
   }

   /**
    * Table alias given to the select query in getGradingPeriodsByCourse.
    */
   private static final String GRADEBOOK_GRADING_PERIOD = "ggp";

   /**
    * Finds all Grading Periods of this course, ordered by position.
    * 
    * @param courseId Course for which to search Grading Periods
    * @return List of Grading Periods ordered by position.
    * @throws PersistenceRuntimeException
    */
   public List<GradingPeriod> getGradingPeriodsByCourse(Id courseId) throws PersistenceRuntimeException {

      // Unlike getGradingPeriodByCourse, there is no check on courseId before the query is built.
      SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GRADING_PERIOD);
      Criteria crit = q.getCriteria();
      CriterionBuilder activityBuilder = crit.createBuilder();

      crit.add(activityBuilder.equal("courseId", courseId)); //$NON-NLS-1$

      OrderBy ob = q.getOrderBy();
      // Ascending position gives the display order that getMaxPosition and updatePostion maintain.
      ob.add(ob.ascending("position"));

      return getDAOSupport().loadList(q);
   }

   /**
    * Returns the maximum position of Grading Periods by Course
    * 
    * @param courseId
    * @return -1 if the query returns no row, otherwise the maximum position
    *       of Grading Period
    */
   public int getMaxPosition(Id courseId) {

      // Named query loaded from the external query factory. It is bound to course_id below, and
      // its first column is read as an int.
      ExternalSelectQuery query = ExternalQueryFactory.getInstance()
            .loadSelect("gradebook2/gradebook/gradebook.get_max_period_position");

      query.setResultHandler(new ResultHandler() {

         @Override
         public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {

            List<Object> results = new ArrayList<Object>();
            // Only the first row is read. JDBC getInt returns 0 for SQL NULL, so a row whose value
            // is NULL yields 0, not -1.
            if (rst.next()) {
               results.add(Integer.valueOf(rst.getInt(1)));
            }

            return results;
         }
      });

      query.setValue("course_id", courseId);
      try {
         query.run();
      }
      catch (PersistenceException e) {
         // The checked exception is wrapped so callers need not declare it.
         throw new PersistenceRuntimeException(e);
      }

      List<Integer> results = new QueryLoader<Integer>().getResults(query);
      if (results.isEmpty()) {
         // With no row, -1 lets a caller's "max + 1" start the first period at position 0.
         return -1;
      }

      return results.get(0).intValue();
   }

   /**
    * Sets the period's pk on every item of the course whose due date lies between start and end,
    * both ends inclusive. Items outside the range are left unchanged.
    */
   private static final String ASSOCIATE_ITEMS_TO_PERIOD = "UPDATE gradebook_main"
         + "   SET grading_term_pk1 = ? WHERE due_date <= ? "
         + "  AND due_date >=  ? " + "  AND crsmain_pk1 = ?"; //$NON-NLS-1$

   /**
    * Associates Gradebook Tracking Items to Grading Periods (by the Items' due
    * dates)
    * 
    * @param gp
    */
   public void associatePeriodToItems(GradingPeriod gp) {

      JdbcQueryHelper query = new JdbcQueryHelper(ASSOCIATE_ITEMS_TO_PERIOD);

      query.setId(1, gp.getId());
      // Parameter 2 is the upper bound and parameter 3 the lower bound. For example, with a period
      // from Jan 1 to Mar 31, an item due Feb 15 is tagged and one due Apr 2 is not.
      query.setCalendar(2, gp.getEndDate());
      query.setCalendar(3, gp.getStartDate());
      query.setId(4, gp.getCourseId());

      query.executeUpdate();
   }

   /**
    * Only this one row changes. Other periods' positions are not shifted.
    */
   private static final String UPDATE_POSITION = "UPDATE gradebook_grading_period"
         + " SET position = ? WHERE pk1 = ?"; //$NON-NLS-1$

   /**
    * Updates position in the table
    * 
    * @param gradingPeriodId
    * @param position
    */
   public void updatePostion(Id gradingPeriodId, int position) {

      JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_POSITION);

      query.setInt(1, position);
      query.setId(2, gradingPeriodId);

      query.executeUpdate();
   }

   private static final String DELETE_CUSTOM_VIEW_ALIAS = "DELETE gb_custom_view_alias "
         + "WHERE gb_grading_period_pk1 = ?";

   private static final String DELETE_FORMULA_ALIAS = "DELETE gradebook_formula_alias "
         + "WHERE gradebook_grading_period_pk1 = ?";

   @Override
   public void deleteById(Id id) throws PersistenceRuntimeException {

      // Both alias tables are cleared before the period row is deleted, so no alias rows are left
      // pointing at a removed period. The three deletes run as separate updates.
      JdbcQueryHelper query = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS);

      query.setId(1, id);
      query.executeUpdate();

      query = new JdbcQueryHelper(DELETE_FORMULA_ALIAS);

      query.setId(1, id);
      query.executeUpdate();

      getDAOSupport().deleteById(id);
   }
}
