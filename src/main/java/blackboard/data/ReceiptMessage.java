package blackboard.data;

import blackboard.platform.intl.BundleManagerFactory;

import java.io.Serializable;

/**
 * When referencing an InlineReceipt, do not use this class directly, but instead use {@link ReceiptOptions}.  This
 * is designed to be an accurate, simple object to track the intended result of a task.
 */
public class ReceiptMessage implements Serializable
{
  /**
   * Enumerable for message type.
   */
  public static enum messageTypeEnum {
    SUCCESS, FAILURE, WARNING, OTHER;

    /**
     * @return The value of the enum in a localized form.
     */
    public String getLabel() {
      // The label is looked up under the key inlinereceipt.message_type.<NAME>.label in the "tags"
      // bundle. Each constant needs an entry there.
      return BundleManagerFactory.getInstance().getBundle("tags").
          getString("inlinereceipt.message_type." + name() + ".label");
    }
  };

  private static final long serialVersionUID = 1L;

  private String _message;
  private messageTypeEnum _type;
  private Exception _exception;

  /**
   * Default constructor.
   */
  public ReceiptMessage() {
    // Set with the intended default values.
    _message = null;
    // A plain message defaults to SUCCESS, which is why ReceiptOptions(String) counts it as a
    // success.
    _type = messageTypeEnum.SUCCESS;
    _exception = null;
  }

  /**
   * Constructor.  Specify the message.
   * 
   * @param msg
   *          The message
   */
  public ReceiptMessage(String msg) {
    this();
    _message = msg;
  }

  /**
   * Constructor.  Specify the message and the exception.  The type will be automatically set to be an error.
   * 
   * @param msg
   *          The message
   * @param e
   *          The exception
   */
  public ReceiptMessage(String msg, Exception e) {
    // Unlike the other constructors, this one sets FAILURE even when e is null.
    _message = msg;
    _type = messageTypeEnum.FAILURE;
    _exception = e;
  }

  /**
   * Constructor.  Specify the message and type.
   * 
   * @param msg
   *          The message
   * @param type
   *          The type
   */
  public ReceiptMessage(String msg, messageTypeEnum type) {
    // This constructor leaves the exception null. A null type here makes isSuccess, isError and
    // toString throw NullPointerException.
    _message = msg;
    _type = type;
  }

  /**
   * Constructor.  Specify the message, type and exception.
   * 
   * @param msg
   *          The message
   * @param type
   *          The type
   * @param e
   *          The exception
   */
  public ReceiptMessage(String msg, messageTypeEnum type, Exception e) {
    _message = msg;
    _type = type;
    _exception = e;
  }

  /**
   * @return The exception
   */
  public Exception getException()
  {
    return _exception;
  }

  /**
   * @param exception
   *          The exception
   */
  public void setException(Exception exception)
  {
    _exception = exception;
  }

  /**
   * @return The message
   */
  public String getMessage()
  {
    return _message;
  }

  /**
   * @param message
   *          The message
   */
  public void setMessage(String message)
  {
    _message = message;
  }

  /**
   * @return The message type
   */
  public messageTypeEnum getType()
  {
    return _type;
  }

  /**
   * @return Whether or not this message is a success
   */
  public boolean isSuccess() {
    // This calls equals on the stored type, so the type must not be null.
    return getType().equals(messageTypeEnum.SUCCESS);
  }

  /**
   * @return Whether or not this message is an error
   */
  public boolean isError() {
    return getType().equals(messageTypeEnum.FAILURE);
  }

  /**
   * @param type
   *          The type
   */
  public void setType(messageTypeEnum type)
  {
    _type = type;
  }

  @Override
  public String toString() {
    return getType().toString() + ": " + getMessage();
  }
}
