package blackboard.persist;

/**
 * This class should not be used except in the cases where an Id object is logically required by the
 * system, but it cannot be created because the necessary information to do so is not available.  An
 * UnsetId always has the hashcode value -1 and equals every other UnsetId.
 *
 */

public class UnsetId extends blackboard.persist.Id
{
  ////////////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////////////
  /** The string representation of an unset id. */
  public static final String TO_STR = "{unset id}";

  ////////////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public UnsetId()
  {
    // Set the base class-level attributes
    super(DataType.NULL_DATA_TYPE);
  }

  public boolean isSet()
  {
    return(false);
  }

  public boolean equals(Object obj)
  {
    if(this == obj) {
      return(true);
    }

    // Every UnsetId equals every other, and the constant hash of -1 matches that.
    if(obj instanceof UnsetId) {
      return(true);
    }

    return(false);
  }

  // All UnsetIds compare as equal; the cast rejects other Id types.
  public int compareTo(Id obj)
      throws ClassCastException
  {
    // The cast is there only to reject other Id types with ClassCastException.
    UnsetId target = (UnsetId)obj;

    return(0);
  }

  public int hashCode()
  {
    return(-1);
  }

  public String toExternalString()
  {
    return(TO_STR);
  }

  public String toString()
  {
    return(TO_STR);
  }

  @Override
  public void setContainer(Container container)
  {
    // The container and data type are fixed, so all UnsetIds stay interchangeable.
    throw new RuntimeException("Can't set container on UnsetId");
  }

  @Override
  public void setDataType(DataType dataType)
  {
    throw new RuntimeException("Can't set data type on UnsetId");
  }

}
