package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputBoolean extends Field
{
  /**
   * Creates a new InputBoolean.
   */
  public InputBoolean()
  {
    super();
  }

  /**
   * Creates a new InputBoolean.
   * @param attribute The attribute definition for this text field.
   */
  public InputBoolean(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected at construction, so a built InputBoolean always holds a
    // non-enumerated attribute.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The calendar tag cannot accept an enumerated attribute.");
    }

    // External attributes are made read-only; any other attribute is writable.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Boolean;
  }
};
