package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputHidden extends Field
{
  /**
   * Creates a new InputHidden.
   */
  public InputHidden()
  {
    super();
  }

  /**
   * Creates a new InputHidden.
   * @param definition The attribute definition for this text field.
   */
  public InputHidden(PropertyAttributeDefinition definition)
  {
    super();
    setAttribute(definition);
  }

  /**
   * Gets the Number of characters that can be typed into the text box.
   * @return The input size.
   */
  public int getSize()
  {
    return this.getRows();
  }

  /**
   * Gets the maximum number of characters that can be typed into the
   * text box.
   * @return The input size.
   */
  public int getMaxLength()
  {
    // No length limit is applied to a hidden value.
    return Integer.MAX_VALUE;
  }

  /**
   * Sets the number of characters that can be typed into the text box.
   * @param size The input size.
   */
  public void setSize(int size)
  {
    this.setRows(size);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.InputHidden;
  }
};
