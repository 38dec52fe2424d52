package blackboard.platform.reporting;

import blackboard.persist.Id;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

public enum ReportingEntitlement
{
  ViewSystemReportDefs("system.admin.report.definition.VIEW", false),
  CreateSystemReportDefs("system.admin.report.definition.CREATE", false), 
  ModifySystemReportDefs("system.admin.report.definition.MODIFY", false),
  DeleteSystemReportDefs("system.admin.report.definition.DELETE", false),
  ModifyReportSchedule("system.admin.report.schedule.MODIFY", false),
  ViewSystemBrands("system.admin.report.brand.VIEW", false),
  CreateSystemBrands("system.admin.report.brand.CREATE", false), 
  ModifySystemBrands("system.admin.report.brand.MODIFY", false),
  DeleteSystemBrands("system.admin.report.brand.DELETE", false),
  ViewStoredReportsAdmin("system.report.VIEW", false),
  ExecuteReports("@X@reportDefEntitlement.context@X@.report.EXECUTE"), 
  ViewStoredReports("@X@workContextEntitlement.context@X@.report.VIEW"),
  CreateStoredReports("@X@workContextEntitlement.context@X@.report.CREATE"), 
  ModifyStoredReports("@X@workContextEntitlement.context@X@.report.MODIFY"),
  DeleteStoredReports("@X@workContextEntitlement.context@X@.report.DELETE"),
  ViewSecureStoredReports("@X@workContextEntitlement.context@X@.report.secure.VIEW"),
  ModifySecureStoredReports("@X@workContextEntitlement.context@X@.report.secure.MODIFY"), 
  ViewReportBundles("report.bundle.VIEW", false),
  CreateReportBundles("report.bundle.CREATE", false),
  ModifyReportBundles("report.bundle.MODIFY", false),
  DeleteReportBundles("report.bundle.DELETE", false),
  ExecuteReportBundles("report.bundle.EXECUTE", false);
  
  /**
   * Single-argument form marks the uid as needing resolution.
   */
  private ReportingEntitlement(String entitlementUid)
  {
    this(entitlementUid, true);
  }
  
  private ReportingEntitlement(String entitlementUid, boolean resolve)
  {
    _entitlementUid = entitlementUid;
    _resolve = resolve;
  }
  
  public String getEntitlementUid()
  {
    return _entitlementUid;
  }
  
  /**
   * Determines if user is entitled to specified entitlement string in the specified context Id
   * @param contextId
   * @return boolean
   */
  public boolean isEntitledInContext(Id contextId)
  {
    // Resolution here uses the default resolver with no target, so only context-wide tokens are
    // filled.
    String entitlement = _resolve ? EntitlementResolverFactory.createResolver().resolve(_entitlementUid) : _entitlementUid;
    return SecurityUtil.userHasEntitlementInContext(entitlement, contextId);
  }
  
  /**
   * Determines if user is entitled to specified entitlement string in the specified context Id
   * @param target
   * @param contextId
   * @return boolean
   */
  public boolean isEntitledInContext(Id target, Id contextId)
  {
    // Resolver is built for the given target, letting tokens such as the report definition
    // entitlement come from that object rather than the current context.
    String entitlement = _resolve ? EntitlementResolverFactory.createResolver(target).resolve(_entitlementUid) : _entitlementUid;
    return SecurityUtil.userHasEntitlementInContext(entitlement, contextId);
  }
  
  /**
   * Determines if user is entitled to specified entitlement string
   * @return boolean
   */
  public boolean isEntitled()
  {
    String entitlement = _resolve ? EntitlementResolverFactory.createResolver().resolve(_entitlementUid) : _entitlementUid;
    return SecurityUtil.userHasEntitlement(entitlement);
  }
  
  /**
   * Check user entitlement and raise security exception if unauthorized
   */
  public void checkEntitlement()
  {
    String entitlement = _resolve ? EntitlementResolverFactory.createResolver().resolve(_entitlementUid) : _entitlementUid;
    SecurityUtil.checkEntitlement(entitlement);
  }
  
  /**
   * Check user entitlement and raise security exception if unauthorized in given context Id
   * @param contextId
   */
  public void checkEntitlementInContext(Id contextId) 
  {
    // Uses the target-free resolver even though a context id is supplied; the id only scopes the
    // check.
    String entitlement = _resolve ? EntitlementResolverFactory.createResolver().resolve(_entitlementUid) : _entitlementUid;
    SecurityUtil.checkEntitlementInContext(entitlement, contextId);
  }

  private String _entitlementUid;
  /**
   * The initializer is overwritten by every constructor, so each constant's value comes from its
   * declaration.
   */
  private boolean _resolve = true;
}
