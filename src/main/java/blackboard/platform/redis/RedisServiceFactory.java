/*
 * Builds one RedisServiceImpl lazily, starts it, and hands that same started instance to every
 * caller of getInstance.
 */
package blackboard.platform.redis;

import blackboard.platform.redis.impl.RedisServiceImpl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Factory use to acquire a {@link RedisService}
 */
public class RedisServiceFactory
{


  /**
   * Suppliers.memoize runs the inner get() under its own lock on the first call and caches the
   * result, so concurrent first callers still share one started service.
   */
  private static final Supplier<RedisService> SUPPLIER =
      Suppliers.memoize(new Supplier<RedisService>()
      {
        @Override
        public RedisService get()
        {
          RedisService service = new RedisServiceImpl();
          // The service is started before it is cached, so getInstance never returns an instance
          // that has not had startup() called.
          service.startup();
          return service;
        }

      });


  public RedisServiceFactory()
  {
  }

  public static final RedisService getInstance()
  {
    return SUPPLIER.get();
  }
}
