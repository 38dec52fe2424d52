package blackboard.persist;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class is the DB specific implementation of an ID.  It stores the
 * identity of an object within a database by using a unique primary key paired
 * with another unique primary key (that is shared by multiple values of the
 * first key).  This is also known as a table-based ID.
 */

public class PkId extends blackboard.persist.Id
{
  // Private member variables
  /**
   * The primary key for this ID, which are unique within the database.
   */
  private int _nPk1 = ID_NOT_SET;
  /**
   * Both keys start at -1 so a value left unset fails the non-negative check.
   */
  private int _nPk2 = ID_NOT_SET;
  /**
   * Within the system, this is the value used to initialize unset primary key values (i.e. -1)
   */
  private static final int ID_NOT_SET = -1;
  /**
   * The value used for keys when only one key is necessary (i.e. 1)
   */
  public static final int  DEFAULT_PK2 = 1;


  ////////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   *
   * @param   container   A container object associated with this data entity
   * that contains information used to identify the entity.
   * @param   dataType    A DataType object for the data type that associated
   * with this Id.
   * @param   nPk1        The primary key value for this ID.
   * @param   nPk2        The second primary key value (shared by multiple values
   * of nPk1) for this ID.
   *
   * @exception IllegalArgumentException  Thrown every time an illegal argument is supplied
   */
  public PkId(final Container container,
              final DataType dataType,
              final int nPk1,
              final int nPk2)
      throws IllegalArgumentException
  {
    // Set the base class-level attributes
    super(container, dataType);

    // Set the values of this PkId
    _nPk1 = nPk1;
    _nPk2 = nPk2;

    validateKeyValues();
  }

  /**
   * Constructor
   *
   * @param   container   A container object associated with this data entity
   * that contains information used to identify the entity.
   * @param   dataType    A DataType object for the data type that associated
   * with this Id.
   * @param   strPk1      The first primary key value for this ID, as a string.
   * @param   strPk2      The second primary key value for this ID, as a string.
   *
   * @exception IllegalArgumentException  Thrown every time an illegal argument is supplied
   */
  public PkId(final Container container,
              final DataType dataType,
              final String strPk1,
              final String strPk2)
      throws IllegalArgumentException
  {
    // Set the base class-level attributes
    super(container, dataType);

    // Parse the string of primary keys
    try {
    	// A null string leaves that key at -1, so validation rejects it; null is not a way to get
    	// a default.
    	if(strPk1 != null) {
	      _nPk1 = (Integer.parseInt(strPk1));
    	}

    	if(strPk2 != null) {
	      _nPk2 = (Integer.parseInt(strPk2));
    	}
    } catch (NumberFormatException nfe) {
      throw new IllegalArgumentException(nfe.toString());
    }

    validateKeyValues();
  }

  /**
   * Constructor used to generate an ID from an externally known String
   *
   * @param   container   A container object associated with this data entity
   * that contains information used to identify the entity.
   * @param   dataType    A DataType object for the data type that associated
   * with this Id.
   * @param   strKey      An externally known string used to construct an ID
   * (takes the place of a primary key 1 - second key is read from a second run of
   * digits if present, otherwise it takes the default value)
   *
   * @exception IllegalArgumentException  Thrown every time an illegal argument (or insufficient keys) is supplied
   */
  public PkId(final Container container,
              final DataType dataType,
              final String strKey)
      throws IllegalArgumentException
  {
    // Set the base class-level attributes
    super(container, dataType);

    // Parse the string of primary keys
    Pattern pattern;
    Matcher m;
    try {
        // Takes the first run of digits as pk1 and the next run, if any, as pk2: "_123_5" gives
        // pk1 123 and pk2 5, while "123" gives pk2 the default 1.
        pattern = Pattern.compile("\\d+");
        m = pattern.matcher(strKey);
        // A null key makes matcher throw, which the general catch turns into
        // IllegalArgumentException.
        if(m.find()) {
            // A digit run too long for an int makes parseInt throw, also reported as unparseable.
            _nPk1 = Integer.parseInt(m.group(0));
            _nPk2 = m.find() ? Integer.parseInt(m.group(0)) : DEFAULT_PK2;
        } else {
            throw new IllegalArgumentException("Invalid PkId string provided [" + strKey + "].");
        }
    } catch (PatternSyntaxException pse) {
    	// the pattern is a constant, so this is not expected
    } catch (Exception e) {
        // The "Invalid" exception thrown above is itself caught here, so callers only ever see
        // this message.
        throw new IllegalArgumentException("Unable to parse provided PkId string [" + strKey + "].");
    }

    validateKeyValues();
  }

