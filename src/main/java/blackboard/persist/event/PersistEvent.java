package blackboard.persist.event;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;

/**
 * 
 * PersistEvent is similar to usual Java Event. It also follows observer pattern. EventBus
 * allows an objects register their interested event. Other object can emit event via
 * {@link EventBus#emit(PersistEvent)}. The internal event naming is based on an objects'
 * {@link DataType}.
 * 
 */
public class PersistEvent {
  private final DataType _type;
  private Identifiable _arg;
  
  public PersistEvent(DataType type) {
    _type = type;
  }
  
  public PersistEvent withArg(Identifiable arg) {
    _arg = arg;
    return this;
  }
  
  public DataType getDataType() {
    return _type;
  }
  
  /**
   * Unchecked cast: the caller chooses T, and a mismatch fails at the call site. Returns null when
   * withArg was never called.
   */
  public <T extends Identifiable> T getPayload() {
    return (T)_arg;
  }
  
  /**
   * Events with the same DataType name share listeners, whatever their payload.
   */
  public String getEventId() {
    return _type.getName();
  }
  
  /**
   * Only events handed out by EventBus.emit support off().
   */
  public void off() {
    throw new UnsupportedOperationException();
  }
}
