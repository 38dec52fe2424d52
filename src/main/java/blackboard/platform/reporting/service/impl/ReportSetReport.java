package blackboard.platform.reporting.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;

/**
 * Join Entity to associate reports with report sets.
 */
@Table(value="report_set_report")
public class ReportSetReport extends AbstractIdentifiable
{
  /**
   * The DataType class representation of the {@code ReportSetReport}  type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportSetReport.class);

  public ReportSetReport()
  {
    _setId = Id.UNSET_ID;
    _reportId = Id.UNSET_ID;
  }

  public ReportSetReport(Id setId, Id reportId)
  {
    _setId = setId;
    _reportId = reportId;
  }

  /**
   * Accessor to the report set id
   *
   * @return The id of the report set to which this report belongs.
   */
  public Id getSetId()
  {
    return _setId;
  }

  /**
   * Accessor to the report id
   *
   * @return The id of the report in the report set.
   */
  public Id getReportId()
  {
    return _reportId;
  }

  /**
   * The id of the report set to which this report belongs
   */
  @Column(value="report_set_pk1", def="setId")
  @RefersTo(ReportSet.class)
  private Id _setId;

  /**
   * The id of the report
   */
  @Column(value="report_pk1", def="reportId")
  @RefersTo(Report.class)
  private Id _reportId;
}
