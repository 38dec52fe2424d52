package blackboard.platform.forms;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Instruction text shown as an element of a step, ordered among its other elements.
 */
public class Instructions extends StepElement
{
  public static final String RESOURCE_BUNDLE = "field";
  
  /**
   * DataType object for this type
   **/
  public static final DataType DATA_TYPE = new DataType(Instructions.class);

  ///////////////////////////////////////////////////////////////////////////
  // Member functions

  /**
   * Instructions constructor
   */
  public Instructions()
  {
    // A new instance starts with no parent step and no text.
    _bbAttributes.setId(InstructionsDef.STEP_ID, Id.UNSET_ID);
    _bbAttributes.setFormattedText(InstructionsDef.TEXT, null);
  }

  /**
   * Returns the PersistentText
   */
  public FormattedText getPersistentText()
  {
    // Raw stored text as saved, without localization.
    return _bbAttributes.getSafeFormattedText(InstructionsDef.TEXT);
  }

  /**
   * Returns the text for the specified entity, localized
   **/ 
  public FormattedText getText()
  {
    // The stored text is used as a key into the field bundle, and the result keeps the stored
    // format type.
    FormattedText value = getPersistentText();
    String localizedText = LocalizationUtil.getBundleString(RESOURCE_BUNDLE, value.getText());
    FormattedText localized = new FormattedText(localizedText, value.getType());
    return localized;
  }
  
  /**
   * @param text
   */
  public void setText(FormattedText text)
  {
    // Compares against the localized text. If the new value equals it, the stored key is written
    // back unchanged, so saving the displayed text does not replace the key with its translation.
    FormattedText current = getText();
    if( current == null || (! current.equals(text)) )
    {
      _bbAttributes.setFormattedText(InstructionsDef.TEXT, text);
    }
    else
    {
      _bbAttributes.setFormattedText(InstructionsDef.TEXT, getPersistentText());
    }
  }

  /***************************************************
   * BbObject REQUIRED methods and variables
   **/

  /**
   * @return a DataType object for this object.
   */
  public DataType getDataType()
  {
    // Shared DataType instance for every Instructions object.
    return DATA_TYPE;
  }

  /**
   * @returns the string "INSTRUCTIONS"
   */
  public String getType()
  {
    // Fixed type name for instruction elements.
    return "INSTRUCTIONS";
  }

}
