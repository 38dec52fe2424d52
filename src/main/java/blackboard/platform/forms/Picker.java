package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

public class Picker extends Field
{
  private final static String WIDTH = "12%";

  /**
   * Creates a new Picker.
   */
  public Picker()
  {
    super();
  }

  /**
   * Creates a new Picker.
   * @param attribute The attribute definition for this text field.
   */
  public Picker(RelationshipAttributeDefinition attribute)
  {
    // Enumerated relationship attributes are rejected.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The picker tag cannot accept an enumerated attribute.");
    }

    // Writable state is taken directly from the relationship attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);    
  }

  /**
   * Gets the width of the input box.
   * @return The width of the input box.
   */
  public String getWidth()
  {
    return WIDTH;
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Picker;
  }
};
