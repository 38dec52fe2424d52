package blackboard.data;

/**
 * A named link with a description, e.g. a favourite link of a course membership.
 */
public class BbLink
{
  private String _name;
  private String _url;
  private String _description;

  public BbLink()
  {
  }

  public BbLink(String name, String url, String description)
  {
    _name = name;
    _url = url;
    _description = description;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String url)
  {
    _url = url;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }
}
