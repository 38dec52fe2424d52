/*
 * Declares how CollabArchiveDescriptor properties map onto columns of the
 * collab_archive_descriptor table, in one shared MAP filled by a static initializer when the class
 * is first loaded, so it is ready before any loader or persister reads it. The property names
 * registered here are the keys other code uses: loaders filter on "id" and "CollabSessionId", the
 * persister deletes by them, and LoadByQuery looks up the session column through getMapping.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**{@link DbObjectMap} for {@link CollabArchiveDescriptor}s */
public class CollabArchiveDescriptorDbMap
{
  /** Java class to database mapping */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(CollabArchiveDescriptor.class, "collab_archive_descriptor");
    
    // The primary key pk1 uses Use.OUTPUT and Use.NONE where every other mapping here uses
    // Use.INPUT twice, and it is the only one whose last flag is true.
    MAP.addMapping(new DbIdMapping("id",
                                   CollabArchiveDescriptor.DATA_TYPE,
                                   "pk1",
                                   Use.OUTPUT,
                                   Use.NONE,
                                   true));    
    // Holds the owning session's id, typed by CollabSession.DATA_TYPE; the session load query and
    // deleteBySessionId both reach collab_session_pk1 through this property name.
    MAP.addMapping(new DbIdMapping("CollabSessionId",
                                   CollabSession.DATA_TYPE,
                                   "collab_session_pk1",
                                   Use.INPUT,
                                   Use.INPUT,
                                   false));    
    MAP.addMapping(new DbCalendarMapping("CreateDate",
                                         "create_date",
                                         Use.INPUT,
                                         Use.INPUT,
                                         false));
    MAP.addMapping(new DbCalendarMapping("EndDate",
                                         "end_date",
                                         Use.INPUT,
                                         Use.INPUT,
                                         false));    
    // Title is the only string column and the only mapping with an extra trailing flag;
    // LoadByQuery searches this column with LIKE.
    MAP.addMapping(new DbStringMapping("Title",
                                       "title",
                                       Use.INPUT,
                                       Use.INPUT,
                                       false,
                                       true));    
    MAP.addMapping(new DbIntegerMapping("FileSizeBytes",
                                       "file_size_bytes",
                                       Use.INPUT,
                                       Use.INPUT,
                                       false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable",
                                        "is_available",
                                        Use.INPUT,
                                        Use.INPUT,
                                        false));
  }
}
