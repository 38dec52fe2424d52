package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputInteger extends Field
{
  /**
   * Creates a new InputInteger.
   */
  public InputInteger()
  {
    super();
  }

  /**
   * Creates a new InputInteger.
   * @param attribute The attribute definition for this text field.
   */
  public InputInteger(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected; only free numeric entry is supported.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The number tag cannot accept an enumerated attribute.");
    }

    // External attributes become read-only.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Integer;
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
