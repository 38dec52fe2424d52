package blackboard.base;

import blackboard.db.TransactionInterfaceFactory;

/**
 * Makes IFactory instances that always hand out the same object.
 */
public class SingletonFactory
{
  /**
   * A factory for the given object.
   */
  public static <T> IFactory<T> getFactory(final T instance)
  {
    return new IFactory<T>()
    {
      @Override
      public T getInstance()
      {
        return instance;
      }
    };
  }

  /**
   * A factory for one instance of the class, made with its no-argument constructor on the first
   * getInstance.
   */
  public static <T> IFactory<T> getFactory(final Class<T> cls)
  {
    return new IFactory<T>()
    {
      private volatile T _instance;

      @Override
      public T getInstance()
      {
        if (_instance == null)
        {
          synchronized (this)
          {
            if (_instance == null)
            {
              try
              {
                _instance = cls.getDeclaredConstructor().newInstance();
              }
              catch (ReflectiveOperationException e)
              {
                throw new IllegalStateException("Unable to create " + cls.getName(), e);
              }
            }
          }
        }
        return _instance;
      }
    };
  }

  /**
   * A factory for the implementation wrapped so that each call of an interface method runs in a
   * transaction (see TransactionInterfaceFactory); the wrapper is made on the first getInstance.
   */
  public static <T> IFactory<T> getTransactionWrappedFactory(final Class<T> iface, final T impl)
  {
    return new IFactory<T>()
    {
      private volatile T _instance;

      @Override
      public T getInstance()
      {
        if (_instance == null)
        {
          synchronized (this)
          {
            if (_instance == null)
              _instance = TransactionInterfaceFactory.getInstance(iface, impl);
          }
        }
        return _instance;
      }
    };
  }
}
