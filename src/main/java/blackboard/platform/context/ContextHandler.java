package blackboard.platform.context;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/*
 * A contract for extension point handlers whose implementation elements can handle resolution of keys
 */
public interface ContextHandler
{

  /**
   * Extension point id under which ContextHandler implementations are registered.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.contextHandler";

  /**
   * Key under which effective entitlements are stored.
   */
  public static final String EFFECTIVE_ENTITLEMENTS = "effective_entitlements";

  /**
   * An empty set of restricted entitlements, for handlers that restrict nothing.
   */
  public static final Entitlements EMPTY_RESTRICTED_ENTITLEMENTS = new EntitlementList();

  /**
   * Resolves a list of key/value pairs for each implemented extension point for context information
   *
   * @return a list of key/value data
   */
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager persistenceManager);

  /**
   * Generates the entitlements for each security context
   *
   * @param context
   * @return an Entitlements for the allowed specific context
   */
  public Entitlements getEffectiveEntitlements(Context context);

  /**
   * Generates the restricted entitlements for each security context
   *
   * @param context
   * @return an Entitlements for the restricted specific context
   */
  public Entitlements getRestrictedEntitlements(Context context);

  /**
   * Assembles a list of security contexts associated to the current context
   *
   * @param context
   * @return the list of security contexts for the current context
   */
  public List<SecurityContext> getSecurityContexts(Context context);
}
