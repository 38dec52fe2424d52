package blackboard.data.registry;

import blackboard.persist.DataType;

public class ApplicationRegistryEntry extends RegistryEntry 
{
  private static final long serialVersionUID = -4554645173960239362L;
  
    /*
     * DataType
     *
     * Static member that represents this data type.
     * It is used by the database loading/storing modules as a run-time type identifier.
     */
    public static final DataType DATA_TYPE = new DataType(ApplicationRegistryEntry.class);

    /**
     * Default constructor.
     */
    public ApplicationRegistryEntry()
    {
        // Key and value both start as null. The application attribute is still initialised by the
        // two-argument constructor.
        this(null, null);
    }

    /**
     * Constructor takes a key and a value for the newly created registry entry.
     *
     * @param strKey the key of Registry Entry
     * @param strValue the value of Registry Entry
     */
    public ApplicationRegistryEntry(String strKey, String strValue)
    {
        super(strKey, strValue);
        // Initialised to an empty string, so a new entry carries an application attribute before
        // setApplication is called.
        _bbAttributes.setString(ApplicationRegistryEntryDef.APPLICATION, "");
    }

    public String getApplication()
    {
        // Reads through getSafeString, unlike the setter, which stores whatever it is given.
        return _bbAttributes.getSafeString(ApplicationRegistryEntryDef.APPLICATION);
    }

    public void setApplication(String iApplication)
    {
        _bbAttributes.setString(ApplicationRegistryEntryDef.APPLICATION, iApplication);
    }
  
    /**
     * getDataType
     *
     * Accessor method to retrieve the appropriate data type for this object.
     * This value is stored in the data type member of this class.
     *
     * @return  DataType object that represent data type of this class.
     */
    @Override
    public DataType getDataType ()
    {
        return DATA_TYPE;
    }
}
