package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The place of a module on a layout (tab): its column and position, and whether the user
 * added or minimized it. The attribute names are the property names of ModuleLayoutDbMap.
 */
public class ModuleLayout extends BbObject
{
  /**
   * DataType object for the ModuleLayout
   */
  public static final DataType DATA_TYPE = new DataType(ModuleLayout.class);

  private static final String MODULE_ID = "ModuleId";
  private static final String LAYOUT_ID = "LayoutId";
  private static final String COLUMN_NUMBER = "ColumnNumber";
  private static final String POSITION = "Position";
  private static final String MANUALLY_ADDED_IND = "ManuallyAddedInd";
  private static final String MINIMIZED_IND = "MinimizedInd";
  /** Not stored with the row; the loaders work it out from the layout family's required modules. */
  private static final String IS_REQUIRED = "IsRequired";

  public ModuleLayout()
  {
    _bbAttributes.setId(MODULE_ID, Id.UNSET_ID);
    _bbAttributes.setId(LAYOUT_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(COLUMN_NUMBER, 0);
    _bbAttributes.setInteger(POSITION, 0);
    _bbAttributes.setBoolean(MANUALLY_ADDED_IND, false);
    _bbAttributes.setBoolean(MINIMIZED_IND, false);
    _bbAttributes.setBoolean(IS_REQUIRED, false);
  }

  public Id getModuleId()
  {
    return _bbAttributes.getSafeId(MODULE_ID);
  }

  public void setModuleId(Id moduleId)
  {
    _bbAttributes.setId(MODULE_ID, moduleId);
  }

  public Id getLayoutId()
  {
    return _bbAttributes.getSafeId(LAYOUT_ID);
  }

  public void setLayoutId(Id layoutId)
  {
    _bbAttributes.setId(LAYOUT_ID, layoutId);
  }

  public int getColumnNumber()
  {
    return _bbAttributes.getSafeInteger(COLUMN_NUMBER);
  }

  public void setColumnNumber(int columnNumber)
  {
    _bbAttributes.setInteger(COLUMN_NUMBER, columnNumber);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger(POSITION);
  }

  public void setPosition(int position)
  {
    _bbAttributes.setInteger(POSITION, position);
  }

  public boolean getManuallyAddedInd()
  {
    return _bbAttributes.getSafeBoolean(MANUALLY_ADDED_IND);
  }

  public void setManuallyAddedInd(boolean manuallyAdded)
  {
    _bbAttributes.setBoolean(MANUALLY_ADDED_IND, manuallyAdded);
  }

  public boolean getMinimizedInd()
  {
    return _bbAttributes.getSafeBoolean(MINIMIZED_IND);
  }

  public void setMinimizedInd(boolean minimized)
  {
    _bbAttributes.setBoolean(MINIMIZED_IND, minimized);
  }

  public void setIsRequired(boolean isRequired)
  {
    _bbAttributes.setBoolean(IS_REQUIRED, isRequired);
  }
}
