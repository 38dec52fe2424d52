/*
 * Forwards every Context operation, including those inherited from the content, group, user,
 * course, system, request, entitlement and navigation contexts, to one Context supplied at
 * construction. Each method reads its target through getDelegate() and returns the delegate's
 * result unchanged, so a subclass can change selected behaviour by overriding single methods and
 * let the rest pass through. The wrapper keeps no state beyond the delegate reference. Attributes,
 * overrides and session data all live in the delegate and are shared with any other code holding
 * it.
 */
package blackboard.platform.context.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.AuditContainer;
import blackboard.platform.context.Context;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.session.BbSession;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Simple delegation pattern for Context implementations
 *
 */
public class ContextWrapper implements Context
{
  /**
   * Final, so the wrapped context is fixed for the wrapper's lifetime. It is never null-checked,
   * so a null delegate only surfaces as a NullPointerException on the first forwarded call.
   */
  private final Context _delegate;

  /**
   * Construct a new context
   *
   * @param delegate - Delegate to set
   */
  public ContextWrapper(Context delegate)
  {
    // Stores the reference as given, so later changes to the delegate's state show through this
    // wrapper at once.
    _delegate = delegate;
  }

  /**
   * @return the delegate
   */
  protected Context getDelegate()
  {
    // Every forwarding method goes through this accessor instead of reading the field, so a
    // subclass that overrides it redirects all calls at once.
    return _delegate;
  }

  /**
   * @see blackboard.platform.context.Context#getAttribute(java.lang.String)
   */
  @Override
  public Object getAttribute(String key)
  {
    // Context attributes are held by the delegate, keyed by string; this wrapper adds no lookup or
    // default of its own.
    return getDelegate().getAttribute(key);
  }

  /**
   * @see blackboard.platform.context.Context#getAttributes()
   */
  @Override
  public Map<String, Object> getAttributes()
  {
    // Returns whatever map the delegate builds. Whether changing that map affects the delegate
    // depends on the delegate, not on this wrapper.
    return getDelegate().getAttributes();
  }

  /**
   * @see blackboard.platform.context.Context#getBrowserLocale()
   */
  @Override
  public String getBrowserLocale()
  {
    return getDelegate().getBrowserLocale();
  }

  /**
   * @see blackboard.platform.context.Context#getContent()
   */
  @Override
  public Content getContent()
  {
    return getDelegate().getContent();
  }

  /**
   * @see blackboard.platform.context.Context#getAvailableContent()
   */
  @Override
  public Content getAvailableContent()
  {
    return getDelegate().getAvailableContent();
  }

  /**
   * @see blackboard.platform.context.Context#getContentId()
   */
  @Override
  public Id getContentId()
  {
    return getDelegate().getContentId();
  }

  /**
   * @see blackboard.platform.context.Context#getContextOverride()
   */
  @Override
  public OverrideType getContextOverride()
  {
    // The override is stored by the delegate, so a value set through setContextOverride here is
    // read back the same way by code that holds the delegate directly.
    return getDelegate().getContextOverride();
  }

  /**
   * @see blackboard.platform.context.Context#getCourse()
   */
  @Override
  public Course getCourse()
  {
    return getDelegate().getCourse();
  }

  /**
   * @see blackboard.platform.context.Context#getCourseId()
   */
  @Override
  public Id getCourseId()
  {
    return getDelegate().getCourseId();
  }

  /**
   * @see blackboard.platform.context.Context#getCourseMembership()
   */
  @Override
  public CourseMembership getCourseMembership()
  {
    return getDelegate().getCourseMembership();
  }

  /**
   * @see blackboard.platform.context.Context#getEntitlements()
   */
  @Override
  public Entitlements getEntitlements()
  {
    // Comes from Entitled rather than Context itself and is answered by the delegate like the
    // rest.
    return getDelegate().getEntitlements();
  }

  /**
   * @see blackboard.platform.context.Context#getGroup()
   */
  @Override
  public Group getGroup()
  {
    return getDelegate().getGroup();
  }

  /**
   * @see blackboard.platform.context.Context#getGroupId()
   */
  @Override
  public Id getGroupId()
  {
    return getDelegate().getGroupId();
  }

  /**
   * @see blackboard.platform.context.Context#getGroupMembership()
   */
  @Override
  public GroupMembership getGroupMembership()
  {
    return getDelegate().getGroupMembership();
  }

  /**
   * @see blackboard.platform.context.Context#getGuestSessionLocale()
   */
  @Override
  public String getGuestSessionLocale()
  {
    return getDelegate().getGuestSessionLocale();
  }

  /**
   * @see blackboard.platform.context.Context#getRequestParameter(java.lang.String)
   */
  @Override
  public String getRequestParameter(String key)
  {
    return getDelegate().getRequestParameter(key);
  }

  /**
   * @see blackboard.platform.context.Context#getRequestAttribute(java.lang.String)
   */
  @Override
  public Object getRequestAttribute(String key)
  {
    // Request attributes are separate from the context attributes of getAttribute; the delegate
    // answers both.
    return getDelegate().getRequestAttribute(key);
  }

  /**
   * @see blackboard.platform.context.Context#getHostName()
   */
  @Override
  public String getHostName()
  {
    return getDelegate().getHostName();
  }

  /**
   * @see blackboard.platform.context.Context#getRequestUrl()
   */
  @Override
  public String getRequestUrl()
  {
    return getDelegate().getRequestUrl();
  }
  
