package blackboard.persist;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class PersistUtil
  {
  public static String createExternalIdString(Id id)
    {
    // Format is "<DataType name>;<external id>", the form generateId(String) parses back.
    return id.getDataType().getName() + ";" + id.toExternalString();
    }
    
  public static List<Id> generateIdsFromCommaSeparatedString(DataType dataType, String commaSepString) throws PersistenceException
    {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    
    List<Id> ids = new ArrayList<Id>();
    
    // Pieces are not trimmed, so spaces after commas go into the key; an empty string yields one
    // empty key.
    String[] strIds = commaSepString.split(",");
    for(int i = 0; i < strIds.length; i++)
      {
      ids.add(bbPm.generateId(dataType, strIds[i]));
      }
    
    return ids;
    }
  
  public static List<Id> generateIds(DataType dataType, String [] strIds) throws PersistenceException
    {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    
    List<Id> ids = new ArrayList<Id>();
    for(int i = 0; i < strIds.length; i++)
      {
      ids.add(bbPm.generateId(dataType, strIds[i]));
      }
    
    return ids;
    }
  
  
  /**
   * Generates multiple IDs from a list of String formatted IDs.
   *
   * The Strings are to be in the format of dataType;idValue.  i.e. blackboard.data.course.ICourse;1234-5678-98
   *
   * @param strIds
   *          the String formatted ids.
   * @return the generated Ids.
   * @throws IllegalArgumentException
   *           if an id string has no or an unknown DataType.
   * @throws PersistenceException
   *           if an Id can not be generated.
   */
  public static List<Id> generateIds(String[] strIds) throws IllegalArgumentException, PersistenceException
    {
    List<Id> ids = new ArrayList<Id>();
    for(int i = 0; i < strIds.length; i++)
      {
      Id theId = generateId(strIds[i]);
      ids.add(theId);
      }
    return ids;
    }
  
  /**
   * Generates a single ID from a String formatted ID.
   *
   * The String is expected in the format of dataType;idValue.  i.e. blackboard.data.course.ICourse;1234-5678-98
   *
   * @param fullId
   *          the String formatted id.
   * @return the generated Id.
   * @throws IllegalArgumentException
   *           if the string has no or an unknown DataType.
   * @throws PersistenceException
   *           if the Id can not be generated.
   */
  public static Id generateId(String fullId) throws IllegalArgumentException, PersistenceException
    {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    try
      {
      // The first ';' splits class from value, so the value itself may contain further ';'.
      int nIdx = fullId.indexOf(';');

      if (nIdx == -1)
        throw new IllegalArgumentException("No DataType value found in id string.");

      String className = fullId.substring(0, nIdx);
      String idValue = fullId.substring(nIdx + 1);

      // The class is loaded by name through Class.forName, so the type must be visible to this
      // class's loader.
      DataType dataType = new DataType(Class.forName(className));

      return bbPm.generateId(dataType, idValue);
      }
    catch (ClassNotFoundException cnfe)
      {
      // The ClassNotFoundException cause is not chained.
      throw new IllegalArgumentException("DataType value can not be mapped to a valid type.");
      }
    }
  
  /**
   * Determines if persisting the target object will require a database insert or if it can
   * be updated.
   *
   * @see #willRequireInsert(Container, Object, DbObjectMap)
   *
   * @return true if an insert is required.
   */
  public static boolean willRequireInsert(Object target, DbObjectMap map)
    {
    Container container = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();

    return willRequireInsert(container, target, map);
    }

  /**
   * Determines if persisting the target object against the supplied Container will require
   * a database insert or if it can be updated.
   *
   * This method performs no validations on an existing object; just if the ID is set to an
   * actual value at this point in time.
   *
   * @param container
   *          the Container to check against.
   * @param target
   *          the object to be persisted.
   * @param map
   *          the map used to read the target's "id" property.
   * @return true if an insert is required.
   */
  public static boolean willRequireInsert(Container container, Object target, DbObjectMap map)
    {
    try
      {
      // Any failure reading the "id" property, including a missing one or a non-Id value, counts
      // as needing an insert.
      return willRequireInsert(container, (Id) map.getTargetValue(target, "id"));
      }
    catch (Exception e)
      {
      // Id not set or an error occurred attempting to retrieve it. Assume insert
      return true;
      }

    }

  /**
   * Determines if persisting an Id will require a database insert or if it can
   * be updated.
   *
   * @see #willRequireInsert(Container, Id)
   *
   * @return true if an insert is required.
   */
  public static boolean willRequireInsert(Id id)
    {
    Container container = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();

    return willRequireInsert(container, id);
    }

  /**
   * Determines if persisting an Id against the supplied Container will require
   * a database insert or if it can be updated.
   *
   * This method performs no validations on an existing object; just if the ID is valid
   * for the Container at this point in time.
   *
   * @param container
   *          the Container to check against.
   * @param id
   *          the Id to check.
   * @return true if an insert is required.
   */
  public static boolean willRequireInsert(Container container, Id id)
    {
    try
      {
      // Insert whenever the Id is not valid for this container, e.g. unset, from another
      // container, or not a PkId; a null container also lands in the catch and returns true.
      return !container.isValidId(id);
      }
    catch (Exception e)
      {
      // Id not set or an error occurred attempting to retrieve it. Assume insert
      return true;
      }
    }
  }
