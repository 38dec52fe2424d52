/*
 * Pairs a report definition Id with a work context Id and adds its own Id and data type, as a
 * plain Identifiable value with no mapping annotations. Every Id field starts as Id.UNSET_ID. The
 * two-argument constructor fills the pair through the setters but leaves the object's own Id
 * unset.
 */
package blackboard.platform.reporting;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportDefContextAssociation implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportDefContextAssociation.class);
  
  private Id _id = Id.UNSET_ID;

  private Id _reportDefinitionId = Id.UNSET_ID;
  
  private Id _workContextId = Id.UNSET_ID;
  
  public ReportDefContextAssociation()
  {
  }
  
  /**
   * Arguments are stored as given; passing null replaces the UNSET_ID default with null.
   */
  public ReportDefContextAssociation(Id reportDef, Id workContext)
  {
    setReportDefinitionId(reportDef);
    setWorkContextId(workContext);
  }
  
  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }

  public Id getWorkContextId()
  {
    return _workContextId;
  }

  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }
}
