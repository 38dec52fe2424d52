package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

/**
 * PortfolioTemplateManager Extended Interface
 */
public interface PortfolioTemplateManagerEx extends PortfolioTemplateManager
{
  /**
   * Maps each template entitlement to its uid string. toEntitlement does a linear scan that relies
   * on these uids being unique.
   */
  public enum Entitlement
  {
    VIEW("system.prtfl_template.VIEW"),
    CREATE("system.prtfl_template.CREATE"),
    MODIFY("system.prtfl_template.MODIFY"),
    DELETE("system.prtfl_template.DELETE"),
    MOVE("system.prtfl_template.move.EXECUTE"),
    COPY("system.prtfl_template.copy.EXECUTE"),
    GENERIC_VIEW("system.generic.VIEW");
    
    private String _uid;
    
    private Entitlement(String uid)
    {
      _uid = uid;
    }
    
    /**
     * @return uid
     */
    public String getUid()
    {
      return _uid;
    }
    
    /**
     * Finds the entitlement with the given uid.
     * 
     * @throws IllegalArgumentException if no entitlement has the given uid.
     */
    public static final Entitlement toEntitlement(String uid)
    {
      // Uses equals on the stored uid, so a null uid matches nothing and ends in
      // IllegalArgumentException.
      for (Entitlement e : values())
      {
        if (e.getUid().equals(uid))
        {
          return e;
        }
      }
      
      throw new IllegalArgumentException();
    }
    
    /**
     * Checks if the current user has this entitlement.
     * 
     * @return true if the user has the entitlement.
     */
    public boolean isEntitled()
    {
      return (SecurityUtil.userHasEntitlement(_uid));
    }
    
    /**
     * Checks that the current user has this entitlement.
     */
    public void checkEntitlement()
    {
      // Unlike isEntitled, this delegates to SecurityUtil.checkEntitlement, which is the call used
      // to enforce the entitlement rather than just test it.
      SecurityUtil.checkEntitlement(_uid);
    }
  }

  /**
   *  Performs search for Portfolio Templates on passed terms.
   *  
   * @param search The search "engine" to use with the filter values.
   * @return All templates fulfilling search requirements.
   * @throws AccessException Thrown if user is not entitled to view a Portfolio Template.
   */
  public List<PortfolioTemplate> search(PortfolioTemplateSearch search) throws AccessException;
  
  public boolean isViewEntitled();
  
  public boolean isCreateEntitled();
    
  public boolean isModifyEntitled();
  
  public boolean isDeleteEntitled();

  public boolean isMoveEntitled();

  public boolean isCopyEntitled();

  /**
   * Throws a broad Exception, so callers have to handle any failure from loading, copying or
   * persisting.
   */
  public PortfolioTemplate copyPortfolioTemplate(Id oldTemplateId, String newTitle) throws Exception;
}
