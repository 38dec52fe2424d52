package blackboard.platform.rest.receipt;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.rest.documentation.SelfDocumenting;

/**
 * Pairs a receipt type with a message. The constructors guarantee neither is null.
 */
public class RestReceiptEntity extends BaseSelfDocumentingType {

  /**
   * Represents the possible values of "type" which are available to the JSON response.
   */
  public enum Type {

    ERROR("error"),
    SUCCESS("success"),
    WARNING("warning");

    private final String _value;

    /**
     * Constructs a {@code Type} with the given String literal
     * 
     * @param value the String literal
     */
    private Type(String value) {
      _value = value;
    }

    /**
     * Gets the {@link String} literal which represents this {@link Type}
     * 
     * @return the type as a String
     */
    public String getValue() {
      return _value;
    }

    /**
     * Gets the {@link Type} which represents the given {@link String} {@code value}
     * 
     * @param value the String literal to convert to a {@link Type}
     * @return the {@link Type} which maps to the given literal
     * @throws IllegalArgumentException if no {@link Type} maps to the given literal
     */
    public static Type fromValue(String value) {

      Type result = null;

      // Matching is exact and case-sensitive: "error" maps to ERROR, while "Error" or null throws.
      for (Type type : Type.values()) {
        if (type.getValue().equals(value)) {
          result = type;
          break;
        }
      }

      if (null == result) {
        String msg = String.format("Invalid Type value %s provided", value);
        throw new IllegalArgumentException(msg);
      }

      return result;
    }
  }

  // Type used when none is given
  private static final Type DEFAULT_TYPE = Type.ERROR;

  public RestReceiptEntity() {
    // The sample message is wrapped with the default type ERROR.
    this(new LocalizableMessage());
  }

  /**
   * Constructs a {@code RestReceiptEntity} with the given {@code message} and the default type
   * 
   * @param message the message, must not be null
   */
  public RestReceiptEntity(LocalizableMessage message) {
    this(DEFAULT_TYPE, message);
  }

  /**
   * Constructs a {@code RestReceiptEntity} with the given {@code LocalizableMessage}
   * 
   * @param type the type, must not be null
   * @param message the message, must not be null
   */
  public RestReceiptEntity(Type type,
                           LocalizableMessage message) {

    // Rejecting nulls here lets getType and getMessage skip null checks.
    if (null == type || null == message) {
      throw new IllegalArgumentException("Type or Message cannot be NULL");
    }

    _type = type;
    _message = message;
  }

  /**
   * Gets the type
   * 
   * @return the type
   */
  public String getType() {
    // This serializes as the lowercase literal, for example "error", not the constant name.
    return _type.getValue();
  }

  public void setType(String type) {}

  /**
   * Gets the message
   * 
   * @return the message
   */
  public LocalizableMessage getMessage() {
    return _message;
  }

  public void setMessage(LocalizableMessage message) {}

  @Override
  public SelfDocumenting getSampleObject(String sampleType, Integer intention) {
    SelfDocumenting retval;

    // Only "full" yields a sample. "min" and other types return null.
    if ("min".equals(sampleType)) {
      retval = null;
    } else if ("full".equals(sampleType)) {
      retval = new RestReceiptEntity();
    } else {
      retval = null;
    }

    return retval;
  }

  private Type _type = DEFAULT_TYPE;
  private LocalizableMessage _message;

}
