package blackboard.platform.user;

/**
 * A place listed for a user: its title and the address it links to.
 */
public class MyPlace
{
  private String _title;
  private String _href;

  public MyPlace(String title, String href)
  {
    _title = title;
    _href = href;
  }

  public String getTitle()
  {
    return _title;
  }

  public String getHref()
  {
    return _href;
  }
}
