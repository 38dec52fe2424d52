package blackboard.platform.context;

import blackboard.platform.api.PublicAPI;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.session.BbSession;

import java.util.List;
import java.util.Map;

/**
 * This interface defines a container for all of the per request objects in the system.
 */
@PublicAPI
public interface Context extends ContentContext, GroupContext, UserContext, CourseContext, SystemContext, RequestContext, Entitled, NavigationContext
{
  /**
   * Marks which kind of page has taken over the context, as read back by getContextOverride.
   */
  public static enum OverrideType
  {
    ADMIN_PANEL, GLOBAL_NAV_AREA
  }

  /**
   * Name under which the context is passed as a parameter or attribute.
   */
  public static final String PARAM_NAME = "bbContext";

  /**
   * Each has* method reports whether the matching sub-context can be used before its getters are
   * called.
   */
  boolean hasContentContext();

  boolean hasUserContext();

  boolean hasCourseContext();

  boolean hasGroupContext();

  boolean hasSystemContext();

  boolean hasRequestContext();

  /**
   * Sets an attribute stored in the context.
   *
   * @param key   the attribute key
   * @param value the attribute value
   */
  public void setAttribute(String key, Object value);

  /**
   * Returns the attribute stored in the context with the corresponding key
   *
   * @param key the attribute key
   * @return the value associated with the key
   */
  public Object getAttribute(String key);

  /**
   * Builds the map of attributes stored in the context
   *
   * @return Map of attributes stored in the context
   */
  public Map<String, Object> getAttributes();

  /**
   * Removes the attribute stored in the context with the corresponding key
   *
   * @param key the attribute key
   * @return old the value associated with the key
   */
  public Object removeAttribute(String key);

  /**
   * Returns the session stored in the context
   *
   * @return bbSession
   */
  public BbSession getSession();


  /**
   * @param override new override
   */
  public void setContextOverride(OverrideType override);

  /**
   * @return current override
   */
  public OverrideType getContextOverride();

  /**
   * A context may carry several security contexts, so this returns a list rather than a single
   * value.
   */
  public List<SecurityContext> getSecurityContexts();
}
