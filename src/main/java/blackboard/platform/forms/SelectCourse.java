package blackboard.platform.forms;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.intl.BundleManagerFactory;

public class SelectCourse extends Field implements ILoadableId
{
  private int _maxLength = 255;

  /**
   * Creates a new SelectCourse.
   */
  public SelectCourse()
  {
    super();
  }

  /**
   * Creates a new SelectCourse.
   * @param attribute The attribute definition for this text field.
   */
  public SelectCourse(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected for a course field.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The number tag cannot accept an enumerated attribute.");
    }

    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the maximum number of characters that can be typed into the
   * text box.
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
    return FieldType.SelectCourse;
  }

  /**
   * Gets the number of characters that can be typed into the
   * text box.
   * @return The input size.
   */
  public int getSize()
  {
    // Size is the column count.
    return this.getCols();
  }

  /**
   * Sets the number of characters that can be typed into the
   * text box.
   * @param size The input size.
   */
  public void setSize(int size)
  {
    this.setCols(size);
  }

	/**
	 * Converts a typed course ID into the course's Id; a failed load throws PersistenceException
	 * to the caller.
	 */
	public Id getLoadableId(String value) throws PersistenceException {
		return CourseDbLoader.Default.getInstance().loadByCourseId(value).getId();
	}

	public String getViewableIdentifier(Id value) {
		// Null or unset Id yields an empty string instead of a lookup.
		if (value == null || value == Id.UNSET_ID) { return ""; }
		
		// A failed load shows the localized not-found text from the field bundle instead of
		// throwing.
		try {
			return CourseDbLoader.Default.getInstance().loadById(value).getCourseId();
		} catch (PersistenceException e) {	
			String val = BundleManagerFactory.getInstance().getBundle("field")
			.getString("field.loadableid.notfound");
			return val;
		}
	}
};
