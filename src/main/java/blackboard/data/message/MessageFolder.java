package blackboard.data.message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a MessageBox: a sub-directory of the box directory holding the messages' header and
 * body files. The message list is read from the directory on first use.
 */
public class MessageFolder
{
  private MessageBox _box;
  private String _name;
  private File _directory;
  private List<Message> _messages;

  MessageFolder(MessageBox box, String name) throws IOException
  {
    _box = box;
    _name = name;
    _directory = new File(box.getDirectory(), name);
    if (!_directory.mkdirs() && !_directory.isDirectory())
    {
      throw new IOException("Problem creating directory for : " + _directory.getAbsolutePath());
    }
  }

  public String getName()
  {
    return _name;
  }

  public MessageBox getMessageBox()
  {
    return _box;
  }

  public File getDirectory()
  {
    return _directory;
  }

  public List<Message> getMessageList()
  {
    if (_messages == null)
    {
      _messages = new ArrayList<Message>(Message.loadMessages(this).values());
    }
    return _messages;
  }

  public int getUnreadMessageCount()
  {
    int count = 0;
    for (Message message : getMessageList())
    {
      if (!message.getHasBeenRead())
      {
        count++;
      }
    }
    return count;
  }

  /**
   * The unread messages with only the fields the cached what's-new list keeps.
   */
  public List<MessageLight> getUnreadMessageListLight()
  {
    List<MessageLight> result = new ArrayList<MessageLight>();
    for (Message message : getMessageList())
    {
      if (!message.getHasBeenRead())
      {
        MessageLight light = new MessageLight();
        light.setId(message.getId().toExternalString());
        light.setFileName(message.getMessageId());
        light.setSubject(message.getSubject());
        light.setFolder(_name);
        result.add(light);
      }
    }
    return result;
  }
}
