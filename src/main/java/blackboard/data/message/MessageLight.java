package blackboard.data.message;

/**
 * The few fields of a Message that the what's-new cache keeps: ids, subject and folder name.
 */
public class MessageLight
{
  private String _id;
  private String _fileName;
  private String _subject;
  private String _folder;

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  public String getSubject()
  {
    return _subject;
  }

  public void setSubject(String subject)
  {
    _subject = subject;
  }

  public String getFolder()
  {
    return _folder;
  }

  public void setFolder(String folder)
  {
    _folder = folder;
  }
}
