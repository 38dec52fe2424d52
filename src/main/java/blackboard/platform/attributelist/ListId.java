package blackboard.platform.attributelist;

/**
 * A convenience object which contains a bunch of APIs for working with list's
 * IDs without having to parse through that logic all the time
 * 
 */
public class ListId
{

  private String _handle;

  public ListId(String handle)
  {
    _handle = handle;
  }

  /**
   * Creates the external ID for this list object
   * 
   * @return the external ID, handle, for this list object
   */
  public String generateExternalId()
  {
    // The external ID is the handle itself, with no changes.
    return getHandle();
  }

  /**
   * Create a full set of URL request parameters which would define this object -
   * as a sort of secondary view to its internal representation.
   * 
   * @return
   */
  public String generateRequestParameters()
  {
    // The handle is not URL-encoded, so any reserved characters in it pass through unchanged.
    return "listHandle=" + this.getHandle();
  }

  /**
   * Generates the assumption as to whether this list Id is either an external
   * systemwide list, or a list external to a particular course or organization.
   * The assumption being - NOT related to a specific course or organization
   * 
   * @return
   */
  public boolean isSystemLevel()
  {
    // This always returns true, whatever the handle is.
    return true;
  }

  @Override
  public String toString()
  {
    return "ListId [handle: " + _handle + "]";
  }

  public String getHandle()
  {
    return _handle;
  }

  public void setHandle(String handle)
  {
    _handle = handle;
  }

}
