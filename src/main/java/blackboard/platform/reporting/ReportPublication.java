package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;

import java.util.Calendar;

/**
 * Represents a publication of a specific report to a specific work context.
 *
 *
 */
public class ReportPublication extends AbstractIdentifiable implements WorkContextOwned
{
  /**
   * The data type is built from ReportPublication.
   */
  public static final DataType DATA_TYPE = new DataType(ReportPublication.class);
  
  private Id _reportId;
  private Id _workContextId;
  private Calendar _createdDate;
  private boolean _includeDescendants;
  private WorkContextInfo _workContextInfo;
  
  public ReportPublication()
  {
    setReportId(Id.UNSET_ID);
    setWorkContextId(Id.UNSET_ID);
    setIncludeDescendants(false);    
  }
  
  
   /**
   * Copy c'tor
    *
   * @param other
   */
  public ReportPublication(ReportPublication other)
  {
    // Copies field by field; the date and work context info are shared with the source, not
    // duplicated.
    this.setId(other.getId());
    this.setReportId(other.getReportId());
    this.setCreatedDate(other.getCreatedDate());
    this.setWorkContextId(other.getWorkContextId());
    this.setIncludeDescendants(other.isIncludeDescendants());
    this.setWorkContextInfo(other.getWorkContextInfo());
  }
  
  
  /**
   * Returns the creation date of this publication
   * @return
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  
  /**
   * Whether this report should be visible to descendants of the assigned report context.
   * @return
   */
  public boolean isIncludeDescendants()
  {
    return _includeDescendants;
  }
  public void setIncludeDescendants(boolean includeDescendants)
  {
    _includeDescendants = includeDescendants;
  }
  
  /**
   * Id of the report this publication is created for. {@link Report}
   * @return
   */
  public Id getReportId()
  {
    return _reportId;
  }
  public void setReportId(Id reportId)
  {
    _reportId = reportId;
  }
  /**
   * Id of the workcontext this report is assigned to
   */
  public Id getWorkContextId()
  {
    return _workContextId;
  }
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }
  /**
   * Work context information for the publication.
   */
  public WorkContextInfo getWorkContextInfo() {
    return _workContextInfo;
  }
  public void setWorkContextInfo(WorkContextInfo workContextInfo) {
    _workContextInfo = workContextInfo;
  }

  /**
   * Equality and hash rest only on the id, so two unsaved publications with unset ids are equal.
   * Changing the id after insertion into a hash set loses the entry.
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
      return true;

    if (other == null || other.getClass() != this.getClass())
      return false;

    return getId().equals(((Identifiable) other).getId());
  }

  @Override
  public int hashCode()
  {
    return getId().hashCode();
  }
}
