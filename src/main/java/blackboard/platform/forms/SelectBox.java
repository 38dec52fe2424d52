package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

public class SelectBox extends Select
{
  /**
   * -1 asks for every value to be shown rather than a fixed number of rows.
   */
  static final int DISPLAY_ALL = -1;
  static final int DISPLAY_SIZE = -1;

  /**
   * Creates a new SelectBox.
   */
  public SelectBox()
  {
    super();
    
    // Calls the overridden setSize, which stores -1 in rows.
    this.setSize(DISPLAY_ALL);
  }

  /**
   * Creates a new SelectBox.
   * @param attribute The attribute definition for this select box.
   */
  public SelectBox(PropertyAttributeDefinition attribute)
  {
    // Select performs the same enumerated check and setup first, so the repeated check below
    // always passes.
    super(attribute);
    
    if(!attribute.isEnumerated())
    {
      throw new RuntimeException("The select tag can only accept an enumerated attribute.");
    }

    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the number of rows to display - the rows attribute in not used so
   * the select box displays all of its values in a popup. Setting the rows
   * attribute causes the select box to display fewer than all values
   * displaying a scroll bar and making it possible to select only one value.
   * @return -1 indicating to show all. 
   */
  public int getSize()
  {
    // Always -1 whatever rows were set, so the box shows all values in a popup and not a scrolling
    // list.
    return DISPLAY_SIZE;
  }

  /**
   * Sets the number of rows to display - the rows attribute in not used so
   * the select box displays all of its values in a popup. Setting the rows
   * attribute causes the select box to display fewer than all values
   * displaying a scroll bar and making it possible to select only one value.
   * @param size The display size.
   */
  public void setSize(int size)
  {
    // Rows are still stored, but getSize ignores them.
    this.setRows(size);
  }
 
  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.SelectBox;
  }
};
