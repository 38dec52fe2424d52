package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * A container for XmlIds.
 *
 */

public class XmlContainer implements Container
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
   * The XML 5x application version
   */
  public static final AppVersion BB5X_APPVERSION = new AppVersion("blackboard", "bb", "5.x");
  /**
   * The XML 6x application version
   */
  public static final AppVersion BB6X_APPVERSION = new AppVersion("blackboard", "bb", "6.x");

  /**
   * The XML 5x container.
   */
  public static final XmlContainer BB5X_CONTAINER = new XmlContainer(BB5X_APPVERSION);

  /**
   * The XML 6.x container.
   */
  public static final XmlContainer BB6X_CONTAINER = new XmlContainer(BB6X_APPVERSION);

  ////////////////////////////////////////////////////////////////////////////////
  // Public Constructors
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   * @param defaultAppVersion the default application version
   */
  public XmlContainer(final AppVersion defaultAppVersion)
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
   * Retrieves the default instance of a XmlContainer. The default
   * container has the appversion set to blackboard bb 6.x.
   * @return An XmlContainer with "blackboard bb 6.x" as the appversion
   */
  public static synchronized XmlContainer getDefaultInstance() {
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
      // Any string the XmlId accepts is used unchanged; rejection is reported with a localized
      // message.
      return(new XmlId(this, dataType, strKey));
    } catch (IllegalArgumentException iae) {
      String[] args = {dataType.toString() , strKey , ""};
  	  String errMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("db.container.err.generate.id", args);
  	  throw(new PersistenceException(errMsg, iae));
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
      // Built in the same "_12_1" form that PkId.toExternalString produces.
      String strId = "_" + Integer.toString(nKey1) + "_"
                  + Integer.toString(nKey2);
      return(new XmlId(this, dataType, strId));
    } catch (IllegalArgumentException iae) {
      // Needs a non-null data type; a null one throws NullPointerException here, in place of the
      // intended message.
      String[] args = {dataType.toString() , Integer.toString(nKey1) , Integer.toString(nKey2)};
  	  String errMsg = BundleManagerFactory.getInstance().getBundle("platform").getString("db.container.err.generate.id", args);
  	  throw(new PersistenceException(errMsg, iae));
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
    // 1 is the same default second key used for PkId.
    return(generateId(dataType, nKey, 1));
  }

  /**
   * Tests to see if the given id matches this Container.
   * If valid, this implies that the given Id can be
   * deserialized back to an Id given this Container.
   * @param id the Id to test.
   * @return true if the Id matches this container, <B>false</B> otherwise.
   */
  public boolean isValidId(Id id) {
    // Requires this exact container instance, so an XmlId from another XmlContainer with the same
    // version is rejected.
    return id != null && id.isSet() && id.getContainer() == this && id instanceof XmlId;
  }
}
