/*
 * Keeps one context object per thread, in an InheritableThreadLocal when inheritance is on, so
 * threads created later start with their creator's value, or in a plain ThreadLocal otherwise.
 * Callers attach a context, then read or test it, and release it by setting null.
 */
package blackboard.util;

/**
 * The ThreadContextManager manages a common set of context information for all threads that
 * inherit from a given parent.
 * 
 */
public class ThreadContextManager
{
    private final ThreadLocal<Object> _threadLocal;
    private final boolean _inheritToChildThreads;
    
    public ThreadContextManager(boolean inheritToChildThreads)
    {
        _inheritToChildThreads = inheritToChildThreads;
        _threadLocal = _inheritToChildThreads ? new InheritableThreadLocal<Object>() : new ThreadLocal<Object>();
    }
    
    public boolean hasThreadContext()
    {
        // A context attached as null also reads as absent.
        return _threadLocal.get() != null;
    }
    
    public boolean inheritsToChildThreads()
    {
        return _inheritToChildThreads;
    }
    
    public Object getThreadContext()
    {
        return _threadLocal.get();
    }
    
    public void attachThreadContext(Object context)
    {
        _threadLocal.set(context);
    }
    
    public void releaseThreadContext()
    {
        _threadLocal.set(null);
    }
}
