package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * A Db mapping file to map ObserverAssociation object to its representation in
 * the database.
 */
public class ObserverAssociationDbMap
{

  /**
   * Binds BbObserverAssociation attributes to observer_user columns; each attribute name below
   * must match the key BbObserverAssociation stores it under.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(BbObserverAssociation.class, "observer_user");

  /**
   * The name of the table in the database that contains the
   * observer associations.
   */
  public static final String TABLE_NAME = "observer_user";
  /**
   * The alias of the table in the database that contains the
   * observer associations.
   */
  public static final String TABLE_ALIAS = "obs_user";
  
  static
  {
    // pk1 is the only column mapped OUTPUT and NONE and the only one flagged true; every other
    // column is INPUT in both positions.
    MAP.addMapping(new DbIdMapping("id", BbObserverAssociation.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Both Id columns are typed User.DATA_TYPE, so ObserverId and UsersId must hold user Ids.
    MAP.addMapping(new DbIdMapping("ObserverId", User.DATA_TYPE,
        "observer_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UsersId", User.DATA_TYPE,
        "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("rowStatus",
        "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate",
        "dtmodified", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
