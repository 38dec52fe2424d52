/*
 * Builds, once at class initialization, the property-to-column map the persistence framework uses
 * to store Cartridge objects in the cartridge table, including an enum mapping that stores the
 * cartridge type as a one-letter code. CartridgeDbPersisterImpl passes MAP to both its persist and
 * its delete query, so every column written or matched comes from the mappings added here.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Cartridge;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Contains the Map object used by Persistence Framework to persist cartridge
 */
public class CartridgeDbMap
{
  /**
   * Both fields are non-final and start null; the static block fills them when the class is first
   * initialized, so the first read of either field runs that block.
   */
  public static DbObjectMap MAP = null;
  public static DbBbEnumMapping TYPE_MAPPING = null;

  static
  {
    MAP = new DbBbObjectMap(Cartridge.class, "cartridge");
    
    // The id is the "id" property stored in pk1, and the delete-by-id query in
    // CartridgeDbPersisterImpl matches on this property name.
    MAP.addMapping( new DbIdMapping( "id", Cartridge.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );

    MAP.addMapping( new DbCalendarMapping( "createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false ) );
    MAP.addMapping( new DbCalendarMapping( "modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false ) );

    MAP.addMapping( new DbStringMapping( "Identifier", "cartridge_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
    MAP.addMapping( new DbStringMapping( "PublisherName", "publisher_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbStringMapping( "Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbClobMapping( "Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );    
    MAP.addMapping( new DbStringMapping( "Secret", "secret", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbStringMapping( "RequestUrl", "requesturl", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    MAP.addMapping( new DbStringMapping( "SerialNo", "serialno", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );
    
    // Kept in its own public field so its bindings stay reachable after it is added to MAP.
    TYPE_MAPPING = new DbBbEnumMapping( "Type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // EPACK is stored as "E" and CARTRIDGE as "C", and DEFAULT is registered as the mapping's
    // default value.
    TYPE_MAPPING.bind( Cartridge.Type.EPACK, "E" );
    TYPE_MAPPING.bind( Cartridge.Type.CARTRIDGE, "C" );
    TYPE_MAPPING.setDefault( Cartridge.Type.DEFAULT );
    MAP.addMapping(TYPE_MAPPING);

    MAP.addMapping( new DbLongMapping( "InstId", "instid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );    
    MAP.addMapping( new DbLongMapping( "OrgId", "orgid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );    

    MAP.addMapping( new DbClobMapping( "LicenseText", "license_text", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true ) );    
  }
}
