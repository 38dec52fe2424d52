/*
 * Holds the link between a work context and a report brand, each kept as an Id, alongside the
 * object's own Id and a fixed data type. All three Ids start as Id.UNSET_ID, so a fresh instance
 * reports unset Ids rather than null until a setter is called.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportBrandDefault extends AbstractIdentifiable
{
  /**
   * One shared DataType instance is returned by getDataType for every ReportBrandDefault.
   */
  public static final DataType DATA_TYPE = new DataType(ReportBrandDefault.class);

  private Id _id;
  private Id _workCtxId;
  private Id _reportBrandId;

  public ReportBrandDefault()
  {
    _id = Id.UNSET_ID;
    setWorkCtxId(Id.UNSET_ID);
    setReportBrandId(Id.UNSET_ID);
  }

  @Override
  public Id getId()
  {
    return _id;
  }

  @Override
  public void setId(Id id)
  {
    this._id = id;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  public void setWorkCtxId(Id oWorkCtxId)
  {
    _workCtxId = oWorkCtxId;
  }

  public Id getReportBrandId()
  {
    return _reportBrandId;
  }

  public void setReportBrandId(Id oReportBrandId)
  {
    _reportBrandId = oReportBrandId;
  }
}
