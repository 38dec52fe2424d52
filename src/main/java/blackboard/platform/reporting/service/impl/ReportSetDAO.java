/*
 * Loads and saves ReportSet records through the SimpleDAO base and manages set membership through
 * the report_set_report join table mapped from ReportSetReport. The two load methods inner-join
 * that table against reports or sets on the matching id column and filter by the other id.
 * addReportToSet and deleteReportFromSet insert or remove one membership row. getInstance returns
 * a new DAO on each call, so callers share no DAO state.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;

import java.util.List;

public class ReportSetDAO extends SimpleDAO<ReportSet>
{
  /**
   * Default constructor
   */
  public ReportSetDAO()
  {
    super(ReportSet.class);
    getDAOSupport().setPermissionTarget("ReportSet");
  }

  /**
   * Returns an instance of the {@code ReportSetDAO}.
   *
   * @return an instance of the {@code ReportSetDAO}.
   */
  public static final ReportSetDAO getInstance()
  {
    return new ReportSetDAO();
  }

  public List<Report> loadReportsInSet(Id reportSetId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), "r");
    // Joins rows whose reportId equals the report's id, then keeps only those whose setId matches,
    // giving the reports in the set.
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(ReportSetReport.class), "rsr", "reportId", "id", false);
    join.getCriteria().add(join.getCriteria().equal("setId", reportSetId));
    query.setSingleObject(true);
    getDAOSupport().execute(query);
    return new QueryLoader<Report>().getResults(query);
  }

  public List<ReportSet> loadSetsForReport(Id reportId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "rs");
    // Mirrors loadReportsInSet, joining on setId and filtering by reportId to list every set
    // containing the report.
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(ReportSetReport.class), "rsr", "setId", "id", false);
    join.getCriteria().add(join.getCriteria().equal("reportId", reportId));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  public void addReportToSet(Id reportSetId, Id reportId)
  {
    ReportSetReport rsReport = new ReportSetReport(reportSetId, reportId);
    InsertQuery query = new InsertQuery(AnnotationMappingFactory.getMap(ReportSetReport.class), rsReport);
    getDAOSupport().execute(query);
  }

  public void deleteReportFromSet(Id reportSetId, Id reportId)
  {
    DeleteQuery query = new DeleteQuery(AnnotationMappingFactory.getMap(ReportSetReport.class));
    query.getCriteria().add(query.getCriteria().equal("setId", reportSetId));
    // Both criteria are required, so only the row for this exact set and report pair is removed;
    // the report's membership in other sets is untouched.
    query.getCriteria().add(query.getCriteria().equal("reportId", reportId));
    getDAOSupport().execute(query);
  }
}
