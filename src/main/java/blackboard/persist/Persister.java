/*
 * Persister contract: initialized with a persistence manager and application version.
 */
package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * The Persister interface
 */

public interface Persister
{
  void init( BbPersistenceManager pm, AppVersion appVersion );
  AppVersion getAppVersion();
}
