package blackboard.persist;

import blackboard.data.BbObject;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * The generic parent Id type.
 * <p>
 * The nature of an id is described by its DataType. A valid Id is set and has a non-null DataType value.
 * <p>
 * Most use of an Id should be limited to marshalling the object for persisting, or generating it from a
 * persisted representation.
 */
public abstract class Id implements Comparable<Id>
  {

  // protected constructors/subclasses

  /**
   * Constructs a new Id of the given container and dataType.
   * <p>
   * Both the container and dataType are required to be non-null.
   * 
   * @param container
   *          the associated Container.
   * @param dataType
   *          the new Id's DataType, which identifies the Id's object type.
   * @throws NullPointerException
   *           if either container or dataType are null.
   */
  protected Id(Container container, DataType dataType)
    {
    // Both are checked before either field is set, so a rejected Id never holds a partial state.
    if(container == null || dataType == null)
        {
        throw new NullPointerException("Container and DataType are required values and can not be null");
        }

    _container = container;
    _dataType = dataType;
    }

  /**
   * Constructs a new Id of the given dataType, without a Container.
   * <p>
   * A dataType is a required value and therefore can not be null.
   * 
   * @param dataType
   *          the new Id's DataType, which identifies the Id's object type.
   * @throws NullPointerException
   *           if dataType is null.
   */
  protected Id(DataType dataType)
    {
    if(dataType == null)
        {
        throw new NullPointerException("DataType is a required value and can not be null");
        }

    // Ids built this way have no container, so matchesContainer and hasSameContainer return false
    // until setContainer is called.
    _container = null;
    _dataType = dataType;
    }

  // public API

  /**
   * Returns a boolean indicating if the Id is set.
   * 
   * @return boolean indicating if the Id is set.
   */
  public abstract boolean isSet();

  /**
   * Returns a boolean indicating if the Id is set.
   * 
   * @return boolean indicating if the Id is set.
   */
  public boolean getIsSet()
    {
    return isSet();
    }

  /**
   * This method exists to make error handling on integration boundaries easy. It is not generally intended
   * for use on an ordinary application boundary.
   * 
   * @throws KeyNotFoundException
   *           if the Id is not set.
   */
  public final void assertIsSet() throws KeyNotFoundException
    {
    if(!isSet())
        {
        throw new KeyNotFoundException("Id not set");
        }
    }

  /**
   * This method exists to make error handling on integration boundaries easy. It is not generally intended
   * for use on an ordinary application boundary.
   * 
   * @param targetDataType
   *          the DataType to check the Id against.
   * @throws KeyNotFoundException
   *           if the Id does not match the given DataType.
   */
  public final void assertMatchesDataType(DataType targetDataType) throws KeyNotFoundException
    {
    if(!matchesDataType(targetDataType))
        {
        throw new KeyNotFoundException("Id of type " + _dataType + " does not match expected type: "
            + targetDataType);
        }
    }

  /**
   * This method exists to make error handling on integration boundaries easy. It is not generally intended
   * for use on an ordinary application boundary.
   * 
   * @param targetContainer
   *          the Container to check the Id against.
   * @throws KeyNotFoundException
   *           if the Id does not match the given Container.
   */
  public final void assertMatchesContainer(Container targetContainer) throws KeyNotFoundException
    {
    if(!matchesContainer(targetContainer))
        {
        throw new KeyNotFoundException("Id with container " + _container
            + " does not match expected container: " + targetContainer);
        }
    }

  /**
   * Returns a boolean indicating if the given Id has the same DataType as this Id.
   * 
   * @param id
   *          the Id to compare with.
   * @return a boolean indicating if the DataType values are equal.
   */
  public boolean hasSameDataType(Id id)
    {
    // Throws NullPointerException if id is null.
    return matchesDataType(id.getDataType());
    }

  /**
   * Returns a boolean indicating if the given Id has the same Container as this Id. If this Id does not hold
   * a Container, false is returned.
   * 
   * @param id
   *          the Id to compare with.
   * @return a boolean indicating if the Id's Container values are equal.
   */
  public boolean hasSameContainer(Id id)
    {
    return matchesContainer(id.getContainer());
    }

  /**
   * Returns a boolean indicating if this Id is valid for the given DataType: the targetDataType parameter is
   * not null and equals getDataType().
   * 
   * @param targetDataType
   *          the DataType to check the Id against.
   * @return a boolean indicating if this Id is valid against the target DataType.
   */
  public boolean matchesDataType(DataType targetDataType)
    {
    boolean matches = false;

    if(targetDataType != null)
        {
        // equals is called on the argument, so a null target gives false rather than an exception.
        matches = targetDataType.equals(_dataType);
        }

    return matches;
    }

  /**
   * Returns a boolean indicating if this Id's Container equals the given Container. If this Id does not hold
   * a Container, false is returned.
   * 
   * @param targetContainer
   *          the Container to check the Id against.
   * @return a boolean indicating if this Id is valid against the target Container.
   */
  public boolean matchesContainer(Container targetContainer)
    {
    // A container-less Id matches nothing, not even a null target.
    return _container != null && _container.equals(targetContainer);
    }

  /**
   * Returns the associated Container of this Id, or null if it has none.
   * 
   * @return the Container where this Id is mapped.
   */
  public Container getContainer()
    {
    return _container;
    }

  /**
   * Sets the Container (database, etc.) where the Id will be mapped.
   * 
   * @param container
   *          the new Id's container, which can not be null.
   */
  public void setContainer(Container container)
    {
    // The container can be changed after construction, but never cleared back to null.
    if(container == null)
        {
        throw new NullPointerException("Container is a required value and can not be null");
        }
    _container = container;
    }

  /**
   * Returns the associated DataType of this Id.
   * 
   * @return the Id's DataType.
   */
  public DataType getDataType()
    {
    return _dataType;
    }

  /**
   * Sets the Id's DataType, which can not be null.
   * 
   * @param dataType
   *          the DataType of the Id.
   */
  public void setDataType(DataType dataType)
    {
    if(dataType == null)
        {
        throw new NullPointerException("DataType is a required value and can not be null");
        }
    _dataType = dataType;
    }

  /**
   * Returns a boolean indicating if the given object is an equal Id.
   * 
   * @param id
   *          the object to compare with.
   * @return boolean indicating if the objects are equal.
   */
  @Override
  public abstract boolean equals(Object id);

  /**
   * Compares this Id with the given Id.
   * 
   * @param id
   *          the Id to compare with.
   * @return the comparison result of two Ids.
   * @throws ClassCastException
   *           if the Ids can not be compared.
   */
  public abstract int compareTo(Id id) throws ClassCastException;

  /**
   * Returns an integer value suitable for storing instances of the Id type in containers.
   * 
   * @return integer hash value for this object.
   */
  @Override
  public abstract int hashCode();

  /**
   * Returns the external String representation of this Id.
   * 
   * @return the String representing this Id.
   */
  public abstract String toExternalString();

  /**
   * Returns the external String representation of this Id.
   * 
   * @return the String representing this Id.
   */
  public String getExternalString()
    {
    return toExternalString();
    }

  /**
   * Returns a debug representation of the Id value.
   * 
   * @return String the Id's debug value.
   */
  @Override
  public abstract String toString();

  /**
   * Constructs a new SequenceId of the given DataType, without a backing Container.
   * 
   * @param dataType
   *          the new Id's DataType, which identifies the Id's object type.
   * @return the new Id instance.
   */
  public static Id newId(DataType dataType)
    {
    // Built with no container, so container checks on the result fail until one is set.
    return new SequenceId(dataType);
    }

  /**
   * Returns a boolean indicating if the submitted Id is valid. Verifies the Id is not null, isSet() indicates
   * a key value was set, and has a DataType set.
   * 
   * @param id
   *          the Id to be verified.
   * @return boolean indicating if the id is considered valid.
   */
  public static boolean isValid(Id id)
    {
    // The DataType check holds for any instance built by the constructors shown, since they and
    // setDataType reject null.
    return (id != null && id.isSet() && id.getDataType() != null);
    }

  /**
   * Returns a boolean indicating if the submitted Id is valid and an instance of PkId.
   * 
   * @param id
   *          the Id to evaluated.
   * @return a boolean if the given Id, is of PkId and is valid.
   */
  public static boolean isValidPkId(Id id)
    {
    // Parses as (isValid && instanceof) ? true : false, so the conditional adds nothing to the
    // result.
    return isValid(id) && id instanceof PkId ? true : false;
    }

  /**
   * Generates a new {@link Id} for a given key string, using the default persistence manager.
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param strKey
   *          the key string for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id to be returned is not valid.
   */
  public static Id generateId(DataType dataType, String strKey) throws PersistenceException
    {
    // The default persistence manager comes from the current service factory, so results depend on
    // the active context.
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    return bbPm.generateId(dataType, strKey);
    }

  /**
   * Generates a new {@link Id} for a given pk1, pk2 combination, using the default persistence manager.
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param nKey1
   *          the first key integer value for the new Id.
   * @param nKey2
   *          the second key integer value for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id to be returned is not valid.
   */
  public static Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException
    {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    return bbPm.generateId(dataType, nKey1, nKey2);
    }

  /**
   * Generates a new {@link Id} for a given pk1, using the default persistence manager.
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param nKey1
   *          the integer key value for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id to be returned is not valid.
   */
  public static Id generateId(DataType dataType, int nKey1) throws PersistenceException
    {
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // Delegates to the manager's single-key form.
    return bbPm.generateId(dataType, nKey1);
    }

  /**
   * As generateId(DataType, int), for keys held as long.
   */
  public static Id generateId(DataType dataType, long nKey1) throws PersistenceException
    {
    if(nKey1 < Integer.MIN_VALUE || nKey1 > Integer.MAX_VALUE)
        {
        throw new PersistenceException("Key value out of range: " + nKey1);
        }
    return generateId(dataType, (int) nKey1);
    }

  /**
   * The Id of the given external string, or null when the string is null or empty.
   * 
   * @throws PersistenceRuntimeException
   *           if the string is no valid Id of the data type.
   */
  public static Id toId(DataType dataType, String strKey)
    {
    if(strKey == null || strKey.length() == 0)
        {
        return null;
        }
    try
        {
        return generateId(dataType, strKey);
        }
    catch(PersistenceException e)
        {
        throw new PersistenceRuntimeException(e);
        }
    }

  /**
   * The Id of the given key.
   * 
   * @throws PersistenceRuntimeException
   *           if the key is no valid Id of the data type.
   */
  public static Id toId(DataType dataType, int nKey1)
    {
    try
        {
        return generateId(dataType, nKey1);
        }
    catch(PersistenceException e)
        {
        throw new PersistenceRuntimeException(e);
        }
    }

  /**
   * The external string of the Id, or null when there is no Id.
   */
  public static String safeGetExternalString(Id id)
    {
    return (id == null) ? null : id.toExternalString();
    }

  /**
   * The external string form of an Id string: a bare key such as "123" becomes "_123_1"; any other
   * string is returned as it is.
   */
  public static String stringToString(String strId)
    {
    if(strId != null && strId.matches("\\d+"))
        {
        return "_" + strId + "_" + PkId.DEFAULT_PK2;
        }
    return strId;
    }

  /**
   * Unset singleton value for use.
   */
  public static final Id UNSET_ID = new UnsetId();

  /**
   * Loads a referenced object.
   * 
   * @return the associated object.
   * @throws PersistenceException
   *           if the Id is invalid and can not load an object.
   */
  public final BbObject load() throws PersistenceException
    {
    // The cast fails with ClassCastException if a subclass's loadObject returns something other
    // than a BbObject.
    return (BbObject) loadObject();
    }

  /**
   * Loads the object identified by the Id as an Object. By default this Id type can not be loaded directly.
   * 
   * @return the Object loaded by the Id.
   * @throws PersistenceException
   *           if the descendant object does not support this behavior.
   */
  public Object loadObject() throws PersistenceException
    {
    // Subclasses that can load override this; the base refuses every load.
    throw new PersistenceException("The current Id type can not be directly loaded.");
    }

  // private variables

  private Container _container = null;
  private DataType _dataType = null;

  } // end Id
