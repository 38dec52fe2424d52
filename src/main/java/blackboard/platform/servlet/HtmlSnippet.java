package blackboard.platform.servlet;

/**
 * HTML snippet to be included on a page, either at the top or at the bottom.
 */
public class HtmlSnippet
{
  private final String _content;
  private final boolean _top;

  public HtmlSnippet(String content, boolean top)
  {
    _content = content;
    _top = top;
  }

  public String getContent()
  {
    return _content;
  }

  public boolean getTop()
  {
    return _top;
  }

  /**
   * Always the opposite of getTop, so a snippet sits in exactly one place.
   */
  public boolean getBottom()
  {
    return !_top;
  }
}
