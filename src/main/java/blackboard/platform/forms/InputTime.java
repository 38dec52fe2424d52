package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputTime extends Field
{
  /**
   * Creates a new InputTime.
   */
  public InputTime()
  {
    super();
  }

  /**
   * Creates a new InputTime.
   * @param attribute The attribute definition for this text field.
   */
  public InputTime(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected at construction.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The time tag cannot accept an enumerated attribute.");
    }
    // External attributes are made read-only.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Time;
  }
};
