package blackboard.platform.servlet;

import blackboard.platform.security.XssFilter;
import blackboard.platform.security.XssFilterFactory;

/**
 * How the XSS servlet filter treats request parameters: FilterAllHtml turns all markup into plain
 * text, FilterDangerousHtml removes only the markup the registered XSS filters find dangerous.
 */
public enum XssFilterMode
{
  FilterAllHtml
  {
    @Override
    public String filter(String value)
    {
      String result = value;
      for (XssFilter filter : XssFilterFactory.getFilters())
      {
        result = filter.toPlainText(result);
      }
      return result;
    }
  },
  FilterDangerousHtml
  {
    @Override
    public String filter(String value)
    {
      String result = value;
      for (XssFilter filter : XssFilterFactory.getFilters())
      {
        result = filter.sanitize(result);
      }
      return result;
    }
  };

  /**
   * @return the value filtered by the registered XSS filters in this mode
   */
  public abstract String filter(String value);
}
