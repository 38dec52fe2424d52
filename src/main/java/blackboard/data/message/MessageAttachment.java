package blackboard.data.message;

import blackboard.util.FileUtil;
import blackboard.util.UuidFactory;

import java.io.File;

/**
 * The file attached to a Message: stored in the message's folder directory under the attachment
 * id, its original file name kept in the message header.
 */
public class MessageAttachment
{
  private String _id;
  private String _attachmentFileName;
  private File _file;

  private MessageAttachment(String id, String attachmentFileName, File file)
  {
    _id = id;
    _attachmentFileName = attachmentFileName;
    _file = file;
  }

  static MessageAttachment loadAttachment(Message message)
  {
    File file = new File(message.getFolder().getDirectory(), message.getAttachmentId());
    return new MessageAttachment(message.getAttachmentId(), message.getAttachmentName(), file);
  }

  public String getId()
  {
    return _id;
  }

  public String getAttachmentFileName()
  {
    return _attachmentFileName;
  }

  /**
   * Copies the file under a new id into the target message's folder and attaches the copy there.
   */
  void copyTo(Message target) throws MessagePersistingException
  {
    try
    {
      String id = UuidFactory.createUuid();
      File file = new File(target.getFolder().getDirectory(), id);
      FileUtil.copyFile(_file, file);
      target.setAttachment(new MessageAttachment(id, _attachmentFileName, file));
    }
    catch (Exception e)
    {
      throw new MessagePersistingException("Could not copy message attachment.", e);
    }
  }

  void delete() throws Exception
  {
    FileUtil.recycle(_file);
  }
}
