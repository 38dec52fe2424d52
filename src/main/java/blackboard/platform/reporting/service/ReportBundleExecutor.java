/*
 * Contract for running the reports of a report bundle. The input is either an ExecutionContainer
 * or a stored bundle association id. The container carries the bundle, extra parameter values, a
 * report set name and archive settings. Both entry points return Results holding counts of reports
 * that succeeded and failed. ArchiveInfo is a mutable bean filled through setters.
 * ExecutionContainer is fixed once constructed, since it has only getters.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.tagging.Tag;

import java.util.List;

public interface ReportBundleExecutor {

  /**
   * Executes multiple reports for a bundle.  
   * 
   * @param execContainer
   * @return
   * @throws ReportingException
   */
  public Results execute(ExecutionContainer execContainer)
        throws ReportingException;
  
  /**
   * Executes a report bundle with a specified association Id.
   * 
   * @param bundleAssociationId
   * @return
   * @throws ReportingException
   */
  public Results executeForAssociation(Id bundleAssociationId)
        throws ReportingException;

  /**
   * Results
   * 
   */
  public class Results {
    private int _successCount = 0;
    private int _failedCount  = 0;
    
    /**
     * Counts are stored as given; nothing here checks that they are non-negative.
     */
    public Results(int successCount, int failedCount) {
      _successCount = successCount;
      _failedCount  = failedCount;
    }
    
    public int getSuccessCount() {
      return _successCount;
    }
    
    public int getFailedCount() {
      return _failedCount;
    }
  }
  
  /**
   * Container class holding everything that a bundle execution is going to need.
   *
   */
  public class ExecutionContainer {

    private ReportBundle _reportBundle = null;
    /**
     * Stored and returned as the same list reference, so changes a caller makes to that list after
     * construction are seen through getAdditionalParameters; it may be null.
     */
    private List<ReportDefinitionParameterValue> _additionalParams  = null;
    private String _reportSetName      = null;
    /**
     * Accepted as passed, including null; the container does not validate any of its four values.
     */
    private ArchiveInfo _archiveInfo   = null;

    /**
     * Constructor
     * @param reportBundle
     * @param additionalParams
     * @param reportSetName
     * @param archiveInfo
     */
    public ExecutionContainer(ReportBundle reportBundle, List<ReportDefinitionParameterValue> additionalParams, String reportSetName, ArchiveInfo archiveInfo) {
      _reportBundle     = reportBundle;
      _additionalParams = additionalParams;
      _reportSetName    = reportSetName;
      _archiveInfo      = archiveInfo;
    }

    public ReportBundle getReportBundle() {
      return _reportBundle;
    }
    
    public List<ReportDefinitionParameterValue> getAdditionalParameters() {
      return _additionalParams;
    }

    public String getReportSetName() {
      return _reportSetName;
    }

    public ArchiveInfo getArchiveInfo() {
      return _archiveInfo;
    }
  }
  
  /**
   * Archive information for the report.
   */
  public class ArchiveInfo {

    /**
     * All three strings stay null until their setters run.
     */
    private String _nameRoot = null, _description = null, _owner = null;
    /**
     * Both flags default to false, so archives are not public or secure unless set.
     */
    private boolean _isPublic = false, _isSecure = false;
    /**
     * Starts as Id.UNSET_ID rather than null, so an unset work context reads as the unset marker.
     */
    private Id _workCtxId = Id.UNSET_ID;
    /**
     * Stays null until setTags is called; getTags hands back the stored list itself.
     */
    private List<Tag> _tags = null;
    
    public String getNameRoot() {
      return _nameRoot;
    }
    public void setNameRoot(String nameRoot) {
      _nameRoot = nameRoot;
    }
    public String getDescription() {
      return _description;
    }
    public void setDescription(String description) {
      _description = description;
    }
    public String getOwner() {
      return _owner;
    }
    public void setOwner(String owner) {
      _owner = owner;
    }
    public boolean isPublic() {
      return _isPublic;
    }
    public void setPublic(boolean isPublic) {
      _isPublic = isPublic;
    }
    public boolean isSecure() {
      return _isSecure;
    }
    public void setSecure(boolean isSecure) {
      _isSecure = isSecure;
    }
    public Id getWorkCtxId() {
      return _workCtxId;
    }
    public void setWorkCtxId(Id workCtxId) {
      _workCtxId = workCtxId;
    }
    public void setTags(List<Tag> tags) {
      _tags = tags;
    }
    public List<Tag> getTags() {
      return _tags;
    }    
  }
}
