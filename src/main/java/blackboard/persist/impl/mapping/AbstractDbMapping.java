package blackboard.persist.impl.mapping;

/**
 * Base mapping implementation.
 * 
 */
public abstract class AbstractDbMapping implements DbMapping 
{
    private String _strName = null;
    private String _strPhysicalName = null;
    private Use _eInsertUse = null;
    private Use _eUpdateUse = null;
    /**
     * Marks a column that is all or part of the primary key.
     */
    private boolean _bIsPrimaryKey = false;

    /**
     * The dynamic flag indicates that an object attribute can change.
     * Reference objects will not be cached if they are dynamic and
     * they will need to be requeried each time.
     */
    protected boolean _isDynamic = false;

    /**
     * @param strName See getName doc.
     * @param eInsertUse See getInsertUse doc.
     * @param eUpdateUse See getUpdateUse doc.
     * @param bIsPrimaryKey See getIsPrimaryKey doc.
     */
    public AbstractDbMapping(String strName, Use eInsertUse, Use eUpdateUse, boolean bIsPrimaryKey)
    {
        _strName = strName;
        _eInsertUse = eInsertUse;
        _eUpdateUse = eUpdateUse;
        _bIsPrimaryKey = bIsPrimaryKey;
    }

    /**
     * Returns the name that is used to access the object field
     * being mapped.  This value corresponds to the property name
     * "foo" for a getter/setter pair "getFoo/setFoo".
     * @return Name property value
     */
    public String getName()
    {
        return _strName;
    }

    /**
     * setter for name
     * @param value the name
     */
    public void setName(String value)
    {
        _strName = value;
    }

    /**
     * Returns the name that is used to map to the underlying DB
     * field value. Normally, this is the name of the table column
     * associated with the member name, but in some cases this overlap is not
     * sufficient and we need to extend the PhysicalName tracking so that
     * we can direct writes to a different target column then what was
     * originally specified.
     * @return the physical name of the field
     */
    public String getPhysicalName()
    {
        // Without an explicit physical name the logical name doubles as the column name, so "foo"
        // maps to column "foo".
        if (_strPhysicalName != null)
        {
            return _strPhysicalName;
        }
        return _strName;
    }

    /**
     * The physical name of the field
     * @param physicalName name of the field
     */
    public void setPhysicalName(String physicalName)
    {
        _strPhysicalName = physicalName;
    }

    /**
     * Indicates if this entry points to a dynamic value.
     * @return true for a dynamic value entry
     */
    public boolean isDynamic()
    {
        return _isDynamic;
    }

    /**
     * Returns the prefix to use for this mapping.
     * @return the prefix to use for this mapping
     */
    public Prefix getPrefix()
    {
        // Subclasses override this to use a prefix other than the table.
        return Prefix.TABLE;
    }

    /**
     * Type of insert operation that we're permitting of this
     * data element
     * @return the insert operation that we're allowing
     */
    public Use getInsertUse()
    {
        return _eInsertUse;
    }

    /**
     * Type of update operation that we're permitting of this
     * data element.
     * @return the update operation that we're allowing
     */
    public Use getUpdateUse()
    {
        return _eUpdateUse;
    }

    /**
     * If this map represents a primary key or part of a multi-column
     * primary key, then this flag should be set.
     * @return flag that indicates if this map represents a primary key.
     */
    public boolean getIsPrimaryKey()
    {
        return _bIsPrimaryKey;
    }

    /**
     * This utility method builds a fully qualified 
     * column name so it can be prefixed by all subclasses 
     * @param strPrefix - a table name or alias
     * @param strName - a column name
     * @return - a fully qualified name
     */
    protected String buildColumnName(String strPrefix, String strName)
    {
        // Prefix joining follows MappingUtils so subclasses build names the same way.
        return MappingUtils.buildColumnAlias(strPrefix, strName);
    }
    
    /**
     * Creates a shallow copy of the object
     * @return copy of the object
     */
    @Override
    public Object clone()
    {
        try
        {
            // Shallow: the copy shares any mutable field values with the original.
            return super.clone();
        }
        catch (CloneNotSupportedException err)
        {
            // Should never occur.
            throw new InternalError(err.getMessage());
        }
    }


}
