package blackboard.platform.workctx.util;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.util.resolver.ResolverComponent;

/**
 * A ResolverComponent that will transform a WorkContext id into an entitlement context value.
 *
 */
public abstract class WorkContextEntitlementResolver implements ResolverComponent
{

  /**
   * The single key under which this resolver is registered.
   */
  private static final String[] KEYS = new String[] { "workContextEntitlement" };
  private final Id _contextId;
  private boolean _workContextAware = false;

  /**
   * Constructor
   * 
   * @param workContextId
   *          id of work context
   */
  public WorkContextEntitlementResolver(final Id workContextId)
  {
    // A lone id is treated as a work context id, not a WorkContextAware id.
    this(workContextId, false);
  }
  
  /**
   * Constructor
   * 
   * @param contextId
   *          id
   * @param workContextAware
   *          true means the id is a workContextAware type (e.g., a bbResource),
   *          and false means it is a work context id. 
   */
  public WorkContextEntitlementResolver(final Id contextId, boolean workContextAware)
  {
    _contextId = contextId;
    _workContextAware = workContextAware;
  }

  @Override
  public String[] getKeys()
  {
    return KEYS;
  }

  @Override
  public String resolve(final String method, final String[] attributes)
  {
    // Only the "context" method is handled, case-insensitively. Any other method yields null.
    if ("context".equalsIgnoreCase(method))
    {
      WorkContextInfo info = null;
      // look for the this attribute := caliper.entitlement_work_context
      final Id id = (Id)ContextManagerFactory.getInstance().getContext().getAttribute(
          "caliper.entitlement_work_context");
      
      // The constructor id wins. The request attribute is used only when that id is invalid or
      // loads nothing, and it is always read as a work context id.
      if (Id.isValid(_contextId) || Id.isValid(id))
      {
        if (Id.isValid(_contextId))
          info = loadWorkContextInfo(_contextId, _workContextAware);

        if (Id.isValid(id) && info == null)
          info = loadWorkContextInfo(id, false);
      }
      // info is null when neither id is valid or both loads fail. Subclasses must accept null.
      return getEntitlementContext(info);
    }
    return null;
  }

  /**
   * Any load error is logged at debug and becomes null, so resolve falls back instead of throwing.
   */
  private WorkContextInfo loadWorkContextInfo(Id id, boolean ctxAware)
  {
    try
    {
      final WorkContextInfoDbLoader l = WorkContextInfoDbLoader.Default.getInstance();
      // A WorkContextAware id is looked up as the owner id; otherwise it is taken as the work
      // context id.
      return ctxAware ? l.loadByOwnerId(id) : l.loadById(id);
    }
    catch (Exception err)
    {
      LogServiceFactory.getInstance().logDebug(err.getMessage(), err);
      return null;
    }
  }

  /**
   * Subclass provides mapping of item to entitlement context.
   * 
   * @return entitlement context value
   */
  protected abstract String getEntitlementContext(WorkContextInfo info);
}
