package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * Inherits the year delta from InputDate and only changes the reported field type.
 */
public class InputDateTime extends InputDate
{
  /**
   * Creates a new InputDateTime.
   */
  public InputDateTime()
  {
    super();
  }

  /**
   * Creates a new InputDateTime.
   * @param attribute The attribute definition for this text field.
   */
  public InputDateTime(PropertyAttributeDefinition attribute)
  {
    // This constructor does not call the attribute constructor of InputDate, so the check and
    // setup are repeated here.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The date/time tag cannot accept an enumerated attribute.");
    }

    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.DateTime;
  }
};
