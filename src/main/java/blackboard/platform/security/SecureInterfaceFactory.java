package blackboard.platform.security;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Factory class for creating secure proxies for interfaces.  In order to use this class, one must:
 * <ol>
 * <li>Have an interface.</li>
 * <li>Have one or more implementations of that interface.</li>
 * <li>Decorate the interface methods with {@link CheckEntitlements}.</li>
 * </ol>
 *
 * Once that is done, one can then create a secure instance of the implementation:
 *
 * <code>
 * MyInterface impl = SecureInterfaceFactory.getInstance(MyInterface.class, impl);
 * </code>
 * <br>
 * The resulting instance of impl will then have it's methods delegated to, but the methods that were
 * decorated with {@link CheckEntitlements} will have their entitlements checked as well.  If those
 * entitlements do not match the logged in user, an {@link AccessException} will be thrown.
 *
 *
 */
public class SecureInterfaceFactory
{
  /**
   * Private, innner-class invocation handle that checks for @CheckEntitlements decorations
   * on methods before delegating the method to the target object.
   *
   */
  private static final class SecurityHandler implements InvocationHandler
  {
    public SecurityHandler(Object target)
    {
      _target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Methods without the annotation are delegated with no check.
      CheckEntitlements check = method.getAnnotation(CheckEntitlements.class);

      if (check != null)
      {
        // User has the entitlement?
        boolean userHasEntitlement = false;

        // any() picks either at-least-one or all-of semantics for the listed entitlements.
        if (check.any())
        {
          userHasEntitlement = SecurityUtil.userHasAnyEntitlements(check.value());
        }
        else
        {
          userHasEntitlement = SecurityUtil.userHasAllEntitlements(check.value());
        }

        if (!userHasEntitlement)
        {
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
          // The second argument is a readable list of the required entitlements.
          throw new AccessException(bundle.getString("common.accessdenied.text"), Arrays.toString(check.value()));
        }
      }

      // delegate the method to our target object
      try
      {
        // Delegation is reflective, so the target must implement the interface method being
        // called.
        return method.invoke(_target, args);
      }
      catch(InvocationTargetException err)
      {
        // Unwraps the target's exception so callers see the original throwable, not the reflection
        // wrapper.
        throw err.getCause();
      }
    }

    private Object _target;
  }

  /**
   * The method you can delegate the creation of the secure interface to.
   *
   * @param interf the interface class that defines the set of interface methods that will be secured.
   * @param obj the implementation of the interface.
   * @return an instance of interf that secures the methods defined in the interface class according to obj.
   */
  public static final <T> T getInstance(Class<T> interf, Object obj)
  {
    // The proxy uses the implementation's class loader and exposes only interf, so the cast to T
    // holds.
    return (T)Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[] { interf }, new SecurityHandler(obj));
  }
}
