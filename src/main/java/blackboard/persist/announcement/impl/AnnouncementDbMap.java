/*
 * Builds one shared map, when the class loads, between Announcement properties and the columns of
 * the announcements table. The loader refers to these property names in its where clauses, sort
 * orders, field filters and parameter marshalling. Those names include "id", "CourseId", "Type",
 * "IsPermanent", "OrderNum", "Title" and "RestrictionStartDate". Renaming a property here
 * therefore breaks those lookups.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database mapping of Announcement objects to the announcements table.
 *
 *
 */
public class AnnouncementDbMap {

    /**
     * Object map for the announcements table
     */
    public static DbObjectMap MAP = null;

    static {
        // MAP stays null until this block runs, and it is assigned before any mapping is added.
        MAP = new DbBbObjectMap(Announcement.class, "announcements");
        MAP.addMapping(new DbIdMapping("id", Announcement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
                true));
        MAP.addMapping(new DbIdMapping("CreatorUserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("Title", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false,
                true));
        MAP.addMapping(new DbCalendarMapping("RestrictionStartDate", "start_date", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("RestrictionEndDate", "end_date", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsPermanent", "permanent_ind", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
        // Body spans two columns: the text goes in announcement and its format in
        // text_format_type.
        MAP.addMapping(new DbFormattedTextClobMapping("Body", "announcement", "text_format_type",
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbPositionMapping("OrderNum", "order_num", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                false));
        MAP.addMapping(new DbStringMapping("TitleColor", "subject_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                false));
        // The Type mapping gets its codes and default before it is added last. COURSE is stored as
        // 'C' and SYSTEM as 'S', the literal the loader's hand-written queries compare against.
        DbBbEnumMapping mapping = new DbBbEnumMapping("Type", "announcement_type", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false);
        mapping.bind(Announcement.Type.COURSE, "C");
        mapping.bind(Announcement.Type.SYSTEM, "S");
        // Announcement.Type.DEFAULT is named as this mapping's default type.
        mapping.setDefault(Announcement.Type.DEFAULT);
        MAP.addMapping(new DbBooleanMapping("ShowOnLogin", "show_on_login", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("ShowOnCourses", "show_on_courses", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("PushNotify", "push_notify", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(mapping);
    }
}
