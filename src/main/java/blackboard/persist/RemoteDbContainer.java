package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * A container for Ids used in a remote DB environment.
 */

public class RemoteDbContainer implements Container
{
  ////////////////////////////////////////////////////////////////////////////////
  // Private Member Variables
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * A container used to store version information
   */
  private AppVersion _defaultAppVersion;

  ////////////////////////////////////////////////////////////////////////////////
  // Public static members
  ////////////////////////////////////////////////////////////////////////////////
  /**
   * The REMOTE DB 6x container.
   */
  public static final RemoteDbContainer BB6X_CONTAINER = new RemoteDbContainer( new AppVersion( "blackboard" , "remote" , "6.x" ) );

  public RemoteDbContainer(final AppVersion defaultAppVersion)
  {
    // Set the default member variables
    _defaultAppVersion = defaultAppVersion;
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  // Public Member Methods
  ////////////////////////////////////////////////////////////////////////////////
  // Getter methods
  public AppVersion getAppVersion()
  {
    return(_defaultAppVersion);
  }
  
  /**
   * Retrieves the default instance of a RemoteDbContainer, which is the
   * remote 6.x container.
   * @return The remote 6.x RemoteDbContainer.
   */
  public static synchronized RemoteDbContainer getDefaultInstance() {
    return BB6X_CONTAINER;
  }


  /**
   * Generate an ID using the supplied external string id
   *
   * @param  dataType The DataType object for this ID
   * @param  strKey   An externally known string used to construct the ID
   * @return The generated Id
   * @throws blackboard.persist.PersistenceException
   */
  public Id generateId(final DataType dataType, final String strKey)
      throws PersistenceException
  {
    try {
      // Keys parsed from a string always get the default second key of 1.
      return(new PkId(this, dataType, strKey));
    } catch (IllegalArgumentException iae) {
      throw(new PersistenceException(
                  "Unable to generate id.  The provided key value is invalid", iae));
    }
  }

  /**
   * Generate an ID using the supplied primary keys
   *
   * @param  dataType The DataType object for this ID
   * @param  nKey1    The first primary key for the ID
   * @param  nKey2    The second primary key for the ID
   * @return The generated Id
   * @throws blackboard.persist.PersistenceException
   */
  public Id generateId(final DataType dataType, final int nKey1, final int nKey2)
      throws PersistenceException
  {
    try {
      return(new PkId(this, dataType, nKey1, nKey2));
    } catch (IllegalArgumentException iae) {
      throw(new PersistenceException(
                  "Unable to generate id.  The provided key value(s) are invalid", iae));
    }
  }

  /**
   * Generate an ID using a single primary key
   *
   * @param  dataType The DataType object for this ID
   * @param  nKey     The primary key for the ID
   * @return The generated Id
   * @throws blackboard.persist.PersistenceException
   */
  public Id generateId(final DataType dataType, final int nKey)
      throws PersistenceException
  {
    // A single key is paired with the default second key 1.
    return(generateId(dataType, nKey, PkId.DEFAULT_PK2));
  }

  /**
   * Tests to see if the given id matches this Container.
   * If valid, this implies that the given Id can be
   * deserialized back to an Id given this Container.
   * @param id the Id to test.
   * @return true if the Id matches this container, <B>false</B> otherwise.
   */
  public boolean isValidId(Id id) {
    // Unlike the XML container, this does not check that the id belongs to this container
    // instance.
    return id != null && id.isSet() && id instanceof PkId;
  }
}
