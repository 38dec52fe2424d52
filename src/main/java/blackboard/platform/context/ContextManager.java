package blackboard.platform.context;

import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import javax.servlet.http.HttpServletRequest;

/**
 * The ContextManager provides a centralized mechanism to manage
 * all platform related contexts.  The ContextManager
 * can be accessed globally from any plug-in code.
 * <p>
 * The ContextManager manages all relative sections of data that are
 * gready needed access accross multiple plug-ins.  It is likely that
 * some platform classes are available.  These can be specificed depending
 * on the content of request (target)
 * <br><br>
 * Manges the state of the application including the user attaches to a request,
 * the course the user is working within, the content item the user is working within
 * any groups involed, and the underlying functions of the system. <br>
 * ContextUrlHandler provides a central mechanism to retrieve variable within a URL
 * for a given context.
 *
 * @see blackboard.platform.context.Context
 * @see blackboard.platform.context.ContextUrlHandler
 */
public interface ContextManager extends CorePlatformService, SingletonService
{
  /**
   * Indicates if the context has been set
   *
   * @return true is a context is set
   */
  public boolean isContextSet();

  /**
   * Return the current contexts
   *
   * @return the current Context
   * @throws UnsetContextException in context is not set
   */
  public Context getContext()
      throws UnsetContextException;

  /**
   * Set a context from a HttpServletRequest
   *
   * @param request reference to the servlet request
   * @return the new Context
   */
  public Context setContext(HttpServletRequest request);

  /**
   * Set a context from a VirtualHost
   *
   * @param virtualHost reference to the virtual host to be used in the context
   * @return the new Context
   */
  public Context setContext(VirtualHost virtualHost);

  /**
   * Set a context from an VirtualInstallation
   *
   * @param virtualInstallation the installation that the context applies to
   * @return the new Context
   */
  public Context setContext(VirtualInstallation virtualInstallation);


  /**
   * Set a context from an Id
   * @param userId
   * @param courseId
   * @param contentId
   * @param groupId
   * @param systemId
   * @return context
   */
  public Context setContext(Id userId, Id courseId, Id contentId, Id groupId, Id systemId);

  /**
   * Reads the request again into the current context, e.g. after its session got a user.
   */
  public void refreshContext(HttpServletRequest request);

  /**
   * Release the current context.  All resources for the contexts and associated
   * data fields will be destroyed.  If called when a context is not set no error
   * will be reported
   */
  public void releaseContext();

  /**
   * Purges the current context and all classes validated for that context.  This
   * method is provided to manage the context
   */
  public void purgeContext();

}
