package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

public class MultiTypedPicker extends Field
{
  private final static String WIDTH = "12%";

  /**
   * Creates a new MultiTypedPicker.
   */
  public MultiTypedPicker()
  {
    super();
  }

  /**
   * Creates a new MultiTypedPicker.
   * @param attribute The attribute definition for this text field.
   */
  public MultiTypedPicker(RelationshipAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected for a picker.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The picker tag cannot accept an enumerated attribute.");
    }

    // Writable state follows the relationship attribute itself rather than an external flag.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);    
  }

  /**
   * Gets the width of the input box.
   * @return The width of the input box.
   */
  public String getWidth()
  {
    // Fixed width of the input box, the same for every instance.
    return WIDTH;
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.MultiTypedPicker;
  }
};
