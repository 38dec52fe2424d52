package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputLong extends Field
{
  /**
   * Creates a new InputLong.
   */
  public InputLong()
  {
    super();
  }

  /**
   * Creates a new InputLong.
   * @param attribute The attribute definition for this text field.
   */
  public InputLong(PropertyAttributeDefinition attribute)
  {
    // An enumerated attribute cannot back a long input and fails construction.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The long tag cannot accept an enumerated attribute.");
    }

    // Writable only for non-external attributes.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Long;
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
