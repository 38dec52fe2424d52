package blackboard.data.system;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

/**
 * PersonalInformationAccess
 * <p>
 * The PersonalInformationAccess class represents the personal information access item.
 */
public class PersonalInformationAccess extends BbObject
{
  /**
   * Shared data type for every instance of this class.
   */
  public static final DataType DATA_TYPE = new DataType(PersonalInformationAccess.class);
  /**
   * Resource bundle in which the stored display titles are looked up as keys.
   */
  public static final String RESOURCE_BUNDLE = "user_column_access";

  /**
   * Defaults: both sequences 0, titles and column name null, and every display and edit flag true.
   */
  public PersonalInformationAccess()
  {
    _bbAttributes.setString(PersonalInformationAccessDef.COLUMN_NAME, null);
    _bbAttributes.setInteger(PersonalInformationAccessDef.DEFAULT_DISPLAY_SEQUENCE, 0);
    _bbAttributes.setString(PersonalInformationAccessDef.DEFAULT_DISPLAY_TITLE, null);
    _bbAttributes.setBoolean(PersonalInformationAccessDef.DEFAULT_IS_DISPLAYED, Boolean.TRUE);
    _bbAttributes.setBoolean(PersonalInformationAccessDef.DEFAULT_IS_EDITABLE, Boolean.TRUE);
    _bbAttributes.setInteger(PersonalInformationAccessDef.DISPLAY_SEQUENCE, 0);
    _bbAttributes.setString(PersonalInformationAccessDef.DISPLAY_TITLE, null);
    _bbAttributes.setBoolean(PersonalInformationAccessDef.IS_DISPLAYED, Boolean.TRUE);
    _bbAttributes.setBoolean(PersonalInformationAccessDef.IS_EDITABLE, Boolean.TRUE);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Inherited methods
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Get the DataType of this class
   *
   * @return the DataType of this class
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Column Name accessor methods
  //
  //////////////////////////////////////////////////////////////////////////////
  /**
   * Get the Column Name field's value.
   *
   * @return column name 
   */
  public String getColumnName()
  {
    // The null default comes back as whatever getSafeString gives in place of null.
    return _bbAttributes.getSafeString(PersonalInformationAccessDef.COLUMN_NAME);
  }

  /**
   * Set the Column Name field's value.
   *
   * @param strColumnName Column name
   */
  public void setColumnName(String strColumnName)
  {
    _bbAttributes.setString(PersonalInformationAccessDef.COLUMN_NAME, strColumnName);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Default Display Sequence accessor methods
  //
  //  This is the default display order for this element.
  //
  //////////////////////////////////////////////////////////////////////////////
  
  /**
   * Get the Default Display Sequence field's value
   *
   * @return Display seqeunce
   */
  public Integer getDefaultDisplaySequence()
  {
    return _bbAttributes.getSafeInteger(PersonalInformationAccessDef.DEFAULT_DISPLAY_SEQUENCE);
  }
  
  /** 
   * Set the Default Display Sequence field's value
   *
   * @param seqVal Diplay squence
   */
  public void setDefaultDisplaySequence(int seqVal)
  {
    _bbAttributes.setInteger(PersonalInformationAccessDef.DEFAULT_DISPLAY_SEQUENCE, seqVal);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Default Display Title accessor methods
  //
  //  This field is set to the name of the property in the resource bundle.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Get the Default Display Title field's value
   *
   * @return Display title
   */
  public String getPersistentDefaultDisplayTitle()
  {
    return _bbAttributes.getSafeString(PersonalInformationAccessDef.DEFAULT_DISPLAY_TITLE);
  }

  /**
   * Get the Default Display Title field's value evaluated in the context
   * of the resource bundle.
   *
   * @return Display title
   */
  public String getDefaultDisplayTitle()
  {
    // The stored value is a bundle key, not text; this returns its localised string from
    // RESOURCE_BUNDLE.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentDefaultDisplayTitle());
  }
  
  /**
   * Set the Default Display Title field's value
   *
   * @param strTitle The title to be displayed
   */
  public void setDefaultDisplayTitle(String strTitle)
  {
    // Pass the bundle property name, not the visible text, since getDefaultDisplayTitle resolves
    // it.
    _bbAttributes.setString(PersonalInformationAccessDef.DEFAULT_DISPLAY_TITLE, strTitle);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Is Default Displayed accessor methods
  //
  // This is a flag on whether or not to display the field by default.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Can this element be displayed?
   *
   * @return Should it\'s value be displayed?
   */
  public Boolean isDefaultDisplayed()
  {
    return _bbAttributes.getSafeBoolean(PersonalInformationAccessDef.DEFAULT_IS_DISPLAYED);
  }

  /**
   * Set if the element should be displayed by default.
   *
   * @param val
   */
  public void setDefaultDisplayed(boolean val)
  {
    _bbAttributes.setBoolean(PersonalInformationAccessDef.DEFAULT_IS_DISPLAYED, val);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //  Is Default Editable accessor methods
  //
  // This is a flag indicating whether or not this field can be edited by
  // default.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Can this element be edited?
   *
   * @return Should it\'s value be editable?
   */
  public Boolean isDefaultEditable()
  {
    return _bbAttributes.getSafeBoolean(PersonalInformationAccessDef.DEFAULT_IS_EDITABLE);
  }

  /**
   * Set if the element can be edited.
   *
   * @param val
   */
  public void setDefaultEditable(boolean val)
  {
    _bbAttributes.setBoolean(PersonalInformationAccessDef.DEFAULT_IS_EDITABLE, val);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //  Display Sequence accessor methods
  //
  //  This is the display order for this element.
  //
  //////////////////////////////////////////////////////////////////////////////
  
  /**
   * Get the Display Sequence field's value
   *
   * @return Display seqeunce
   */
  public Integer getDisplaySequence()
  {
    // The current order, kept apart from the default sequence so the default can be restored.
    return _bbAttributes.getSafeInteger(PersonalInformationAccessDef.DISPLAY_SEQUENCE);
  }
  
  /** 
   * Set the Display Sequence field's value
   *
   * @param seqVal Diplay squence
   */
  public void setDisplaySequence(int seqVal)
  {
    _bbAttributes.setInteger(PersonalInformationAccessDef.DISPLAY_SEQUENCE, seqVal);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Display Title accessor methods
  //
  //  This field is set to the name of the property in the resource bundle.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Get the Display Title field's value
   *
   * @return Display title
   */
  public String getPersistentDisplayTitle()
  {
    return _bbAttributes.getSafeString(PersonalInformationAccessDef.DISPLAY_TITLE);
  }

  /**
   * Get the Display Title field's value evaluated in the context
   * of the resource bundle.
   *
   * @return Display title
   */
  public String getDisplayTitle()
  {
    // Resolved like the default title, through the same bundle.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentDisplayTitle());
  }

  /**
   * Set the Display Title field's value
   *
   * @param strTitle The title to be displayed
   */
  public void setDisplayTitle(String strTitle)
  {
    _bbAttributes.setString(PersonalInformationAccessDef.DISPLAY_TITLE, strTitle);
  }

  //////////////////////////////////////////////////////////////////////////////
  //
  //  Is Displayed accessor methods
  //
  // This is a flag on whether or not to display the field.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Can this element be displayed?
   *
   * @return Should it\'s value be displayed?
   */
  public Boolean getIsDisplayed()
  {
    // The current setting, separate from the default flag.
    return _bbAttributes.getSafeBoolean(PersonalInformationAccessDef.IS_DISPLAYED);
  }

  /**
   * Set if the element should be displayed.
   *
   * @param val
   */
  public void setIsDisplayed(boolean val)
  {
    _bbAttributes.setBoolean(PersonalInformationAccessDef.IS_DISPLAYED, val);
  }
  
  //////////////////////////////////////////////////////////////////////////////
  //
  //  Is Editable accessor methods
  //
  // This is a flag indicating whether or not this field can be edited.
  //
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Can this element be edited?
   *
   * @return Should it\'s value be editable?
   */
  public Boolean getIsEditable()
  {
    return _bbAttributes.getSafeBoolean(PersonalInformationAccessDef.IS_EDITABLE);
  }

  /**
   * Set if the element can be edited.
   *
   * @param val
   */
  public void setIsEditable(boolean val)
  {
    _bbAttributes.setBoolean(PersonalInformationAccessDef.IS_EDITABLE, val);
  }
}
