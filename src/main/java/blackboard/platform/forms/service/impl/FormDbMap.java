/*
 * Declares how Form properties map to columns of the form table in one shared map, which the
 * loader uses for queries and the persister for writes and deletes. MAP is assigned before the
 * static block runs, and the block registers every mapping when the class loads, so any reader of
 * MAP sees the full set. The property names registered here, such as entityKey, isSystemAvailable,
 * unitRestricted and pageHeader, are the names the loader filters and sorts on, so renaming one
 * here means renaming it there.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.forms.Form;

public class FormDbMap
{
  public static final DbBbObjectMap MAP =
    new DbBbObjectMap(Form.class, "form");
    static
    {
      // The id property maps to the pk1 key column and carries Form.DATA_TYPE, and it uses OUTPUT
      // and NONE where every other mapping uses INPUT for both.
      MAP.addMapping(new DbIdMapping("id", Form.DATA_TYPE, "pk1",
          DbMapping.Use.OUTPUT,
          DbMapping.Use.NONE, true));
      MAP.addMapping(new DbStringMapping("integrationKey", "integration_key", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false, true));
      MAP.addMapping(new DbBooleanMapping("isDefault", "default_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT,
          false));
      MAP.addMapping(new DbBooleanMapping("isSystemAvailable", "system_available_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT,
          false));
      // One mapping stores the instructions text and its format type across two columns,
      // instructions and text_format_type.
      MAP.addMapping(new DbFormattedTextMapping("instructions", "instructions", "text_format_type",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT,  false, true));
      MAP.addMapping(new DbBooleanMapping("isHidden", "hidden_ind", DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT, false));
      MAP.addMapping(new DbStringMapping("pageHeader", "page_header", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false, true));
      MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
          false, true));
      MAP.addMapping(new DbStringMapping("entityKey", "entity_key", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false, true));
      MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT,
                                         DbMapping.Use.INPUT, false, true));
      MAP.addMapping(new DbBooleanMapping("unitRestricted", "unit_restricted_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      MAP.addMapping(new DbBooleanMapping("includeChildUnits", "unit_children_ind",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    }
}
