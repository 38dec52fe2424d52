/*
 * Returns the Ex factory's shared manager, typed only as the narrower EvidenceAreaManager
 * interface.
 */
package blackboard.platform.evidencearea.service;

public class EvidenceAreaManagerFactory
{
  public static EvidenceAreaManager getInstance()
  {
    return EvidenceAreaManagerExFactory.getInstance();
  }
}
