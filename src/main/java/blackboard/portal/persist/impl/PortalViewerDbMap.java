/*
 * Describes how PortalViewer objects map to rows of the portal_viewer table. MAP is built once in
 * the static initializer, so it is complete before any loader or persister reads it. Each row
 * holds a course key, a user key and a type column.
 */
package blackboard.portal.persist.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.PortalViewer;

/** 
 * @persistent.bean table="portal_viewer"
 */
public class PortalViewerDbMap
{
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(PortalViewer.class, "portal_viewer");

    MAP.addMapping(new DbIdMapping("id", PortalViewer.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The type is stored as one letter: COURSE as "C" and USER as "U". PortalViewer.Type.DEFAULT
    // is registered as the mapping's default.
    DbBbEnumMapping pvtMap = new DbBbEnumMapping("PortalViewerType", "portal_viewer_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    pvtMap.bind(PortalViewer.Type.COURSE, "C");
    pvtMap.bind(PortalViewer.Type.USER, "U");
    pvtMap.setDefault(PortalViewer.Type.DEFAULT);
    MAP.addMapping(pvtMap);
  }
}
