package blackboard.platform.forms;

import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

public class RadioGroup extends Field
{
  /**
   * Creates a new RadioGroup.
   */
  public RadioGroup()
  {
    super();
  }

  /**
   * Creates a new RadioGroup.
   * @param attribute The attribute definition for this text field.
   */
  public RadioGroup(PropertyAttributeDefinition attribute)
  {
    // Only enumerated attributes are accepted, since the radio buttons are built from the
    // enumerated values.
    if(!attribute.isEnumerated())
    {
      throw new RuntimeException("The select tag can only accept an enumerated attribute.");
    }

    // Writable only when the attribute is not external.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the number of rows to display.
   * @return The display size.
   */
  public int getSize()
  {
    // Size is kept in rows.
    return this.getRows();
  }

  /**
   * Sets the number of rows to display.
   * @param size The display size.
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
    return FieldType.RadioGroup;
  }

  /**
   * Gets a set of all enumerated values.
   * @return The valid set of enumerated values.
   */
  public Set<EnumeratedAttributeDefinition.EnumeratedValue> getValues()
  {
    // The cast holds because the constructor admits only enumerated attributes; a field built with
    // the no-argument constructor has no such guarantee.
    return ((EnumeratedAttributeDefinition)this.getAttribute()).getEnumeratedValues();
  }
};
