/*
 * Runs JavaScript source with Mozilla Rhino, compiling each distinct source string once and
 * caching the compiled Script until five minutes pass without a lookup. Every evaluation reads one
 * set of standard objects built in the constructor, through its own scope object. Failures caught
 * in compile become ScriptException, which reaches callers of evalScript as a ScriptingException
 * via the cache's ExecutionException.
 */
package blackboard.platform.script.impl;

import blackboard.platform.script.ScriptManager;
import blackboard.platform.script.ScriptingException;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.StringReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.script.ScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptManagerImpl implements ScriptManager
{
  /**
   * Keyed by the exact script text, so sources that differ only in whitespace compile and cache
   * separately.
   */
  private final LoadingCache<String, Script> _scriptCache;
  private final Scriptable _sharedScope;

  public ScriptManagerImpl()
  {
    Context cx = ContextFactory.getGlobal().enterContext();
    try
    {
      _sharedScope = cx.initStandardObjects();
    }
    finally
    {
      Context.exit();
    }

    CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
    builder.expireAfterAccess(5, TimeUnit.MINUTES);
    _scriptCache = builder.build(new CacheLoader<String, Script>()
    {
      @Override
      public Script load(String script) throws Exception
      {
        return compile(script);
      }
    });
  }

  /**
   * Evaluate a script with configured Bindings
   * 
   * @param script Script to evaluate
   * @param bindings Bindings to import into the engine's scope
   * @return The result of script evaluation
   */
  @Override
  public Object evalScript(String script, Map<String, Object> bindings)
  {
    Object ret = null;
    try
    {
      Context cx = ContextFactory.getGlobal().enterContext();
      Script cs = _scriptCache.get(script);

      // A new object per call with the shared scope as its prototype: names such as Math resolve
      // through the prototype, while bindings and top-level variables land on this object and are
      // gone after the call.
      Scriptable scope = cx.newObject(_sharedScope);
      scope.setPrototype(_sharedScope);
      scope.setParentScope(null);

      for (Map.Entry<String, Object> binding : bindings.entrySet())
      {
        scope.put(binding.getKey(), scope, Context.javaToJS(binding.getValue(), scope));
      }

      ret = cs.exec(cx, scope);
      // A JS String wrapper object, as from new String('a'), becomes a java.lang.String; every
      // other result goes through the generic jsToJava conversion.
      if ((ret instanceof ScriptableObject) && ((ScriptableObject)ret).getClassName().equals("String"))
      {
        ret = Context.jsToJava(ret, String.class);
      }
      else
      {
        ret = Context.jsToJava(ret, Object.class);
      }
    }
    catch (ExecutionException e)
    {
      throw new ScriptingException(e);
    }
    finally
    {
      Context.exit();
    }
    return ret;
  }

  /**
   * Runs as the cache loader on a miss; any exception inside the try, including an IOException
   * rethrown unchecked by Throwables.propagate, comes out as ScriptException.
   */
  private static Script compile(String script) throws ScriptException
  {
    Preconditions.checkNotNull(script);

    final Context cx = ContextFactory.getGlobal().enterContext();

    cx.setOptimizationLevel(9);
    cx.setLanguageVersion(Context.VERSION_1_7);
    try
    {
      final String fileName = "<Unknown Source>";
      // doPrivileged compiles with this class's permissions rather than those of whichever caller
      // triggered the cache load.
      return AccessController.doPrivileged(new PrivilegedAction<Script>()
      {
        @Override
        public Script run()
        {
          try
          {
            return cx.compileReader(new StringReader(script), fileName, 1, null);
          }
          catch (IOException e)
          {
            throw Throwables.propagate(e);
          }
        }
      });
    }
    catch (Exception e)
    {
      throw new ScriptException(e);
    }
    finally
    {
      Context.exit();
    }

  }
}
