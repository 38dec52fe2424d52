package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class InputText extends Field
{
  /**
   * Default limit used when the no-argument constructor is used and no attribute type sets it.
   */
  private int _maxLength = 255;

  /**
   * Creates a new InputText.
   */
  public InputText()
  {
    super();
  }

  /**
   * Creates a new InputText.
   * @param attribute The attribute definition for this text field.
   */
  public InputText(PropertyAttributeDefinition attribute)
  {
    boolean           isSupported = false;
    PropertyAttributeDefinition.ValueType type = attribute.getValueType();

    {
      // Sets the maximum length from the value type: UniqueId 256, ShortString 100, MediumString
      // 255. Any other type leaves isSupported false.
      switch(type)
      {
        case UniqueId:
          _maxLength  = 256;
          isSupported = true;
          break;
  
        case ShortString:
          _maxLength  = 100;
          isSupported = true;
          break;
  
        case MediumString:
          _maxLength  = 255;
          isSupported = true;
          break;
      }
    }

    // The writable override is set before validation, so it is already changed when the exception
    // below is thrown.
    setIsWritableOverride(!attribute.isExternal());

    // Unsupported types and enumerated attributes both fail; the attribute is stored only when
    // both checks pass.
    if(!isSupported || attribute.isEnumerated())
    {
      throw new RuntimeException("The input tag cannot accept this type of attribute: " + type);
    }
    else
    {
      setAttribute(attribute);
    }
  }

  /**
   * Gets the width (in characters) of the text box.
   * @return The input size.
   */
  public int getSize()
  {
    return this.getCols();
  }

  /**
   * Sets the width (in characters) of the text box.
   * @param size The input size.
   */
  public void setSize(int size)
  {
    this.setCols(size);
  }

  /**
   * Gets the maximum length (in characters) of the text box.
   * @return The input size.
   */
  public int getMaxLength()
  {
    // don't really do anything with the type at the moment,
    // as all fields seem to be the same size

    return _maxLength;
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.InputText;
  }
};
