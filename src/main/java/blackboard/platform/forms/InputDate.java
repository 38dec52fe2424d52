package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputDate extends Field
{
  /**
   * Number of years before and after the current date that the field accepts.
   */
  private static int DEFAULT_YEAR_DELTA = 100;

  /**
   * Creates a new InputDate.
   */
  public InputDate()
  {
    super();
  }

  /**
   * Creates a new InputDate.
   * @param attribute The attribute definition for this text field.
   */
  public InputDate(PropertyAttributeDefinition attribute)
  {
    // An enumerated attribute fails construction with a RuntimeException.
    if (attribute.isEnumerated())
    {
      throw new RuntimeException("The calendar tag cannot accept an enumerated attribute.");
    }
    // External attributes become read-only here; the attribute itself is stored after the check
    // passes.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the acceptable date range (before and after the current date).
   * @return The date delta.
   */
  public int getDateDelta()
  {
    return DEFAULT_YEAR_DELTA;
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.Date;
  }
};
