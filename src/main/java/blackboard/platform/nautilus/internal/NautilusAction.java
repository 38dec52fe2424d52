/*
 * Describes one action available on a notification event: an action key, a resource key for its
 * display name, and a kind. All three are set in the constructor and can be replaced through
 * setters.
 */
package blackboard.platform.nautilus.internal;

public class NautilusAction
{
  /**
   * The categories an action can belong to, read back through getActionKind.
   */
  public enum ActionKind
  {
    NONE,
    REMOVE,
    NAVIGATE,
    UPDATE
  }

  
  private String _actionKey; 
  private String _actionNameKey; 
  
  private ActionKind _actionKind; 

  public NautilusAction(String actionKey, String actionNameKey, ActionKind actionKind)
  {
    _actionKey = actionKey;
    _actionNameKey = actionNameKey;
    _actionKind = actionKind;
  }

  public String getActionKey()
  {
    return _actionKey;
  }

  public String getActionNameKey()
  {
    return _actionNameKey;
  }

  public ActionKind getActionKind()
  {
    return _actionKind;
  }

  public void setActionKey(String _actionKey)
  {
    this._actionKey = _actionKey;
  }

  public void setActionNameKey(String actionNameKey)
  {
    _actionNameKey = actionNameKey;
  }

  public void setActionKind(ActionKind actionKind)
  {
    _actionKind = actionKind;
  }
}
