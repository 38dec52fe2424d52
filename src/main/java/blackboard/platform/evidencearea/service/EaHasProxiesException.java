package blackboard.platform.evidencearea.service;

import blackboard.persist.PersistenceException;

/**
 * Signals that an evidence area has proxy evidence areas associated with it.
 */
public class EaHasProxiesException extends PersistenceException {
  /**
   * Thrown as a PersistenceException, so callers that only catch PersistenceException will also
   * catch this.
   */
  public EaHasProxiesException(String message) {
    super(message);
  }
}
