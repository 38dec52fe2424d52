/*
 * Links a report definition to a tag by their two Ids, with the object's own identity supplied by
 * AbstractIdentifiable.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportDefinitionTag extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionTag.class);

  private Id _reportDefId;

  private Id _tagId;

  /**
   * Both Ids start unset here; the two-argument constructor stores whatever it is given.
   */
  public ReportDefinitionTag()
  {
    _reportDefId = Id.UNSET_ID;    
    _tagId = Id.UNSET_ID;    
  }
  
  public ReportDefinitionTag(Id reportDefId, Id tagId)
  {
    _reportDefId = reportDefId;
    _tagId = tagId;
  }
  
  public Id getReportDefinitionId()
  {
    return _reportDefId;
  }

  public void setReportDefinitionId(Id reportDefId)
  {
    _reportDefId = reportDefId;
  }

  public Id getTagId()
  {
    return _tagId;
  }

  public void setTagId(Id tagId)
  {
    _tagId = tagId;
  }
}
