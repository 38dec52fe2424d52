package blackboard.persist;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable object wrapper for a BbObject class instance. Allows casting to a strongly typed loader
 * or sets of loaders for an inheritance hierarchy.
 */
public class DataType
{
    private String _name;

    private Class<?> _typeClass;

    // Cross-thread cache for dataType --> strLoaderType
    private static Map<DataType, String> _hmLoaderTypeCache = Collections.synchronizedMap(new HashMap<DataType, String>());

    // Cross-thread cache for dataType --> strPersisterType
    private static Map<DataType, String> _hmPersisterTypeCache = Collections.synchronizedMap(new HashMap<DataType, String>());

    /**
     * The null data type for special BbObject instances without a type class.
     */
    public final static DataType NULL_DATA_TYPE = new DataType((Class<?>) null);

    /**
     * The canonical string for the null data type
     */
    private final static String STR_NULL_DATA_TYPE = "NULL_DATA_TYPE";

    /**
     * Creates a data type object given the name of the fully qualified java class
     * 
     * @param name
     *            the name of the class for this data type
     * @deprecated use DataType(Class<?> typeClass)
     */
    @Deprecated
    public DataType(String name)
    {
        if (name != null)
        {
            _name = name;

            try
            {
                // A name that cannot be resolved keeps its name but has a null type class, which
                // makes the loader and persister lookups fail.
                _typeClass = Class.forName(_name);
            }
            catch (ClassNotFoundException e)
            {
                LogServiceFactory.getInstance().logDebug(e.getMessage(), e);

                _typeClass = null;
            }
        }
        else
        {
            _name = STR_NULL_DATA_TYPE;
            _typeClass = null;
        }
    }

    /**
     * Creates a data type object given the class object of the Data Type
     * 
     * @param typeClass
     *            class of the Data Type
     */
    public DataType(Class<?> typeClass)
    {
        _typeClass = typeClass;

        _name = (_typeClass == null) ? STR_NULL_DATA_TYPE : typeClass.getName();
    }

    /**
     * Compare two objects for equality.
     * 
     * @return true if type names are equal
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        // Equality and the hash code depend only on the name, so a string-built type and a
        // class-built type with the same class name are equal.
        if (obj instanceof DataType)
            return _name.equals(((DataType) obj).getName());
        else
            return false;
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    /**
     * Return the class object of the type.
     * 
     * @return Class object of this data type
     */
    public Class<?> getTypeClass()
    {
        return _typeClass;
    }

    /**
     * Returns the name of the BbObject type class.
     * 
     * @return String The name of the BbObject type.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Returns the same as getName.
     * 
     * @return String The name of the BbObject type.
     */
    public String toString()
    {
        return _name;
    }

    /**
     * Static method to access the type of BbObjectDbLoader to use
     * 
     * @param dataType
     * @return the loader string
     */
    public static String toDbLoaderType(DataType dataType)
    {
        // A null result is cached too, so a failed lookup is not retried.
        if (_hmLoaderTypeCache.containsKey(dataType))
            return _hmLoaderTypeCache.get(dataType);

        String strLoaderType = dataTypeToType(dataType, true);

        _hmLoaderTypeCache.put(dataType, strLoaderType);

        return strLoaderType;
    }

    /**
     * Static method to access the type of BbObjectDbPersister to use
     * 
     * @param dataType
     * @return the type string
     */
    public static String toDbPersisterType(DataType dataType)
    {
        if (_hmPersisterTypeCache.containsKey(dataType))
            return _hmPersisterTypeCache.get(dataType);

        String strPersisterType = dataTypeToType(dataType, false);

        _hmPersisterTypeCache.put(dataType, strPersisterType);

        return strPersisterType;
    }

    private static String dataTypeToType(DataType dataType, boolean bLoader)
    {
        // Identity check; a separately built null type passes this and then fails on its null type
        // class.
        if (dataType == NULL_DATA_TYPE)
            return null;

        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

        DataType tmpDataType = dataType;

        // check for a key
        if (bLoader)
        {
            // A LoaderKey or PersisterKey annotation overrides the naming convention.
            LoaderKey key = dataType.getTypeClass().getAnnotation(LoaderKey.class);

            if (key != null)
            {
                return key.value();
            }
        }
        else
        {
            PersisterKey key = dataType.getTypeClass().getAnnotation(PersisterKey.class);

            if (key != null)
            {
                return key.value();
            }
        }

        // Try the simple class name, walking up the superclasses until a loader/persister is found
        while (true)
        {
            try
            {
                // For example, a.b.Course gives "CourseDbLoader", or "CourseDbPersister" for
                // persisters.
                String strTemp = tmpDataType._name.substring(tmpDataType._name.lastIndexOf('.') + 1);

                strTemp += bLoader ? "DbLoader" : "DbPersister";

                if (bLoader)
                {
                    // Used only to check existence: if no loader is registered under that name it
                    // throws, and the search moves on to the superclass.
                    bbPm.getLoader(strTemp);
                }
                else
                {
                    bbPm.getPersister(strTemp);
                }

                return strTemp;
            }
            catch (Exception e)
            {
                try
                {
                    Class<?> thisClass = Class.forName(tmpDataType._name);

                    Class<?> parentClass = thisClass.getSuperclass();

                    // The search stops at the direct subclasses of BbObject, so BbObject itself is
                    // never tried.
                    if (!parentClass.getName().equals(BbObject.class.getName()))
                    {
                        // Needs a public no-argument constructor on the superclass; any failure
                        // ends the search with a null result.
                        Identifiable parentObj = (Identifiable) parentClass.newInstance();

                        tmpDataType = parentObj.getDataType();
                    }
                    else
                    {
                        break;
                    }
                }
                catch (Exception e1)
                {
                    break;
                }
            }
        }

        return null;
    }
}
