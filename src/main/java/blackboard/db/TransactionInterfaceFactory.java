package blackboard.db;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Hands out an implementation of an interface whose methods marked with <code>Transaction</code>,
 * on the interface or on the implementation, each run inside one database transaction of the
 * default database. Other methods are called as they are.
 */
public class TransactionInterfaceFactory
{
  @SuppressWarnings("unchecked")
  public static <T> T getInstance(Class<T> iface, T impl)
  {
    return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new TransactionHandler(impl));
  }

  private static class TransactionHandler implements InvocationHandler
  {
    private final Object _impl;

    TransactionHandler(Object impl)
    {
      _impl = impl;
    }

    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
    {
      if (!isTransactional(method))
      {
        try
        {
          return method.invoke(_impl, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getTargetException();
        }
      }

      // The failure of the method itself is kept so that the caller gets it as thrown, after the
      // rollback.
      final Throwable[] failure = new Throwable[1];
      DatabaseTransaction tx = new DatabaseTransaction(method.getDeclaringClass().getName() + "." + method.getName())
      {
        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          try
          {
            _result = method.invoke(_impl, args);
          }
          catch (InvocationTargetException e)
          {
            failure[0] = e.getTargetException();
            if (failure[0] instanceof PersistenceException)
              throw (PersistenceException) failure[0];
            if (failure[0] instanceof ValidationException)
              throw (ValidationException) failure[0];
            throw new PersistenceException(failure[0]);
          }
          catch (IllegalAccessException e)
          {
            throw new PersistenceException(e);
          }
        }
      };
      try
      {
        ConnectionManager.getDefaultInstance().performTransaction(tx);
      }
      catch (PersistenceException | ValidationException e)
      {
        if (failure[0] != null)
          throw failure[0];
        throw e;
      }
      return tx.getResult();
    }

    private boolean isTransactional(Method method)
    {
      if (method.isAnnotationPresent(Transaction.class))
        return true;
      try
      {
        return _impl.getClass().getMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(Transaction.class);
      }
      catch (NoSuchMethodException e)
      {
        return false;
      }
    }
  }
}
