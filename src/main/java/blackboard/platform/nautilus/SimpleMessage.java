package blackboard.platform.nautilus;

import blackboard.util.StringUtil;

/**
 * Class that contains a subject and body for an individual message body to sent as notifcation
 * out to users. This information will oftentimes be sent in as a HashMap to the implementation providing its notifcation
 * strings; however, this is just placed into a generic type in order to allow easy passing of the information between
 * Nautilus and its implementors.
 */
public class SimpleMessage
{
  private String _subject;
  private String _body;
  
  /**
   * Basic constructor for this.
   * 
   * @param subject
   * @param body
   */
  public SimpleMessage(String subject, String body)
  {
    //Null data-checks
    if(StringUtil.notEmpty(subject) && StringUtil.notEmpty(body))
    {
      _subject = subject;
      _body = body;
    }
    else
    {
      throw new IllegalArgumentException("Invalid parameters passed to contructor of SimpleMessage.");
    }
  }
  public String getSubject()
  {
    return _subject;
  }
  public String getBody()
  {
    return _body;
  }
}
