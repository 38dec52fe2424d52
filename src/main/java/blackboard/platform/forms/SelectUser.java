package blackboard.platform.forms;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BundleManagerFactory;

public class SelectUser extends Field implements ILoadableId
{
  private int _maxLength = 255;

  /**
   * Creates a new SelectUser.
   */
  public SelectUser()
  {
    super();
  }

  /**
   * Creates a new SelectUser.
   * @param attribute The attribute definition for this text field.
   */
  public SelectUser(PropertyAttributeDefinition attribute)
  {
    // Enumerated attributes are rejected for a user field.
    if(attribute.isEnumerated())
    {
      throw new RuntimeException("The User Picker cannot accept an enumerated attribute.");
    }

    // External attributes become read-only.
    setIsWritableOverride(!attribute.isExternal());
    setAttribute(attribute);
  }

  /**
   * Gets the field type.
   * @return The field type.
   */
  public FieldType getFieldType()
  {
    return FieldType.SelectUser;
  }

  /**
   * Gets the Number of characters that can be typed into the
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
   * Returns the ID for a username
   * @param uniqueId the username
   * @return the user's id
   * @throws PersistenceException
   */
 public Id getLoadableId(String uniqueId) throws PersistenceException {
		// Looks up by username; a failed load is passed to the caller as PersistenceException.
		return UserDbLoader.Default.getInstance().loadByUserName(uniqueId).getId();
	}

 /**
  * Returns the username for a user
  */
	public String getViewableIdentifier(Id objId) {
		// Null or unset Id yields an empty string without a database call.
		if (objId == null || objId == Id.UNSET_ID) { return ""; }
		
		// Load failures are turned into the localized not-found text rather than an exception, so
		// display never fails here.
		try {
			return UserDbLoader.Default.getInstance().loadById(objId).getUserName();
		} catch (PersistenceException e) {	
			String val = BundleManagerFactory.getInstance().getBundle("field")
			.getString("field.loadableid.notfound");
			return val;
		}
	}
   
};
