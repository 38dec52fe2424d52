package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

/**
 * Extends the EPortfolioTemplateManager by using extra functionality.
 *
 */
public interface EPortfolioTemplateManagerEx extends EPortfolioTemplateManager
{

  /**
   * Unlike hasProxyDeployments, this declares no checked exception, so any lookup failure must
   * surface unchecked.
   */
  boolean hasDeployments(EPortfolioTemplate portfolioTemplate);

  boolean hasProxyDeployments(EPortfolioTemplate portfolioTemplate) throws PersistenceException;

  /**
   *
   * @param portfolioTemplateId
   * @param connection
   * @throws PersistenceException
   */
  boolean hasProxyDeployments(Id portfolioTemplateId, Connection connection) throws PersistenceException;

  /**
   * Declares no checked exceptions, unlike the persister method of the same shape, so failures
   * cannot surface as checked PersistenceException or ValidationException.
   */
  void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId, Connection connection);

  /**
   * Queries ePortfolio Templates by name, description, and context
   *
   * @param search
   * @return a list of ePortfolioTemplateViews
   * @throws AccessException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch search) throws AccessException;

  /**
   * This enum class holds the entitlements for portfolio templates.
   */
  static enum Entitlement
  {
    VIEW("@X@workContextEntitlement.context@X@.prtfl_template.VIEW", true),
    CREATE("@X@workContextEntitlement.context@X@.prtfl_template.CREATE", true),
    MODIFY("@X@workContextEntitlement.context@X@.prtfl_template.MODIFY", true),
    DELETE("@X@workContextEntitlement.context@X@.prtfl_template.DELETE", true),
    MOVE("@X@workContextEntitlement.context@X@.prtfl_template.move.EXECUTE", true),
    COPY("@X@workContextEntitlement.context@X@.prtfl_template.copy.EXECUTE", true),

    /**
     * A plain system-wide uid, returned unchanged by getUid.
     */
    GENERIC_VIEW("system.generic.VIEW", false),

    SUBMISSION_VIEW("@X@workContextEntitlement.context@X@.prtfl_template.submission.VIEW",
                          true),

    SYSTEM_VIEW("caliper.prtfl_template.admin.VIEW", false),

    VIEW_360_REPORT("@X@workContextEntitlement.context@X@.portfolio.360.VIEW",
                    true),

    DEPLOYMENT_CREATE("@X@workContextEntitlement.context@X@.portfolio.deployment.CREATE",
                    true),

    DEPLOYMENT_VIEW("@X@workContextEntitlement.context@X@.portfolio.deployment.VIEW",
                    true);

    private Entitlement(String uid, boolean isContextEntitlement)
    {
      _uid = uid;
      _isContextEntitlement = isContextEntitlement;
    }

    /**
     * Resolves context entitlements against the current context. The result can therefore differ
     * between requests for the same constant.
     */
    public String getUid()
    {
      if (_isContextEntitlement)
      {
        return EntitlementResolverFactory.createResolver().resolve(_uid);
      }
      return _uid;
    }

    /**
     * Same as getUid, but resolves against the given work context instead of the current one.
     */
    public String getUid(Id workContextId)
    {
      if (_isContextEntitlement)
      {
        return EntitlementResolverFactory.createResolver(workContextId).resolve(_uid);
      }
      return _uid;
    }

    public boolean isEntitled()
    {
      return SecurityUtil.userHasEntitlement(getUid());
    }

    /**
     * Resolves the uid and checks it in the same work context, so both steps refer to one context.
     */
    public boolean isEntitled(Id workContextId)
    {
      return SecurityUtil.userHasEntitlementInContext(getUid(workContextId), workContextId);
    }

    /*
     * Throws an exception if the user is not entitled.
     */
    public void checkEntitlement()
    {
      SecurityUtil.checkEntitlement(getUid());
    }

    /**
     * Compares against the uid as resolved in the current context, so a uid resolved for another
     * context may not match. Throws IllegalArgumentException when no constant matches, and never
     * returns null.
     */
    public static final Entitlement toEntitlement(String uid)
    {
      for (Entitlement entitlement : values())
      {
        if (entitlement.getUid().equals(uid))
        {
          return entitlement;
        }
      }
      throw new IllegalArgumentException();
    }

    private String _uid;
    private boolean _isContextEntitlement;
  }

  /**
   * Returns the entitlement uid string, presumably resolved, to pass to other permission checks.
   */
  String getViewEntitlement();
  String getView360ReportEntitlement();

  /**
   * Returns true if users is entitled to view the portfolio template list.
   */
  boolean isViewEntitled();

  /**
   * Returns true if users is entitled to view portfolio templates at system level.
   */
  boolean isSystemViewEntitled();

  /**
   * Returns true if users is entitled to create new portfolio templates.
   */
  boolean isCreateEntitled();

  /**
   * Returns true if users is entitled to view portfolio deployments.
   */
  boolean isDeploymentViewEntitled();

  boolean isDeploymentCreateEntitled();

  /**
   * Returns true if users is entitled to modify portfolio template list.
   */
  boolean isModifyEntitled();

  /**
   * Returns true if users is entitled to modify portfolio templates.
   *
   * @param pTemplateId
   */
  boolean isModifyEntitled(Id pTemplateId);

  /**
   * Returns true if users is entitled to delete portfolio templates.
   */
  boolean isDeleteEntitled();

  /*
   * Returns true if users is entitled to move portfolio templates
   */
  boolean isMoveEntitled();

  /**
   * Returns true if users is entitled to copy or duplicate portfolio templates
   */
  boolean isCopyEntitled();

  /**
   * Returns true if users is entitled to view the 360 report portfolio.
   */
  boolean isView360ReportEntitled();

  boolean isViewDeploymentEntitled();
}
