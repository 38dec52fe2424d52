package blackboard.data;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Container class collecting {@link ReceiptMessage} objects and counting successes and errors.
 */
public class ReceiptOptions implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The counters below are tracked apart from this list, so they stay correct only when messages
   * are added through the add methods.
   */
  private ArrayList<ReceiptMessage> _messages;
  private int _errorCount = 0;
  private int _successCount = 0;

  /**
   * Constructor.
   */
  public ReceiptOptions()
  {
    _messages = new ArrayList<ReceiptMessage>();
  }

  /**
   * Constructor. A success message will be added
   * 
   * @param msg
   *          The success message.
   */
  public ReceiptOptions(String msg)
  {
    this();
    addSuccessMessage(msg);
  }

  /**
   * Constructor.  Will Add the error message.
   * 
   * @param msg
   *          The error message
   * @param e
   *          The error object
   */
  public ReceiptOptions(String msg, Exception e)
  {
    this();
    addErrorMessage(msg, e);
  }

  /**
   * Constructor. The error message will be the value of 'errorpage.title'
   * 
   * @param e
   *          The error object
   */
  public ReceiptOptions(Exception e)
  {
    this();
    BbResourceBundle tagsBundle = BundleManagerFactory.getInstance().getBundle("tags");
    String msg = tagsBundle.getString("errorpage.title");
    // The message is added as an error, so _errorCount is incremented, and hasError() returns
    // true for an instance built this way.
    addErrorMessage(msg, e);
  }

  /**
   * Add an success message.
   * 
   * @param msg
   *          Success message.
   */
  public void addSuccessMessage(String msg)
  {
    _successCount++;
    _messages.add(new ReceiptMessage(msg));
  }

  /**
   * Add an error message. The message type will be messageTypeEnum.FAILURE
   * 
   * @param msg
   *          Error message.
   * @param e
   *          The error object
   */
  public void addErrorMessage(String msg, Exception e)
  {
    _errorCount++;
    _messages.add(new ReceiptMessage(msg, e));
  }

  /**
   * Add any message, will delegate out to the corresponding message type member variables.
   * 
   * @param msg
   *          Error message.
   * @param type
   *          ReceiptMessage.messageTypeEnum to specify the type of error message.
   * @param e
   *          The error object
   */
  public void addMessage(String msg, ReceiptMessage.messageTypeEnum type, Exception e)
  {
    // WARNING and OTHER messages are stored in the list but change neither counter.
    if (type.equals(ReceiptMessage.messageTypeEnum.FAILURE))
      _errorCount++;
    else if (type.equals(ReceiptMessage.messageTypeEnum.SUCCESS))
      _successCount++;
    _messages.add(new ReceiptMessage(msg, type, e));
  }

  /**
   * Add a receipt message
   * 
   * @param rm
   */
  public void addMessage(ReceiptMessage rm)
  {
    if (rm.getType().equals(ReceiptMessage.messageTypeEnum.FAILURE))
      _errorCount++;
    else if (rm.getType().equals(ReceiptMessage.messageTypeEnum.SUCCESS))
      _successCount++;
    _messages.add(rm);
  }

  /**
   * Added messages are counted by type, as with addMessage, so hasError and the counts include
   * failures and successes that arrive through this method.
   */
  public void addMessages(Collection<ReceiptMessage> messages)
  {
    for (ReceiptMessage rm : messages)
      addMessage(rm);
  }

  /**
   * Retrieve the current messages which have been added.
   * 
   * @return ArrayList The current messages. Consists of ReceiptMessage objects
   */
  public ArrayList<ReceiptMessage> getMessages()
  {
    // This returns the live list. Adding to it from outside bypasses the counters.
    return _messages;
  }

  /**
   * Validate the state of the receipt options object, to see if it contains any error messages.
   * 
   * @return true in the case that there have been errors added.
   */
  public boolean hasError()
  {
    return _errorCount != 0;
  }

  public int getErrorCount()
  {
    return _errorCount;
  }

  /**
   * Direct setters can put the counters out of step with the message list.
   */
  public void setErrorCount(int errorCount)
  {
    _errorCount = errorCount;
  }

  public int getSuccessCount()
  {
    return _successCount;
  }

  public void setSuccessCount(int successCount)
  {
    _successCount = successCount;
  }
}
