package blackboard.platform.ws;

/**
 * A key value-object used to remove trailing/leading spaces and lowercase
 * clientVendorId and clientProgramId.
 */
public class ClientProgramKey
{
  /**
   * Constructor
   * @param vendorId
   * @param programId
   */
  public ClientProgramKey(String vendorId, String programId)
  {
    // Trimming and lower-casing make " Acme " and "acme" equal keys; null stays null.
    clientVendorId = (vendorId == null? null : vendorId.trim().toLowerCase());
    clientProgramId = (programId == null? null : programId.trim().toLowerCase());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Null fields hash as 0, matching equals, where two nulls compare equal.
    result = prime * result + ((clientProgramId == null) ? 0 : clientProgramId.hashCode());
    result = prime * result + ((clientVendorId == null) ? 0 : clientVendorId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
        return true;
    if (obj == null)
        return false;
    // Exact class comparison, so a subclass instance never equals a ClientProgramKey.
    if (getClass() != obj.getClass())
        return false;
    ClientProgramKey other = (ClientProgramKey) obj;
    if (clientProgramId == null) {
        if (other.clientProgramId != null)
            return false;
    } else if (!clientProgramId.equals(other.clientProgramId))
        return false;
    if (clientVendorId == null) {
        if (other.clientVendorId != null)
            return false;
    } else if (!clientVendorId.equals(other.clientVendorId))
        return false;
    return true;
  }

  private String  clientVendorId;   // Id of the vendor
  private String  clientProgramId;  // Id of the vendor's client program
}
