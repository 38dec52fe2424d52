package blackboard.util.export;

/**
 * The FileExporterException should be thrown by implementers of the FileExporter
 * interface when errors are encountered.  An error type will allow the caller
 * to respond appropriately to recoverable or user-facing error conditions.
 */
public class FileExporterException extends Exception
{
  /**
   * Types of exceptions that can be thrown.
   */
  public enum Type
  {
    /** The export location contains a file that would be overwritten by export. */
    DuplicateFile,
    /** Generic error type. */
    Unknown
  }
  
  /** Internal type field. */
  private Type _type;
  
  /**
   * @return The specific type of the exception.  Will always return
   *         a set value.  Defaults to <tt>Unknown</tt> if not set
   *         explicitly on creation.
   */
  public Type getType()
  {
    // Holds whatever type the constructor was given; a null passed to a typed constructor is
    // returned unchanged rather than replaced by Unknown.
    return _type;
  }
  
  /**
   * Create a new FileExporterException of type Unknown.
   */
  public FileExporterException()
  {
    // Every untyped constructor delegates to a typed one with Unknown, so callers that only check
    // for DuplicateFile treat these as generic failures.
    this(Type.Unknown);
  }
  
  /**
   * Create a new file exporter exception with the given type.
   * 
   * @param type The type of the exception.
   */
  public FileExporterException(Type type)
  {
    // No message or cause is set; getMessage and getCause return null for exceptions built this
    // way.
    super();
    _type = type;
  }

  /**
   * Create a new FileExporterException of type Unknown.
   * 
   * @param message The error message.
   * @param cause The causing exception.
   */
  public FileExporterException(String message, Throwable cause)
  {
    // Delegating keeps the type assignment in one place per argument shape.
    this(Type.Unknown, message, cause);
  }
  
  /**
   * Create a new FileExporterException with the given parameters.
   * 
   * @param type The type of the exception.
   *                
   * @param message The error message.
   * @param cause The causing exception.
   */
  public FileExporterException(Type type, String message, Throwable cause)
  {
    // The message and cause go to Exception so standard logging and stack traces show them.
    super(message, cause);
    _type = type;
  }

  /**
   * Create a new FileExporterException of type Unknown.
   * 
   * @param message The error message.
   */
  public FileExporterException(String message)
  {
    // Same as the message-only typed form, with Unknown as the type.
    this(Type.Unknown, message);
  }
  
  /**
   * Create a new FileExporterException with the given parameters.
   * 
   * @param type The type of the exception.
   * @param message The error message.
   */
  public FileExporterException(Type type, String message)
  {
    super(message);
    _type = type;
  }

  /**
   * Create a new FileExporterException of type Unknown.
   * 
   * @param cause The causing exception.
   */
  public FileExporterException(Throwable cause)
  {
    // The cause-only Exception constructor derives the message from the cause, so getMessage is
    // the cause's toString.
    this(Type.Unknown, cause);
  }
  
  /**
   * Create a new FileExporterException with the given parameters.
   * 
   * @param type The type of the exception.
   *                
   * @param cause The causing exception.
   */
  public FileExporterException(Type type, Throwable cause)
  {
    super(cause);
    _type = type;
  }  
}
