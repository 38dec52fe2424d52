/*
 * Attribute keys under which LayoutFamilyRequiredModule stores its layout family and module ids.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public interface LayoutFamilyRequiredModuleDef extends BbObjectDef
{
	  public static final String LAYOUT_FAMILY_ID = "LayoutFamilyId";
	  public static final String MODULE_ID = "ModuleId";
}
