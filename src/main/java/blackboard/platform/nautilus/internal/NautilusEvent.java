/*
 * Defines one notification event: its key, a resource key for its name, a default action, and
 * separate action lists for the sender, receiver and actor roles. All values are set in the
 * constructor and can be replaced through setters.
 */
package blackboard.platform.nautilus.internal;

public class NautilusEvent
{
  private String _eventKey; 
  
  private String _eventNameKey; 
  
  /**
   * The arrays are stored and returned by reference without copying, so changing an array taken
   * from a getter changes this event.
   */
  private NautilusAction[] _senderActions; 
  private NautilusAction[] _receiverActions; 
  private NautilusAction[] _actorActions;  

  
  /**
   * Held apart from the role lists; nothing here checks that it appears in any of them.
   */
  private NautilusAction _defaultAction; 

  public NautilusEvent(String eventKey, String eventNameKey,
                       NautilusAction defaultAction, NautilusAction[] senderActions,
                       NautilusAction[] receiverActions, NautilusAction[] actorActions)
  {
    _eventKey = eventKey;
    _eventNameKey = eventNameKey;
    _senderActions = senderActions;
    _receiverActions = receiverActions;
    _actorActions = actorActions;
    _defaultAction = defaultAction;
  }

  public String getEventKey()
  {
    return _eventKey;
  }

  public String getEventNameKey()
  {
    return _eventNameKey;
  }

  public NautilusAction[] getSenderActions()
  {
    return _senderActions;
  }

  public NautilusAction[] getReceiverActions()
  {
    return _receiverActions;
  }

  public NautilusAction[] getActorActions()
  {
    return _actorActions;
  }

  public NautilusAction getDefaultAction()
  {
    return _defaultAction;
  }

  public void setEventKey(String _eventKey)
  {
    this._eventKey = _eventKey;
  }

  public void setEventNameKey(String _eventNameKey)
  {
    this._eventNameKey = _eventNameKey;
  }

  public void setSenderActions(NautilusAction[] actions)
  {
    _senderActions = actions;
  }

  public void setReceiverActions(NautilusAction[] actions)
  {
    _receiverActions = actions;
  }

  public void setActorActions(NautilusAction[] actorActions)
  {
    _actorActions = actorActions;
  }

  public void setDefaultAction(NautilusAction action)
  {
    _defaultAction = action;
  }
}
