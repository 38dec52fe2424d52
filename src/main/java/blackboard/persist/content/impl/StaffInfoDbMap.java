/*
 * Maps StaffInfo properties to the staffinformation table and picks the object class for each row.
 * Rows form a tree through parent_pk1, which refers to another StaffInfo, and folder_ind marks
 * folder rows. When a row is read, newObjectInstance checks that flag, so the framework creates a
 * StaffInfoFolder or a plain StaffInfo for that row.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistence framework database mapping for blackboard.data.content.StaffInfo; a row marked as a
 * folder loads as a StaffInfoFolder.
 */
public class StaffInfoDbMap extends DbBbObjectMap
{
  /** The map */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new StaffInfoDbMap(StaffInfo.class, "staffinformation");

    MAP.addMapping(new DbIdMapping("id", StaffInfo.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // ParentId uses StaffInfo's own data type, so a contact or folder points at another row of
    // this same table.
    MAP.addMapping(new DbIdMapping("ParentId", StaffInfo.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Sirtitle", "sirtitle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("FamilyName", "family_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("GivenName", "given_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsFolder", "folder_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbPositionMapping("Position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  public StaffInfoDbMap(Class<?> objectClass, String tableName)
  {
    super(objectClass, tableName);
  }

  /**
   * Folders come back as StaffInfoFolder, so the loader can hang the contacts below them.
   */
  @Override
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    // The IsFolder mapping is unmarshalled straight from the row with a null target, because no
    // object exists yet; this only works while the mapping stays registered under exactly that
    // name above.
    Boolean isFolder = (Boolean) getMapping("IsFolder").unmarshall(null, rst, strTableAlias);
    // A null or false flag gives a plain StaffInfo; only a true folder_ind gives a
    // StaffInfoFolder.
    if (isFolder != null && isFolder.booleanValue())
    {
      return new StaffInfoFolder();
    }
    return new StaffInfo();
  }
}
