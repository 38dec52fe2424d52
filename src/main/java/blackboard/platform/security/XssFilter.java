package blackboard.platform.security;

/**
 * Clients implement this extension point to handle specific XSS
 * scenarios.
 */
public interface XssFilter
{
  /**
   * 
   * @param xss
   *          Content containing JavaScript and / or HTML tags to be sanitized.
   * @return Same as input, but with unsafe JavaScript and / or HTML tags
   *         removed.
   */
  String sanitize(String xss);

  /**
   * 
   * @param xss
   *          Content containing JavaScript and / or HTML tags to be escaped.
   * @return All HTML tags as entities (&gt and &lt;) and JavaScript and other
   *         unsafe characters encoded (&#93;&amp;&#35;123;)
   */
  String toPlainText(String xss);

  /**
   * Reads the filter's configuration again.
   */
  void reloadConfiguration();
}