  /**
   * @see blackboard.platform.context.Context#getRequest()
   */
  @Override
  public HttpServletRequest getRequest()
  {
    // Hands back whatever servlet request object the delegate returns, without wrapping it.
    return getDelegate().getRequest();
  }

  /**
   *
   * @see blackboard.platform.context.Context#getHttpSession()
   */
  @Override
  public HttpSession getHttpSession()
  {
    return getDelegate().getHttpSession();
  }

  /**
   * @see blackboard.platform.context.Context#getIPAddress()
   */
  @Override
  public String getIPAddress()
  {
    return getDelegate().getIPAddress();
  }

  /**
   * @see blackboard.platform.context.Context#getSecurityContexts()
   */
  @Override
  public List<SecurityContext> getSecurityContexts()
  {
    return getDelegate().getSecurityContexts();
  }

  /**
   * @see blackboard.platform.context.Context#getSession()
   */
  @Override
  public BbSession getSession()
  {
    return getDelegate().getSession();
  }

  /**
   * @see blackboard.platform.context.Context#getUser()
   */
  @Override
  public User getUser()
  {
    return getDelegate().getUser();
  }

  /**
   * @see blackboard.platform.context.Context#getUserId()
   */
  @Override
  public Id getUserId()
  {
    return getDelegate().getUserId();
  }

  /**
   * @see blackboard.platform.context.Context#getVirtualHost()
   */
  @Override
  public VirtualHost getVirtualHost() throws VirtualSystemException, PersistenceException
  {
    // Checked VirtualSystemException and PersistenceException from the delegate pass straight
    // through; nothing is caught or translated here.
    return getDelegate().getVirtualHost();
  }

  /**
   * @see blackboard.platform.context.Context#getVirtualInstallation()
   */
  @Override
  public VirtualInstallation getVirtualInstallation() throws VirtualSystemException, PersistenceException
  {
    return getDelegate().getVirtualInstallation();
  }

  /**
   * @see blackboard.platform.context.Context#hasContentContext()
   */
  @Override
  public boolean hasContentContext()
  {
    // Each has*Context test is answered by the delegate, so the wrapper reports exactly the
    // contexts the delegate holds.
    return getDelegate().hasContentContext();
  }

  /**
   * @see blackboard.platform.context.Context#hasCourseContext()
   */
  @Override
  public boolean hasCourseContext()
  {
    return getDelegate().hasCourseContext();
  }

  /**
   * @see blackboard.platform.context.Context#hasGroupContext()
   */
  @Override
  public boolean hasGroupContext()
  {
    return getDelegate().hasGroupContext();
  }

  /**
   * @see blackboard.platform.context.Context#hasRequestContext()
   */
  @Override
  public boolean hasRequestContext()
  {
    return getDelegate().hasRequestContext();
  }

  /**
   * @see blackboard.platform.context.Context#hasSystemContext()
   */
  @Override
  public boolean hasSystemContext()
  {
    return getDelegate().hasSystemContext();
  }

  /**
   * @see blackboard.platform.context.Context#hasUserContext()
   */
  @Override
  public boolean hasUserContext()
  {
    return getDelegate().hasUserContext();
  }

  /**
   * @see blackboard.platform.context.Context#removeAttribute(java.lang.String)
   */
  @Override
  public Object removeAttribute(String key)
  {
    // Returns the value the delegate reports as removed, which the Context contract describes as
    // the old value for the key.
    return getDelegate().removeAttribute(key);
  }

  /**
   * @see blackboard.platform.context.Context#setAttribute(java.lang.String,
   *      java.lang.Object)
   */
  @Override
  public void setAttribute(String key, Object value)
  {
    // The write lands in the delegate, so it is visible through every other wrapper of the same
    // delegate.
    getDelegate().setAttribute(key, value);
  }

  /**
   * @see blackboard.platform.context.Context#setContextOverride(blackboard.platform.context.Context.OverrideType)
   */
  @Override
  public void setContextOverride(OverrideType override)
  {
    getDelegate().setContextOverride(override);
  }

  /**
   * @see blackboard.platform.context.NavigationContext#getNavigationBridgeList()
   */
  @Override
  public List<NavigationItem> getNavigationBridgeList()
  {
    // Declared by NavigationContext rather than Context, and forwarded the same way.
    return getDelegate().getNavigationBridgeList();
  }

  /**
   * @see blackboard.platform.context.Context#getLocale()
   */
  @Override
  public String getLocale()
  {
    return getDelegate().getLocale();
  }

  /**
   * @see blackboard.platform.context.Context#getWorkContext()
   */
  @Override
  public WorkContextInfo getWorkContext()
  {
    return getDelegate().getWorkContext();
  }

  /**
   * @see blackboard.platform.context.Context#getTabId()
   */
  @Override
  public Id getTabId()
  {
    return getDelegate().getTabId();
  }

  /**
   * @see blackboard.platform.context.Context#getTabTabGroupId()
   */
  @Override
  public Id getTabTabGroupId()
  {
    return getDelegate().getTabTabGroupId();
  }
  
  /**
   *
   * @see blackboard.platform.context.Context#getAuditContainer()
   */
  @Override
  public AuditContainer getAuditContainer()
  {
    // Declared by RequestContext, so the audit container returned is the delegate's own.
    return getDelegate().getAuditContainer();
  }
}
