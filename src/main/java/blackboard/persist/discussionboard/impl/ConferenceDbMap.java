/*
 * Builds, when the class loads, one shared mapping between Conference bean properties and the
 * columns of the conference_main table. ConferenceDbPersisterImpl hands this map to its save and
 * delete queries. Each entry names a property, a column and two DbMapping.Use values.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ConferenceDbMap
{
  /**
   * Assigned once in the static block below; because the field is public and not final,
   * reassigning it would change the mapping for every persister that reads it.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(Conference.class, "conference_main");

    // Of all the entries, only the pk1 mapping passes true as its last argument, and only pk1 is
    // marked Use.OUTPUT.
    MAP.addMapping(new DbIdMapping("id", Conference.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT,
          DbMapping.Use.NONE, true));
    // Both date columns get Use.NONE for both uses, unlike the property columns below, which get
    // Use.INPUT for both.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE,
          DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE,
          DbMapping.Use.NONE, false));
    // The property name "ConferenceOwnerId" is the key that the persister's delete-by-owner,
    // delete-by-course and delete-by-group queries filter on, so renaming it here breaks those
    // deletes.
    MAP.addMapping(new DbIdMapping("ConferenceOwnerId", ConferenceOwner.DATA_TYPE, "conference_owner_pk1",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT,
          DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbPositionMapping("Position", "order_num", DbMapping.Use.INPUT,
          DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBbFileMapping("Icon", "icon", null, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The description text goes to a CLOB column, and its text format goes to the separate
    // text_format_type column.
    MAP.addMapping(new DbFormattedTextClobMapping("Description", "description", "text_format_type",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
