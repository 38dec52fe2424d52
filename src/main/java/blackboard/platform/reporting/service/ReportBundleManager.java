package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;

import java.util.ArrayList;
import java.util.List;

public interface ReportBundleManager {

  /**
   * Loads the bundle by id
   * @param bundleId
   * @return
   * @throws ReportingException
   */
  public ReportBundle loadById(Id bundleId)        
        throws ReportingException;

  /**
   * Loads a list of reports bundles of a certain type and work context.
   * 
   * @param type
   * @param workCtxId
   * @return
   * @throws ReportingException
   */
  public List<ReportBundle> loadByTypeAndWorkCtxId(ReportType type, Id workCtxId)
      throws ReportingException;

  /**
   * Loads a list of bundles that can be associated with a deployment.
   * 
   * @param search
   * @return
   * @throws ReportingException
   */
  public List<ReportBundle> loadAvailableForAssociation(AssociationSearch search)
        throws ReportingException;
  
  /**
   * Save
   * 
   * @param reportBundle
   * @throws ReportingException
   */
  public void save(ReportBundle reportBundle)
        throws ReportingException;

  /**
   * Delete the bundle.
   * 
   * @param bundleId
   * @throws ReportingException
   */
  public void deleteById(Id bundleId)
        throws ReportingException;

  /**
   * Contains all the criteria required for an association search. 
   * 
   */
  public static class AssociationSearch {
    
    private ReportType _type = null;
    private Id _workCtxId    = null;
    
    public AssociationSearch(ReportType type, Id workCtxId) {
      _type = type;
      _workCtxId = workCtxId;
    }
    
    public ReportType getType() { 
      return _type;
    }
    
    public void setType(ReportType type) { 
      _type = type;
    }
    
    public Id getWorkCtxId() {
      return _workCtxId;
    }
    
    public void setWorkCtxId(Id workCtxId) {
      this._workCtxId = workCtxId;
    }

    /**
     * Returns the list of relevant report types: the search type and, for a type whose
     * name ends in ".deployment", the type named without that suffix if it exists.
     * 
     * @return
     */
    public List<ReportType> getRelevantTypes() {
      // The search type always comes first; a derived base type, when one is found, follows it.
      List<ReportType> _list = new ArrayList<ReportType>();
      _list.add(_type);
      
      // A null search type fails here with an exception.
      String name = _type.getName();
      if (name.endsWith(".deployment")) {
        // For example, a type named "x.deployment" also brings in the type named "x" when one is
        // registered.
        String str = name.substring(0, name.length() - ".deployment".length());
        ReportType derivedType = ReportTypeManagerFactory.getInstance().getReportType(str);
        if (derivedType != null) _list.add(derivedType);
      }
      
      return _list;
    }
  }
}
