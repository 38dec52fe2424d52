package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputFloat extends Field
{
  /**
   * Creates a new InputFloat.
   */
  public InputFloat()
  {
    super();
  }

  /**
   * Creates a new InputFloat.
   * @param attribute The attribute definition for this text field.
   */
  public InputFloat(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected before anything is stored on the field.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The float tag cannot accept an enumerated attribute.");
    }

    // Writable only when the attribute is not external.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Float;
  }

  /**
   * Gets the number of numeric characters that can be typed into the
   * text box.
   * @return The input size.
   */
  public int getSize()
  {
    return this.getCols();
  }

  /**
   * Sets the number of numeric characters that can be typed into the
   * text box.
   * @param size The input size.
   */
  public void setSize(int size)
  {
    this.setCols(size);
  }
};
