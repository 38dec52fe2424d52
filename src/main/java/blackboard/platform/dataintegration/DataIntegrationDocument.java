package blackboard.platform.dataintegration;

/**
 * Simple class representing a document to be used in conjunction with data integrations
 */
public class DataIntegrationDocument
{
  /**
   * URL to the document
   */
  private String _url;

  /**
   * Title of the document
   */
  private String _title;

  /**
   * Description of the document
   */
  private String _description;

  /**
   * Constructor
   * 
   * @param url the url of the document
   * @param title the title of the document
   * @param description the description of the document
   */
  public DataIntegrationDocument(String url, String title, String description)
  {
    // Fields are set only here and the class has no setters, so an instance never changes after
    // construction.
    super();
    _url = url;
    _title = title;
    _description = description;
  }

  /**
   * @return the url
   */
  public String getUrl()
  {
    return _url;
  }

  /**
   * @return the title
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }

}
