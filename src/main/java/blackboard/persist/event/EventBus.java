package blackboard.persist.event;

import blackboard.platform.context.ContextManagerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 
 * EventBus provide a publish-subscribe model for events. It enables some objects,
 * "listeners" to listen to events happened in other objects.
 *
 * See {@link PersistEvent} for more details about what can produce/consume event. 
 *
 */
public class EventBus {

  private EventBus() {
    
  }
  
  /**
   * Callbacks are keyed by data type name in the current context's attributes, so they are scoped
   * to that context. A HashSet stores the same callback once. The returned Runnable unregisters
   * it.
   */
  static public Runnable on(PersistEvent event, Consumer<PersistEvent> callback) {
    String eventId = (EventBus.class.getCanonicalName() + event.getEventId());
    Set<Consumer<PersistEvent>> callbacks = (Set)ContextManagerFactory.getInstance().
        getContext().getAttributes().computeIfAbsent(eventId, k-> new HashSet<>());
    callbacks.add(callback);
    
    return () -> callbacks.remove(callback);
   }
  
  static public void emit(PersistEvent event) {
    String eventId = EventBus.class.getCanonicalName() + event.getEventId();
    Set<Consumer<PersistEvent>> callbacks = (Set)ContextManagerFactory.getInstance()
        .getContext().getAttributes().getOrDefault(eventId, Collections.emptySet());
    
    for (Iterator<Consumer<PersistEvent>> cbs = callbacks.iterator(); cbs.hasNext();) {
      Consumer<PersistEvent> curr = cbs.next();
      // Each callback gets its own event copy whose off() removes that callback through the
      // iterator. Removing it through the set during this loop would break the iteration.
      curr.accept(new PersistEvent(event.getDataType()) {
        @Override
        public void off() {
          cbs.remove();
        }
      }.withArg(event.getPayload()));
    }
  }
}
