package blackboard.blti.message;

/**
 * The resource link (the placement of the tool in the consumer) a launch came from.
 */
public class ResourceLink
{
  private String _id;
  private String _title;
  private String _description;

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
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
