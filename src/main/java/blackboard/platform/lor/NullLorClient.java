/*
 * Implements LorClient with fixed answers that report nothing available. Status and permission
 * checks return false, lookups return null, and the provider query returns an empty list.
 * setEnabled and addPageHeaders do nothing. It keeps no state, so one instance can serve every
 * caller.
 */
package blackboard.platform.lor;

import blackboard.persist.Id;

import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

/**
 * Null object for the LorClient interface.
 */
public class NullLorClient implements LorClient {

  @Override
  public boolean isInstalled() {
    return false;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) { }

  @Override
  public String getComponentHandle() {
    return null;
  }

  @Override
  public Collection<LoProvider> getProviders(LoProviderCategory category) {
    // An immutable empty list: callers can iterate it, but adding to it throws
    // UnsupportedOperationException.
    return Collections.emptyList();
  }

  @Override
  public LoProvider getProvider(LoProviderCategory category, String vendor) {
    return null;
  }

  @Override
  public LoProvider getProvider(String lorRepoHandle) {
    return null;
  }

  @Override
  public boolean isOperationAllowed(final Operation operation) {
    return false;
  }

  @Override
  public Id getCourseIdByGuid(final String guid) {
    return null;
  }

  @Override
  public boolean courseHasPublications(final Id courseId,
      final LoProviderCategory lorProviderCat) {
    return false;
  }

  @Override
  public void addPageHeaders(final HttpServletRequest req) {
  }
}
