package blackboard.platform.attributelist;

/**
 * Unchecked failure raised while loading, customizing or persisting an attribute list.
 */
public class AttributeListException extends RuntimeException
{
  private static final long serialVersionUID = -2871950439812257342L;

  public AttributeListException(String message)
  {
    super(message);
  }

  public AttributeListException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
