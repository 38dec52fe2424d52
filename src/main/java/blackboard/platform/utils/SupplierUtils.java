package blackboard.platform.utils;

import blackboard.data.Identifiable;
import blackboard.persist.event.EventBus;
import blackboard.persist.event.PersistEvent;
import blackboard.platform.log.LogServiceFactory;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

public class SupplierUtils
{
  private SupplierUtils()
  {
  }


  /**
   * <p>
   * Returns a memoizing {@link Supplier} decorator around the specified {@link Supplier} that resets/redeclares
   * itself when a corresponding {@link PersistEvent} for the {@link Identifiable} being referenced by this {@link Supplier}
   * is broadcast.
   * 
   * @param <T> the reference type of the underlying {@link Identifiable}
   * @param supplier the supplier from which values are memoized until the reference {@link Identifiable} is broadcast as a {@link PersistEvent}
   * @return a decorated {@link Supplier}
   * 
   */
  public static <T extends Identifiable> Supplier<T> memoizeUntilPersistEventEmitted(Supplier<T> supplier)
  {
    // Each call wraps the same supplier in a fresh Guava memoizer, so swapping `current` for a new
    // one drops the cached value and the next get() calls the supplier again.
    Supplier<com.google.common.base.Supplier<T>> memoizer = () ->
      Suppliers.memoize(new com.google.common.base.Supplier<T>()
      {
        @Override
        public T get()
        {
          return supplier.get();
        }
      });

    return new Supplier<T>()
    {
      Supplier<T> current = memoizer.get();
      T value = null;
      boolean hookOn = false;

      @Override
      public T get()
      {
        try
        {
          value = current.get();
        }
        catch (Exception e)
        {
          // reset the memoize so the next call retries the specified supplier
          LogServiceFactory.getInstance().logInfo("Exception from specified supplier", e);
          current = memoizer.get();
          throw e;
        }

        // The listener is registered once per decorator, on the first non-null value. That value's
        // data type fixes which PersistEvents are heard for the decorator's whole life.
        if (value != null && !hookOn)
        {
          hookOn = true;
          EventBus.on(new PersistEvent(value.getDataType()), ev -> {
            // `value` is read when the event fires, so the id compared is that of the latest value
            // returned.
            if (ev.getPayload().getId().equals(value.getId()))
            {
              // reset the memoize
              current = memoizer.get();
            }
          });
        }
        
        return value;
      }
    };
  }
  
}
