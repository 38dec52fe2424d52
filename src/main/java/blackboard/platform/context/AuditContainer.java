package blackboard.platform.context;

import blackboard.persist.Id;

/**
 * The audit data of a request: who makes a change, and from which address.
 */
public class AuditContainer
{
  private final Id _modifierId;
  private final String _modifierIPAddress;

  public AuditContainer(Id modifierId, String modifierIPAddress)
  {
    _modifierId = modifierId;
    _modifierIPAddress = modifierIPAddress;
  }

  public Id getModifierId()
  {
    return _modifierId;
  }

  public String getModifierIPAddress()
  {
    return _modifierIPAddress;
  }
}
