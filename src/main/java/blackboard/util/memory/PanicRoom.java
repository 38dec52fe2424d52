package blackboard.util.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * Calls the registered Panicables when a heap memory pool that the JVM can watch is over 90% full
 * after a garbage collection.
 */
public class PanicRoom
{
  /** The share of a pool's maximum that counts as low memory. */
  private static final double THRESHOLD = 0.9;

  private static final PanicRoom INSTANCE = new PanicRoom();

  private final List<Panicable> _panicables = new CopyOnWriteArrayList<Panicable>();

  public static PanicRoom getInstance()
  {
    return INSTANCE;
  }

  private PanicRoom()
  {
    for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
    {
      long max = pool.getUsage().getMax();
      if (pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported() && max > 0)
        pool.setCollectionUsageThreshold((long) (max * THRESHOLD));
    }
    ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).addNotificationListener(new NotificationListener()
    {
      @Override
      public void handleNotification(Notification notification, Object handback)
      {
        if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notification.getType()))
        {
          for (Panicable panicable : _panicables)
            panicable.cleanupOnLowMemory();
        }
      }
    }, null, null);
  }

  /**
   * Adds an object to call when memory runs low.
   */
  public void registerMemoryPanic(Panicable panicable)
  {
    _panicables.add(panicable);
  }
}
