package blackboard.persist.metadata.service;

/**
 * Thrown when no entity type is registered for a key, class or data type.
 */
public class EntityTypeNotFoundException extends RuntimeException
{
  public EntityTypeNotFoundException(String message)
  {
    super(message);
  }
}