  private void validateKeyValues() throws IllegalArgumentException {
    // Zero passes; only negative keys, including the unset -1, are rejected.
    if((_nPk1 < 0) || (_nPk2 < 0)) {
      throw new IllegalArgumentException("PkId key values must be non-negative.");
    }
  }

  public boolean isSet()
  {
    // Always true, because every constructor rejects keys that were never set.
    return(true);
  }

  // Getter methods
  /**
   * Returns the value of the first primary key.
   * @return  The value of the first primary key.
   */
  public int getPk1()
  {
    return(_nPk1);
  }

  /**
   * Returns the value of the first primary key, the key of the row.
   * @return  The value of the first primary key.
   */
  public long getKey()
  {
    return(_nPk1);
  }

  /**
   * Returns the value of the second primary key.
   * @return  The value of the second primary key.
   */
  public int getPk2()
  {
    return(_nPk2);
  }

  /**
   * Data type and container must match as well as both keys, so equal numbers in different
   * containers are different ids.
   */
  public boolean equals(Object obj)
  {
    if(this == obj) {
      return(true);
    }

    if(obj instanceof PkId) {
      PkId target = (PkId)obj;

      return((this.hasSameDataType(target))                       &&
             (this.hasSameContainer(target))                      &&
             (this._nPk1 == target.getPk1()) &&
             (this._nPk2 == target.getPk2()));
    }

    return(false);
  }

  // Orders ascending by the first primary key, then by the second primary key.
  public int compareTo(Id obj)
      throws ClassCastException
  {
    // Throws ClassCastException for other Id types; container and data type are ignored, so
    // unequal ids may compare as 0.
    PkId anId = (PkId)obj;
    if(this._nPk1 < anId._nPk1) {
      return(-1);
    }
    if(this._nPk1 > anId._nPk1) {
      return(1);
    }
    if(this._nPk2 < anId._nPk2) {
      return(-1);
    }
    if(this._nPk2 > anId._nPk2) {
      return(1);
    }
    return(0);
  }

  /**
   * Uses pk1 alone, which is consistent with equals since equal ids share pk1.
   */
  public int hashCode()
  {
    return(_nPk1);
  }

  public String toExternalString()
  {
    // Produces "_12_1" for pk1 12, pk2 1; the string constructor reads this back as pk1 12 and the
    // stored pk2.
    return("_" + Integer.toString(_nPk1) + "_" + Integer.toString(_nPk2));
  }

  /**
   * {@inheritDoc}
   *
   * @see blackboard.persist.Id#toString()
   */
  @Override
  public String toString()
  {
    return "PkId{key="+toExternalString()+", dataType="+getDataType()+", container="+getContainer()+"}";
  }

  /**
   * {@inheritDoc}
   *
   * @throws PersistenceException
   * @see blackboard.persist.Id#loadObject()
   */
  @Override
  public Object loadObject() throws PersistenceException
  {
    try
    {
      // The loader is found by reflection through its public loadById(Id) method; any lookup or
      // invocation failure is reported as a PersistenceException.
      BbPersistenceManager bbPm = BbPersistenceManager.getInstance(getContainer());
      String strLoaderType = DataType.toDbLoaderType(getDataType());

      Loader loader = bbPm.getLoader(strLoaderType);
      Class<?> loaderClass = loader.getClass();
      Method method = loaderClass.getMethod("loadById", new Class[] {Id.class});
      return method.invoke(loader, new Object[] {this});
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to invoke \"loadById\" method on loader.", e);
    }
  }


}
