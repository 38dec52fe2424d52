package blackboard.persist.course.impl;

import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CartridgeDbLoaderEx;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

/**
 * Database loader for the blackboard.data.course.Cartridge data type
 *
 */
public class CartridgeDbLoaderImpl extends NewBaseDbLoader<Cartridge>
       implements CartridgeDbLoaderEx
{
  /**
   * Loads the Cartridge associated with the given Id
   *
   * @param id The id to load by
   * @return The Cartridge
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Cartridge loadById(Id id)
         throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads the Cartridge associated with the given Id
   *
   * @param id The id to load by
   * @param con Database connection to use, null means to use the default connection
   * @return The Cartridge
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Cartridge loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CartridgeDbMap.MAP);
    query.addWhere("id", id);
    // A missing row is reported as KeyNotFoundException, as the method signature declares.
    return super.loadObject(query, con);
  }

  /**
   * Loads the Cartridge associated with the given identifier
   *
   * @param strIdentifier The identifier to load by
   * @param strPublisherName The publisher name to load by
   *
   * @return The Cartridge
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByIdentifierAndPublisherName(strIdentifier, strPublisherName, null);
  }

  /**
   * Loads the Cartridge associated with the given identifier
   *
   * @param strIdentifier The identifier to load by
   * @param strPublisherName The publisher name to load by
   * @param con Database connection to use, null means to use the default connection
   *
   * @return The Cartridge
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // This overload always restricts the lookup to the CARTRIDGE type. Other types need the method
    // below.
    return loadByIdentifierAndPublisherNameAndType(strIdentifier, strPublisherName, Cartridge.Type.CARTRIDGE, con);
  }

  /**
   * Loads the Cartridge associated with the given identifier, publisher name and type.
   */
  public Cartridge loadByIdentifierAndPublisherNameAndType(String strIdentifier, String strPublisherName, Cartridge.Type type, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CartridgeDbMap.MAP);
    query.addWhere("Identifier", strIdentifier);
    query.addWhere("PublisherName", strPublisherName);
    query.addWhere("Type", type);
    // All three values must match. Passing null for a value adds the where clause with a null
    // argument.
    return super.loadObject(query, con);
  }
}
