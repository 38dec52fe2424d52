/*
 * A Java security Policy that lets code sources registered at runtime override a wrapped default
 * policy, and caches the resolved permissions per exact CodeSource. Registering or removing a
 * source evicts every cached entry that source implies, so the next lookup resolves again. Cache
 * reads take no lock, while misses, registration and removal run under this object's monitor.
 * Callers always get a fresh writable copy, never the cached collection.
 */
package blackboard.platform.security;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;

public class BbPolicy extends Policy
{
  private static final Permissions DEFAULT_PERMISSIONS;

  static {
    DEFAULT_PERMISSIONS = new Permissions();
    DEFAULT_PERMISSIONS.add(new RuntimePermission("contentPersist"));
    DEFAULT_PERMISSIONS.add(new RuntimePermission("contentLoad"));
    // Frozen from here on, so calling add on the shared instance throws SecurityException.
    DEFAULT_PERMISSIONS.setReadOnly();
  }
  
  /**
   * A plain HashMap that is written only under the monitor.
   */
  private final Map<CodeSource, PermissionCollection> _localPermissions;
  private final Map<CodeSource, PermissionCollection> _cachedPermissions;
  private final AtomicInteger _nestingCount;
  private final Policy _defaultPolicy;

  public BbPolicy(Policy defaultPolicy)
  {
    _defaultPolicy = defaultPolicy;
    _localPermissions = new HashMap<CodeSource, PermissionCollection>();
    _cachedPermissions = new ConcurrentHashMap<CodeSource, PermissionCollection>();
    _nestingCount = new AtomicInteger();
  }

  synchronized public void addCodeSource(CodeSource codeSource, PermissionCollection permissions)
  {
    Preconditions.checkNotNull(codeSource);
    Iterator<CodeSource> cached;
    for (cached = _cachedPermissions.keySet().iterator(); cached.hasNext();)
    {
      // A registered source implies the cached sources it covers: registering file:/lib/- evicts a
      // cached file:/lib/a.jar.
      if (codeSource.implies(cached.next()))
      {
        cached.remove();
      }
    }
    _localPermissions.put(codeSource, permissions);
  }

  synchronized public void removeCodeSource(CodeSource codeSource)
  {
    Preconditions.checkNotNull(codeSource);
    Iterator<Map.Entry<CodeSource, PermissionCollection>> iterator;
    for (iterator = _cachedPermissions.entrySet().iterator(); iterator.hasNext();)
    {
      Map.Entry<CodeSource, PermissionCollection> entry = iterator.next();
      if (codeSource.implies(entry.getKey()))
      {
        iterator.remove();
      }
    }
    _localPermissions.remove(codeSource);
  }

  @Override
  public PermissionCollection getPermissions(CodeSource codeSource)
  {
    if (null == codeSource) return new Permissions();
    PermissionCollection permissions = _cachedPermissions.get(codeSource);
    if (null == permissions)
    {
      synchronized (this)
      {
        // Second lookup under the lock, so two threads that miss at the same time resolve and
        // store the entry only once.
        permissions = _cachedPermissions.get(codeSource);
        if (null == permissions)
        {
          permissions = cachePermission(codeSource);
        }
      }
    }
    return clonePermissions(permissions);
  }

  @Override
  public void refresh()
  {
    // Only the default policy reloads; registered sources and cached entries stay as they are.
    _defaultPolicy.refresh();
  }
  
  /**
   * Returns the shared, read-only Permissions instance holding the non-overridable default permissions.
   * 
   * @return the default permissions
   */
  public static Permissions getDefaultPermissions()
  {
    return DEFAULT_PERMISSIONS;
  }

  @VisibleForTesting
  @GuardedBy("this")
  PermissionCollection cachePermission(CodeSource codeSource)
  {
    PermissionCollection permissions = null;
    // The first registered source that implies the request wins; the default policy is asked only
    // when none does.
    for (Map.Entry<CodeSource, PermissionCollection> entry : _localPermissions.entrySet())
    {
      if (entry.getKey().implies(codeSource))
      {
        permissions = entry.getValue();
        break;
      }
    }
    if (null == permissions)
    {
      permissions = _defaultPolicy.getPermissions(codeSource);
    }
    // The entry is stored only when this increment takes the counter to 1, and the counter is
    // reset to 0 right after the store.
    if (_nestingCount.incrementAndGet() == 1)
    {
      _cachedPermissions.put(codeSource, permissions);
      _nestingCount.set(0);
    }
    return permissions;
  }

  @VisibleForTesting
  PermissionCollection clonePermissions(PermissionCollection permissions)
  {
    // Copies the Permission objects into a new Permissions, so callers may add to the result
    // without touching the cache.
    PermissionCollection newInstance = new Permissions();
    Enumeration<Permission> e = permissions.elements();
    while (e.hasMoreElements())
    {
      newInstance.add(e.nextElement());
    }
    return newInstance;
  }

  @VisibleForTesting
  Map<CodeSource, PermissionCollection> getLocalPermissions()
  {
    return ImmutableMap.copyOf(_localPermissions);
  }

  @VisibleForTesting
  Map<CodeSource, PermissionCollection> getCachedPermissions()
  {
    return ImmutableMap.copyOf(_cachedPermissions);
  }
}
