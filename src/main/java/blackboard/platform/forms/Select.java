package blackboard.platform.forms;

import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

public class Select extends Field
{
  /**
   * Creates a new Select.
   */
  public Select()
  {
    super();
  }

  /**
   * Creates a new Select.
   * @param attribute The attribute definition for this text field.
   */
  public Select(PropertyAttributeDefinition attribute)
  {
    // Only enumerated attributes are accepted, so the options come from the attribute's value set.
    if(!attribute.isEnumerated())
    {
      throw new RuntimeException("The select tag can only accept an enumerated attribute.");
    }

    // External attributes become read-only.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the number of rows to display.
   * @return The display size.
   */
  public int getSize()
  {
    // Size is the row count.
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
    return FieldType.Select;
  }

  /**
   * Gets a set of all enumerated values.
   * @return The valid set of enumerated values.
   */
  public Set<EnumeratedAttributeDefinition.EnumeratedValue> getValues()
  {
    // The cast relies on the enumerated check made in the constructor.
    return ((EnumeratedAttributeDefinition)this.getAttribute()).getEnumeratedValues();
  }
};
