/*
 * Describes how PersonalInformationAccess objects map onto the USER_COLUMN_ACCESS table, with one
 * mapping per property. The static block fills the shared MAP when the class is first initialized,
 * so every query built on MAP, such as those in the loader, sees all ten mappings. Each mapping
 * pairs the property name that queries refer to with a database column name and two use flags.
 */
package blackboard.persist.system.impl;

import static blackboard.persist.impl.mapping.DbMapping.Use.INPUT;
import static blackboard.persist.impl.mapping.DbMapping.Use.NONE;
import static blackboard.persist.impl.mapping.DbMapping.Use.OUTPUT;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class PersonalInformationAccessDbMap {
    public static final DbObjectMap MAP = new DbBbObjectMap(PersonalInformationAccess.class, "USER_COLUMN_ACCESS");

    static {
        // The primary key pk1 has OUTPUT and NONE as its use flags, unlike every other mapping
        // here, which has INPUT for both.
        MAP.addMapping(new DbIdMapping("id", PersonalInformationAccess.DATA_TYPE, "pk1", OUTPUT, NONE, true));
        // The loader filters on this property by the spaced name "Column Name", so renaming it
        // here means changing the loader's addWhere call too.
        MAP.addMapping(new DbStringMapping("Column Name", "column_name", INPUT, INPUT, false));
        MAP.addMapping(new DbIntegerMapping("DefaultDisplaySequence", "default_display_seq", INPUT, INPUT, false));
        MAP.addMapping(new DbStringMapping("DefaultDisplayTitle", "default_display_title", INPUT, INPUT, false));
        // Each default_* column has a matching column without the prefix, mapped further down.
        MAP.addMapping(new DbBooleanMapping("DefaultIsDisplayed", "default_display_ind", INPUT, INPUT, false));
        MAP.addMapping(new DbBooleanMapping("DefaultIsEditable", "default_edit_ind", INPUT, INPUT, false));
        MAP.addMapping(new DbIntegerMapping("DisplaySequence", "display_seq", INPUT, INPUT, false));
        MAP.addMapping(new DbStringMapping("DisplayTitle", "display_title", INPUT, INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("IsDisplayed", "display_ind", INPUT, INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsEditable", "edit_ind", INPUT, INPUT, false));
    }
}
