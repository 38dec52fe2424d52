/*
 * Wraps an implementation in a dynamic proxy for one interface, so each call is checked against
 * the PluginPermission annotation on the invoked interface method. Unannotated methods go straight
 * to the target. For annotated ones, PermissionParser builds the permission and SecurityUtil
 * checks it, and only then does the target run inside a privileged block.
 */
package blackboard.platform.security;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class PermissionInterfaceFactory {

  public static <T> T wrap(Class<T> interf, T impl) {
    // The proxy implements only interf, so methods of impl that are not declared on interf cannot
    // be reached through it.
    @SuppressWarnings("unchecked")
    T wrappedImpl = (T) Proxy.newProxyInstance(impl.getClass().getClassLoader(),
                                               new Class[] { interf },
                                               new PermissionHandler(impl));
    return wrappedImpl;
  }

  /**
   * Permission enforcement handler
   */

  private final static class PermissionHandler implements InvocationHandler {

    private final Object _target;

    public PermissionHandler(Object o) {
      _target = o;
    }

    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

      // The Method here comes from the proxied interface, so the annotation must sit on the
      // interface method, not on the implementation.
      PluginPermission requires = method.getAnnotation(PluginPermission.class);
      if(null == requires) {
        return invokeMethod(method, args);
      }

      Permission perm = PermissionParser.buildPermissionObject(requires.type(),
                                                               requires.name(),
                                                               requires.actions());
      // PermissionParser returns null when the type resolves to no class, construction fails or
      // the permission is restricted; such calls end in the IllegalStateException below.
      if(null != perm) {
        SecurityUtil.checkPermission(perm);
        // Checked exceptions thrown inside doPrivileged arrive wrapped in
        // PrivilegedActionException and are unwrapped here.
        try {
          // The target runs with this code's own privileges once the check above has passed, so
          // callers further up the stack need not hold them.
          return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
            public Object run() throws Exception {
              return invokeMethod(method, args);
            }
          });
        } catch(PrivilegedActionException err) {
          throw err.getException();
        }
      }

      throw new IllegalStateException("Could not apply permission: " + requires);
    }

    private Object invokeMethod(Method method, Object[] args) throws Exception {
      try {
        return method.invoke(_target, args);
      } catch(InvocationTargetException err) {

        // Unwraps the target's exception so callers see it instead of InvocationTargetException; a
        // cause that is neither an Error nor an Exception rethrows the wrapper.
        Throwable cause = err.getCause();

        if(cause instanceof Error) {
          throw (Error) cause;
        }

        if(cause instanceof Exception) {
          throw (Exception) cause;
        }

        throw err;
      }
    }
  }
}
