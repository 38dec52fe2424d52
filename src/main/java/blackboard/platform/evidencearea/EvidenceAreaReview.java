package blackboard.platform.evidencearea;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.AbstractReview;

/**
 * A review comment on an evidence area, stored as a generic review whose submission id is the
 * evidence area id.
 */
public class EvidenceAreaReview extends AbstractReview
{
  public static final DataType DATA_TYPE = new DataType(EvidenceAreaReview.class);

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * Get the ID of the evidence area associated with this comment
   * @return
   */
  public Id getEvidenceAreaId()
  {
    // Same value as the submission id; setting either one changes both.
    return this.getSubmissionId();
  }
  
  /**
   * Set the ID of the evidence area to associate this comment to
   * @param evidenceAreaId
   */
  public void setEvidenceAreaId(Id evidenceAreaId)
  {
    this.setSubmissionId(evidenceAreaId);
  }
}
