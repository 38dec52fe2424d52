/*
 * Carries the identifying values of the consumer instance that sent a launch, each a string held
 * as given by its setter, null until set, and returned unchanged by its getter.
 */
package blackboard.blti.message;

/**
 * The tool consumer instance that sent a launch.
 */
public class ToolConsumerInfo
{
  /**
   * No check here that the guid is present or unique.
   */
  private String _guid;
  private String _name;
  private String _description;
  private String _url;
  private String _email;

  public String getGuid()
  {
    return _guid;
  }

  public void setGuid(String guid)
  {
    _guid = guid;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String url)
  {
    _url = url;
  }

  public String getEmail()
  {
    return _email;
  }

  public void setEmail(String email)
  {
    _email = email;
  }
}
