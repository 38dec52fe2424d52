package blackboard.platform.security;

/**
 * Extension that may let through markup the XSS filter would otherwise remove.
 */
public interface XssFilterInterceptor
{
  /**
   * @return true if the given markup, which the filter finds unsafe, may stay
   */
  public boolean isUnsafeHtmlAllowed(String html);

  /**
   * @return the pattern of the applet archive URLs this interceptor allows
   */
  public String getArchiveUrlPattern();
}
