package blackboard.persist.metadata.service;

/**
 * Thrown when an attribute definition to be created is not valid, e.g. its name breaks the naming
 * rules or is taken.
 */
public class InvalidAttributeDefinitionException extends RuntimeException
{
  public InvalidAttributeDefinitionException(String message)
  {
    super(message);
  }
}
