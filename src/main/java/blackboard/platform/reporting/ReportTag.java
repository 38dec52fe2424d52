/*
 * Holds a link between one report and one tag as a pair of Ids, with a getter and setter for each
 * and a DATA_TYPE that names its persistence type.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportTag extends AbstractIdentifiable
{

  /**
   * Both Ids start as Id.UNSET_ID, not null, until the setters fill them.
   */
  public ReportTag()
  {
    _reportId = Id.UNSET_ID;
    _tagId = Id.UNSET_ID;
  }

  public ReportTag(Id reportId, Id tagId)
  {
    _reportId = reportId;
    _tagId = tagId;
  }

  public Id getReportId()
  {
    return _reportId;
  }

  public void setReportId(Id reportId)
  {
    _reportId = reportId;
  }

  public Id getTagId()
  {
    return _tagId;
  }

  public void setTagId(Id tagId)
  {
    _tagId = tagId;
  }

  private Id _reportId;
  private Id _tagId;

  /** Persistence type for tags, does not really inherit blackboard.data.tag */
  static final public DataType DATA_TYPE = new DataType(ReportTag.class);
}
