/*
 * Builds, when the class is first loaded, the one mapping between DesignTemplateCourseToc
 * properties and the design_template_item columns. The loader and persister use it to select,
 * write and delete rows. Each entry pairs a property name, which queries refer to, with a column
 * name, which only this map knows.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class DesignTemplateCourseTocDbMap
{
    /**
     * Both fields are set by the static block below, which runs before any other class can read
     * them, so users see the finished mapping and never null.
     */
    static public DbObjectMap MAP = null;
    static public DbBbEnumMapping TARGET_TYPE_MAPPING = null;

    static
    {
        MAP = new DbBbObjectMap(DesignTemplateCourseToc.class,
            "design_template_item");
        // The property name "id" is what the loader's addWhere and the delete query's addParameter
        // refer to; it is bound to pk1.
        MAP.addMapping(new DbIdMapping("id", DesignTemplateCourseToc.DATA_TYPE,
                "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("Label", "label",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("Url", "href", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("TemplateUid", "template_uid",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("RelabelInd", "relabel_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        // Target values are stored as text codes; each bind pairs an enum constant with the code
        // written to target_type.
        TARGET_TYPE_MAPPING = new DbBbEnumMapping("TargetType", "target_type",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.APPLICATION, "APPLICATION");
        // Several codes differ from their constant names: CONTENT is stored as CONTENT_LINK,
        // STAFF_INFO as STAFF and URL as HREF. Changing a code string would stop rows that already
        // hold the old code from matching their constant.
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.CONTENT, "CONTENT_LINK");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.LINK, "LINK");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.DIVIDER, "DIVIDER");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.SUBHEADER, "SUBHEADER");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.MODULE, "MODULE");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.STAFF_INFO, "STAFF");
        TARGET_TYPE_MAPPING.bind(DesignTemplateCourseToc.Target.URL, "HREF");
        TARGET_TYPE_MAPPING.setDefault(DesignTemplateCourseToc.Target.DEFAULT);
        // The enum mapping is added to MAP only after all bindings and the default are set.
        MAP.addMapping(TARGET_TYPE_MAPPING);

        // Position uses its own mapping type; it is the column the loader sorts on and the
        // reposition procedure changes.
        MAP.addMapping(new DbPositionMapping("Position", "position",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("LaunchInNewWindow", "launch_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("AllowObservers",
                "allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                false));
        MAP.addMapping(new DbStringMapping("InternalHandle",
                "internal_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                false));
        MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
