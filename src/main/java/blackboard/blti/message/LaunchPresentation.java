/*
 * Carries the presentation values of a launch as plain strings, each held as given through its own
 * setter and getter and null until set.
 */
package blackboard.blti.message;

/**
 * How the consumer presents the launched tool.
 */
public class LaunchPresentation
{
  private String _locale;
  private String _documentTarget;
  /**
   * Width and height are kept as text, not parsed as numbers, so a caller needing a size must
   * convert them itself.
   */
  private String _width;
  private String _height;
  private String _returnUrl;

  public String getLocale()
  {
    return _locale;
  }

  public void setLocale(String locale)
  {
    _locale = locale;
  }

  public String getDocumentTarget()
  {
    return _documentTarget;
  }

  public void setDocumentTarget(String documentTarget)
  {
    _documentTarget = documentTarget;
  }

  public String getWidth()
  {
    return _width;
  }

  public void setWidth(String width)
  {
    _width = width;
  }

  public String getHeight()
  {
    return _height;
  }

  public void setHeight(String height)
  {
    _height = height;
  }

  public String getReturnUrl()
  {
    return _returnUrl;
  }

  public void setReturnUrl(String returnUrl)
  {
    _returnUrl = returnUrl;
  }
}
