package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The persistence mapping to be used for the different data fields for the
 * ConferenceOwner data object.
 */
public class ConferenceOwnerDbMap
{
  /**
   * The db map used for storing and retrieving ConferenceOwner data objects.
   */
  public static final DbObjectMap MAP;
  
  /**
   * A db enumeration mapping to map OwnerType to the database tables that
   * store these owner IDs.
   */
  public static final BbEnumMapping OWNER_ID_TABLE_MAPPING;
  
  /**
   * Order matters: OWNER_ID_TABLE_MAPPING must be created and bound before OwnerIdMapping receives
   * it at the end of this block.
   */
  static
  {
    MAP = new DbBbObjectMap(ConferenceOwner.class, "conference_owner");
    MAP.addMapping(new IdMapping("id", ConferenceOwner.DATA_TYPE, "pk1",
        Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new CalendarMapping("createdDate", "dtcreated", Mapping.Use.NONE,
        Mapping.Use.NONE, false));
    MAP.addMapping(new CalendarMapping("modifiedDate", "dtmodified", Mapping.Use.NONE,
        Mapping.Use.NONE, false));
    
    OWNER_ID_TABLE_MAPPING = new BbEnumMapping("OwnerName", "owner_table", Mapping.Use.INPUT,
        Mapping.Use.INPUT, false);
    
    // These strings are the values kept in owner_table for each OwnerType, and both reading and
    // writing the owner type go through these bindings.
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.COURSE, "COURSE_MAIN");
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.GROUP, "GROUPS");
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.SYSTEM, "SYSTEM");
    
    // The owner_table column is used twice: here as the owner type, and inside OwnerIdMapping to
    // decide which type the owner id gets.
    MAP.addMapping(OWNER_ID_TABLE_MAPPING);
    // Added last because it reads through the enum mapping above. It types owner_pk1 per row from
    // owner_table.
    MAP.addMapping(new ConferenceOwnerDbMap.OwnerIdMapping(OWNER_ID_TABLE_MAPPING));
  }
  
  /**
   * An inner class to mimic the functionality of the IdMapping to map the
   * appropriate prefix onto the owner ID string based on the type of owner.
   */
  private static class OwnerIdMapping extends IdMapping
  {
    /**
     * The mapping to extract the owner type from the database.
     */
    private BbEnumMapping _ownerMapping = null;
    
    /**
     * Create the mapping based on the mapping used to get the type of owner.
     */
    public OwnerIdMapping(BbEnumMapping ownerMapping)
    {
      // Built with NULL_DATA_TYPE because owner_pk1 can point at a course, group or system owner.
      // Both unmarshall methods read the owner type and regenerate the Id from its external string
      // with ownerType.toDataType().
      super("OwnerId", DataType.NULL_DATA_TYPE, "owner_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT,
          false);
      // This is the same instance registered on MAP, so both read owner_table the same way.
      _ownerMapping = ownerMapping;
    }
    
    /**
     * Unmarshall the Id from the ResultSet. Use the ownerMapping to map
     * the owner type to the appropriate data type and re-generate the Id object.
     * 
     * @param rst
     *          The ResultSet to extract from.
     * @param strTablePrefix
     *          The table alias used for the columns.
     */
    public Object unmarshall(Container container, ResultSet rst, String strTablePrefix)
        throws SQLException, PersistenceException
    {
      // Get the Id.
      Id id = (Id)super.unmarshall(container, rst, strTablePrefix);
      // Extract the owner type from the database.
      ConferenceOwner.OwnerType ownerType = (ConferenceOwner.OwnerType)_ownerMapping.unmarshall(
          container, rst, strTablePrefix);
      // Re-generate the id.
      return container.generateId(ownerType.toDataType(), id.toExternalString());
    }
    
    /**
     * Unmarshall the Id from the CallableStatement. Use the ownerMapping to map
     * the owner type to the appropriate data type and re-generate the Id object.
     * 
     * @param stmt
     *          The CallableStatement to extract from.
     * @param nStartPos
     *          The start position of the Id variables to be unmarshalled.
     */
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
        throws SQLException, PersistenceException
    {
      // Get the Id.
      Id id = (Id)super.unmarshall(container, stmt, nStartPos);
      // Extract the owner type from the database.
      ConferenceOwner.OwnerType ownerType = (ConferenceOwner.OwnerType)_ownerMapping.unmarshall(
          container, stmt, nStartPos);
      // Re-generate the id.
      return container.generateId(ownerType.toDataType(), id.toExternalString());
    }
  }
}
