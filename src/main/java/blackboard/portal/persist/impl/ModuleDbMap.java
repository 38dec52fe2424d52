/*
 * Describes how Module objects are stored in the module table, as one shared DbObjectMap that
 * pairs each Module property name with a column and a conversion type. The static block fills the
 * map when the class is first initialised, so any code that reads MAP, such as
 * ModuleDbPersisterImpl, sees every mapping already added. Property names registered here, like
 * "id", are the keys other queries use in addWhere, addParameter and addOrderBy calls.
 */
package blackboard.portal.persist.impl;

import blackboard.base.FormattedText;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.Module;

public class ModuleDbMap
{
  /**
   * Assigned once in the static block below; it is public and not final, so reassigning it changes
   * the mapping used by every later persist and delete, because the persister reads
   * ModuleDbMap.MAP on each call.
   */
  public static DbObjectMap MAP = null;
  
  static {
    MAP = new DbBbObjectMap(Module.class,"module");
    
    // The primary key pk1 is OUTPUT on insert and NONE on update, so it is never sent as an input
    // value, unlike every other column here, which is INPUT for both.
    MAP.addMapping(new DbIdMapping("id", Module.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title","title",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false, true));
    MAP.addMapping(new DbStringMapping("ExtRef","ext_ref",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbStringMapping("ModuleTypeExtRef","module_type_ext_ref",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbStringMapping("Description","description",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false, true));
    MAP.addMapping(new DbBooleanMapping("EnabledInd","enabled_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("UserAddableInd","user_addable_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("DeletableInd","deletable_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("DetachableInd","detachable_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("DisplayTitleInd","hide_title_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("AdminInd","admin_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("AllowPersonalization","allow_personalize",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("InstallAvailable","install_available",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbIntegerMapping("SortPriority","sort_priority",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbStringMapping("ShortName","short_name",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false, true));
    MAP.addMapping(new DbBooleanMapping("ManageableInd","manageable_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    
    MAP.addMapping(new DbBooleanMapping("AsyncInd","async_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbBooleanMapping("AllowAsyncInd","allow_async_ind",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbIntegerMapping("AvailabilityMask","availability_mask",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false));
    
    // Text format is stored as a one-letter code: HTML as H, SMART_TEXT as S, PLAIN_TEXT as P,
    // with HTML registered as the mapping's default; a FormattedText.Type without a bind call here
    // has no stored code in this mapping.
    DbBbEnumMapping textFormatMapping = new DbBbEnumMapping("TextFormat","text_format_type",DbMapping.Use.INPUT,DbMapping.Use.INPUT,false);
    textFormatMapping.bind(FormattedText.Type.HTML, "H");
    textFormatMapping.bind(FormattedText.Type.SMART_TEXT, "S");
    textFormatMapping.bind(FormattedText.Type.PLAIN_TEXT, "P");
    textFormatMapping.setDefault(FormattedText.Type.HTML);
    MAP.addMapping(textFormatMapping);
  }
}
