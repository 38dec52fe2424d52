package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * This class is intended to represent a module that every layout within this layout family
 * will contain.
 */
public class LayoutFamilyRequiredModule extends BbObject
{
  private static final long serialVersionUID = 7693454113237700576L;
  
  /**
   * Identifies this class to the persistence layer.
   */
  public static final DataType   DATA_TYPE = new DataType(LayoutFamilyRequiredModule.class);

  /**
   * The default constructor for the LayoutFamilyRequiredModule
   */
  public LayoutFamilyRequiredModule()
  {
    //Initialize our defaults
	  _bbAttributes.setId(LayoutFamilyRequiredModuleDef.LAYOUT_FAMILY_ID, Id.UNSET_ID);
	  // Both ids start unset, so the getters never hand back null before the setters are called.
	  _bbAttributes.setId(LayoutFamilyRequiredModuleDef.MODULE_ID, Id.UNSET_ID);
  }
  
  /**
   * The layout family that contains this module
   * @return The layout family id
   */
  public Id getLayoutFamilyId()
  {
	  return _bbAttributes.getSafeId(LayoutFamilyRequiredModuleDef.LAYOUT_FAMILY_ID);
  }

  /**
   * The layout family that contains this module
   * @param id The layout family id
   */
  public void setLayoutFamilyId(Id id)
  {
	  _bbAttributes.setId(LayoutFamilyRequiredModuleDef.LAYOUT_FAMILY_ID, id);
  }
  
  /**
   * The module id that is included in every layout within the layout family
   * @return The module id
   */
  public Id getModuleId()
  {
	  return _bbAttributes.getSafeId(LayoutFamilyRequiredModuleDef.MODULE_ID);
  }
  
  /**
   * The module id that is included in every layout within the layout family
   * @param moduleId The module id
   */
  public void setModuleId(Id moduleId)
  {
	  _bbAttributes.setId(LayoutFamilyRequiredModuleDef.MODULE_ID, moduleId);
  }

  /**
   * Returns the shared DATA_TYPE constant, so every instance reports the same type.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
