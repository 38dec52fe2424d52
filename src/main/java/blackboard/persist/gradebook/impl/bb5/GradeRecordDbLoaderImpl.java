package blackboard.persist.gradebook.impl.bb5;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.GradeRecordDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class that implements methods for performing database retrieval operations required by a GradeRecord persistence
 * object.
 *
 */
public class GradeRecordDbLoaderImpl extends NewBaseDbLoader<GradeRecord> implements GradeRecordDbLoader
{
	/**
	 * Retrieves a List of GradeRecord objects associated with the specified Course and that have the specified
     * ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
	 * @param course The Course which which the grades returned must be associated
	 *
	 * @return A List of GradeRecord Objects associated with the specified Course and that have
     *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadByCourse(ReportingPeriod reportingPeriod, Course course)
		throws KeyNotFoundException, PersistenceException
	{
		// A null connection is passed through to the list query and to every child loader, which
		// leaves each call to pick its own connection.
		return loadByCourse(reportingPeriod, course, (Connection)null);
	}

	/**
	 * Retrieves a List of GradeRecord objects associated with the specified Course and that have the specified
     * ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
	 * @param course The Course which which the grades returned must be associated
	 * @param con The connection to use when querying the database
	 *
	 * @return A List of GradeRecord Objects associated with the specified Course and that have
     *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadByCourse(ReportingPeriod reportingPeriod, Course course, Connection con)
		throws KeyNotFoundException, PersistenceException
	{
		// Wrapping the single course in a list makes the one-course path run the same IN query and
		// outcome expansion as the multi-course path.
		List<Course> courseList = new ArrayList<Course>();
		courseList.add(course);

		return loadByCourseList(reportingPeriod, courseList, con);
	}

	/**
	 * Retrieves a List of GradeRecord objects associated with the specified Courses and that have the specified
     * ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
	 * @param courseList A List of Course objects which which the grades returned must be associated
	 *
	 * @return A List of GradeRecord Objects associated with the specified Course and that have
     *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList)
		throws KeyNotFoundException, PersistenceException
	{
		return loadByCourseList(reportingPeriod, courseList, (Connection)null);
	}

	/**
	 * Retrieves a List of GradeRecord objects associated with the specified Courses and that have the specified
     * ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
	 * @param courseList A List of Course objects which which the grades returned must be associated
	 * @param con The connection to use when querying the database
	 *
	 * @return A List of GradeRecord Objects associated with the specified Course and that have
     *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList, Connection con)
		throws KeyNotFoundException, PersistenceException
	{
		// Get the set of courses we've been given
		LoadByCourseListQuery query = new LoadByCourseListQuery(courseList);
		// super.loadList runs the course query only, and each result is a partial GradeRecord
		// holding just the course id, course batch uid and data source batch uid.
		List<GradeRecord> gradeRecordTemplates = super.loadList(query, con);  // NB: calling super.loadList()

		// The templates are expanded into one GradeRecord per member outcome, so the size of the
		// result is unrelated to the number of templates.
		return loadGradeRecords(reportingPeriod, con, gradeRecordTemplates);
	}

	/**
	 * Retrieves a List of GradeRecord objects associated with the specified data source key and that have the
     * specified ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
     * @param dataSourceKey A data source key identifying the data source with which to filter in order to find grades.
	 *
	 * @return A List of GradeRecord Objects associated with the specified data source key and that have
	 *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey)
		throws KeyNotFoundException, PersistenceException
	{
		return loadBySourceKey(reportingPeriod, dataSourceKey, (Connection)null);
	}

	/**
	 * Retrieves a List of GradeRecord objects associated with the specified data source key and that have the
     * specified ReportingPeriod set as their field.
	 *
	 * @param reportingPeriod The ReportingPeriod against which to search for grades.
	 * @param dataSourceKey A data source key identifying the data source with which to filter in order to find grades.
	 * @param con The connection to use when querying the database
	 *
	 * @return A List of GradeRecord Objects associated with the specified data source key and that have
	 *         the specified ReportingPeriod set.
	 *
	 * @throws PersistenceException if there is an error accessing the database
	 * @throws KeyNotFoundException if the course cannot be found
	 */
	public List<GradeRecord> loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey, Connection con)
		throws KeyNotFoundException, PersistenceException
	{
		// Get the set of courses belonging to the data source
		LoadByDataSourceKeyQuery query = new LoadByDataSourceKeyQuery(dataSourceKey);
		// As with the course list path, this yields one template per matching live course, ordered
		// by course name.
		List<GradeRecord> gradeRecordTemplates = super.loadList(query, con);  // NB: calling super.loadList()

		return loadGradeRecords(reportingPeriod, con, gradeRecordTemplates);
	}

	 /**
	   * Retrieves a List of GradeRecord objects associated with the specified Course and that have the specified
	   * ReportingPeriod set as their field. Then writes the report to the specified OutputStream.
	   *
	   * @param reportingPeriod The ReportingPeriod against which to search for grades.
	   * @param course The Course which which the grades returned must be associated
	   * @param output The OutputStream on which to write the report.
	   *
	   * @throws PersistenceException if there is an error accessing the database
	   * @throws KeyNotFoundException if the course cannot be found
	   */
	public void loadByCourse(ReportingPeriod reportingPeriod, Course course, OutputStream output)
		throws KeyNotFoundException, PersistenceException
	{
		// The two-argument overload is used, so the report is always built on a loader-chosen
		// connection.
		List<GradeRecord> gradeRecords = loadByCourse(reportingPeriod, course);

		 // The whole record list is held in memory before any of it is written to the stream.
		 ReportUtility.writeReport(gradeRecords, output);
	}

	 /**
	   * Retrieves a List of GradeRecord objects associated with the specified Course and that have the specified
	   * ReportingPeriod set as their field. Then writes the report to the specified OutputStream.
	   *
	   * @param reportingPeriod The ReportingPeriod against which to search for grades.
	   * @param courseList A List of Course objects which which the grades returned must be associated
	   * @param output The OutputStream on which to write the report.
	   *
	   * @throws PersistenceException if there is an error accessing the database
	   */
	public void loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList, OutputStream output)
		throws PersistenceException
	{
		// This overload does not declare KeyNotFoundException, yet the call it makes does declare
		// it.
		List<GradeRecord> gradeRecords = loadByCourseList(reportingPeriod, courseList);

		 ReportUtility.writeReport(gradeRecords, output);
	}

	 /**
	   * Retrieves a List of GradeRecord objects associated with the specified data source key and that have the
     * specified ReportingPeriod set as their field. Then writes the report to the specified OutputStream.
	   *
	   * @param reportingPeriod The ReportingPeriod against which to search for grades.
	   * @param dataSourceKey A data source key identifying the data source with which to filter in order to find grades.
	   * @param output The OutputStream on which to write the report.
	   *
	   * @throws PersistenceException if there is an error accessing the database
	   * @throws KeyNotFoundException if the course cannot be found
	   */
	public void loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey, OutputStream output)
		throws KeyNotFoundException, PersistenceException
	{
		List<GradeRecord> gradeRecords = loadBySourceKey(reportingPeriod, dataSourceKey);

		 ReportUtility.writeReport(gradeRecords, output);
	}

	/**
	 * @param gradeRecordTemplates the course ids and the Course and Data Source batch uids of all GradeRecords.
	 *
     * @return the GradeRecord objects built from the course outcomes, using the passed GradeRecordTemplates
	 */
	protected List<GradeRecord> loadGradeRecords(ReportingPeriod reportingPeriod, Connection con,
                                                 List<GradeRecord> gradeRecordTemplates)
		throws PersistenceException, KeyNotFoundException
	{
		// Output order follows course, then category title, then membership, because that is the
		// nesting order of the loops below.
		List<GradeRecord> gradeRecords = new ArrayList<GradeRecord>();

		// The child loaders are fetched once per call and reused for every course template.
		CourseMembershipDbLoader cmLoader = (CourseMembershipDbLoader)
			_pm.getLoader("CourseMembershipDbLoader");
		OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)
			_pm.getLoader("OutcomeDefinitionDbLoader");
		OutcomeDbLoader oLoader = (OutcomeDbLoader)
			_pm.getLoader("OutcomeDbLoader");

		// Calculate the set of grades for each grade record requested
		for (Iterator<GradeRecord> gradeRecordTemplateIterator = gradeRecordTemplates.iterator(); gradeRecordTemplateIterator.hasNext();)
		{
			GradeRecord gradeRecordTemplate = gradeRecordTemplateIterator.next();
			// The course id from the template is the only key used to fetch memberships,
			// definitions and outcomes for this course.
			Id courseId = gradeRecordTemplate.getCourseId();

			// Get the list of course memberships
			List<CourseMembership> courseMemberships = cmLoader.loadByCourseId(courseId, con, true);

			// Get the list of outcomes for this course
			String []categoryTitles = ReportingPeriod.toCategoryTitles(reportingPeriod.toFieldName());
			List<OutcomeDefinition> outcomeDefinitions = new ArrayList<OutcomeDefinition>();

			int categoryTitlesIndex;
			for (categoryTitlesIndex = 0; categoryTitlesIndex < categoryTitles.length; ++categoryTitlesIndex)
			{
				String categoryTitle = categoryTitles[categoryTitlesIndex];

				// A missing category definition in any course makes this lookup fail, which aborts
				// the whole batch rather than skipping that course.
				OutcomeDefinition outcomeDefinition = odLoader.loadByCourseIdAndCategoryTitle(
					courseId, categoryTitle, con);
				List<Outcome> outcomes = oLoader.loadByOutcomeDefinitionId(
					outcomeDefinition.getId(), con);
				outcomeDefinition.setOutcomes(outcomes);
				outcomeDefinitions.add(outcomeDefinition);
			}

			// Outcomes are attached to their definitions before this loop so that the matching
			// below needs no further queries.
			for (Iterator<OutcomeDefinition> outcomeDefinitionIterator = outcomeDefinitions.iterator();
				 outcomeDefinitionIterator.hasNext();)
			{
				OutcomeDefinition outcomeDefinition = outcomeDefinitionIterator.next();

				for (Iterator<CourseMembership> courseMembershipIterator = courseMemberships.iterator();
					 courseMembershipIterator.hasNext();)
				{
					CourseMembership courseMembership = courseMembershipIterator.next();

					// For each membership this is a linear scan of the outcomes, so the cost grows
					// with members times outcomes for every category.
					Outcome []outcomes = outcomeDefinition.getOutcomes();
					for (int outcomesIndex = 0; outcomesIndex < outcomes.length;
						outcomesIndex++)
					{
						Outcome outcome = outcomes[outcomesIndex];

						// Members with no outcome in a category get no record for it, so the
						// output may be sparse.
						if (outcome.getCourseMembershipId().equals(courseMembership.getId()))
						{
							// The new record copies the outcome, then the fields that the outcome
							// lacks are filled in from the membership and from the template.
							GradeRecord gradeRecord = new GradeRecord(outcome);
							gradeRecord.setReportingPeriod(reportingPeriod);
							// This assumes each membership was loaded with its User populated,
							// which is what the true flag on the membership load is there for.
							gradeRecord.setUserBatchUid(courseMembership.getUser().getBatchUid());
							gradeRecord.setCourseId(courseId);
							gradeRecord.setCourseBatchUid(gradeRecordTemplate.getCourseBatchUid());
							gradeRecord.setDataSourceBatchUid(gradeRecordTemplate.getDataSourceBatchUid());
							gradeRecords.add(gradeRecord);
							// Only the first outcome matching a membership is kept, so any
							// duplicate outcomes for that member are ignored.
							break;
						}
					}
				}
			}
		}

		return gradeRecords;
	}

    /**
     * Selects live courses by batch uid and joins each to its data source to produce GradeRecord
     * templates.
     */
    protected class LoadByCourseListQuery extends SelectQuery
    {
        List<Course> _courseList = null;

        public LoadByCourseListQuery(List<Course> courseList)
        {
            _courseList = courseList;
        }

        /**
         * The statement is built with one placeholder per course, and the bind order must follow
         * the iteration order of the list.
         */
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT C.pk1 c_pk1, C.batch_uid c_buid, DS.batch_uid ds_buid");
            sql.append(" FROM course_main C, data_source DS");
            sql.append(" WHERE C.data_src_pk1 = DS.pk1 ");
            // An empty course list produces "IN ()", which is invalid SQL on common databases, so
            // callers need to pass at least one course.
            sql.append("       AND C.batch_uid IN (" + generateInClause() + ") ");
            // A row_status of 0 limits the result to active course rows.
            sql.append("       AND C.row_status = 0");
            sql.append(" ORDER BY C.course_name");

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // fill in the batch_uids for the courses
            int index = 0;
            for (Iterator<Course> courseIterator = _courseList.iterator(); courseIterator.hasNext();)
            {
                Course course = courseIterator.next();
                // The placeholders are 1-based, hence the pre-increment. The Oracle flag selects
                // how the national-character string is bound.
                DbUtil.setNString(stmt, ++index, course.getBatchUid(), _bbDatabase.isOracle());
            }

            return stmt;
        }

        protected void processRow(ResultSet rst) throws SQLException
        {
            GradeRecord gradeRecord = new GradeRecord();
            // The course primary key is turned into an Id of the Course data type using this
            // loader's container.
            gradeRecord.setCourseId(Bb5Util.unmarshallId(rst, "c_pk1", Course.DATA_TYPE, _container));
            gradeRecord.setCourseBatchUid(DbUtil.getString(rst, "c_buid"));
            gradeRecord.setDataSourceBatchUid(DbUtil.getString(rst, "ds_buid"));

            addResult(gradeRecord);
        }

        /**
         * Generate a list of question marks delimited by commas,
         *  one question mark for each course in the course list
         *
         * @return the string to use for the parameter marks
         */
        protected String generateInClause()
        {
            StringBuffer inClause = new StringBuffer();

            // For example, three courses give "?, ?, ?", and zero courses give an empty string.
            int courseCount = _courseList.size();
            if(0 < courseCount)
            {
                inClause.append("?");
                for(int i = 1; i < courseCount; i++)
                {   // start at 1 because we skip the first one
                    inClause.append(", ?");
                }
            }

            return inClause.toString();
        }
    }

    /**
     * Selects live courses whose data source batch uid equals the given key, producing the same
     * template shape as the course list query.
     */
    protected class LoadByDataSourceKeyQuery extends SelectQuery
    {
        String _dataSourceKey = null;

        public LoadByDataSourceKeyQuery(String dataSourceKey)
        {
            _dataSourceKey = dataSourceKey;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT C.pk1 c_pk1, C.batch_uid c_buid, DS.batch_uid ds_buid");
            sql.append(" FROM course_main C, data_source DS");
            sql.append(" WHERE C.data_src_pk1 = DS.pk1 ");
            // This is a single bound parameter, so the key is bound as a value and never spliced
            // into the SQL text.
            sql.append("       AND DS.batch_uid = ? ");
            sql.append("       AND C.row_status = 0");
            sql.append(" ORDER BY C.course_name");

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // fill in the data source
            DbUtil.setNString(stmt, 1, _dataSourceKey, _bbDatabase.isOracle());

            return stmt;
        }

        protected void processRow(ResultSet rst) throws SQLException
        {
            GradeRecord gradeRecord = new GradeRecord();
            gradeRecord.setCourseId(Bb5Util.unmarshallId(rst, "c_pk1", Course.DATA_TYPE, _container));
            gradeRecord.setCourseBatchUid(DbUtil.getString(rst, "c_buid"));
            gradeRecord.setDataSourceBatchUid(DbUtil.getString(rst, "ds_buid"));

            addResult(gradeRecord);
        }
    }
}
