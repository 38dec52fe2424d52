package blackboard.persist;

/**
 * An Id whose key is a sequence number generated in memory when the Id
 * is created.
 */

class SequenceId extends Id
{
    // Private member variables
    /**
     * The sequence number of this ID.
     */
    private int _sequenceId;

    /**
     * Shared by all data types and starts at zero per JVM, so keys are not stable across restarts.
     */
    static private int count = 0;
    static private Object lock = new Object();

    ////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param dataType A DataType object for the data type that associated
     *                 with this Id.
     */
    public SequenceId(final DataType dataType)
    {
        // Set the base class-level attributes
        super(dataType);

        // Take the next sequence number
        synchronized(lock)
        {
            // Taken under the lock so two threads never receive the same number; after
            // Integer.MAX_VALUE it wraps to negative values.
            _sequenceId = count++;
        }
    }

    public boolean isSet()
    {
        return (true);
    }

    public int getKey()
    {
        return _sequenceId;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return (true);
        }

        if (obj instanceof SequenceId)
        {
            SequenceId target = (SequenceId) obj;

            // Equality also needs the same data type and container, even though the numbers are
            // unique per JVM.
            return ((this.hasSameDataType(target)) &&
                    (this.hasSameContainer(target)) &&
                    (this._sequenceId == target.getKey()));
        }

        return (false);
    }

    // Orders ascending by sequence number.
    public int compareTo(Id obj)
            throws ClassCastException
    {
        // Only other SequenceIds can be compared; any other Id type throws ClassCastException.
        SequenceId anId = (SequenceId) obj;
        if (this._sequenceId < anId._sequenceId)
        {
            return (-1);
        }
        if (this._sequenceId > anId._sequenceId)
        {
            return (1);
        }
        return (0);
    }

    public int hashCode()
    {
        return (_sequenceId);
    }

    public String toExternalString()
    {
        return (Integer.toString(_sequenceId));
    }

    /**
     * {@inheritDoc}
     *
     * @see blackboard.persist.Id#toString()
     */
    @Override
    public String toString()
    {
        return "SequenceId{key=" + toExternalString()
                + ", dataType=" + getDataType()
                + ", container=" + getContainer() + "}";
    }

    /**
     * @see blackboard.persist.Id#setContainer(blackboard.persist.Container)
     */
    public void setContainer(Container container)
    {
        // The container cannot change after construction, which keeps equals and hashCode stable.
        throw new RuntimeException("Can't set container on a sequence id");
    }
}
