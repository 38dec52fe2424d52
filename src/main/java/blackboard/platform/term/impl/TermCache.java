/*
 * Provides one shared cache of terms, named termCache; it overrides only the cache name, so keys
 * and lookups come from the base object cache.
 */
package blackboard.platform.term.impl;

import blackboard.persist.AbstractObjectCache;
import blackboard.platform.term.Term;

/**
 * Custom caching of {@link Term} objects.
 */
public class TermCache extends AbstractObjectCache<Term> {

  public static final TermCache getInstance() {
    return TERM_CACHE;
  }
  
  private static final TermCache TERM_CACHE = new TermCache();
  
  @Override
  protected String getCacheName() {
    return CACHE_NAME;
  }
  
  private static final String CACHE_NAME = "termCache";
}
