/*
 * Attribute names matching the def values of LayoutModuleGroup's two id columns.
 */
package blackboard.portal.data;

import blackboard.data.BbObjectDef;

public interface LayoutModuleGroupDef extends BbObjectDef
{
  public static final String LAYOUT_ID = "LayoutId";
  public static final String MODULE_GROUP_ID = "ModuleGroupId";
}
