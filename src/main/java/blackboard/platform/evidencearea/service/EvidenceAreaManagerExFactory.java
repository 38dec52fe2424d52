/*
 * Supplies one shared EvidenceAreaManagerEx implemented by EvidenceAreaManagerImpl.
 */
package blackboard.platform.evidencearea.service;

import blackboard.platform.evidencearea.service.impl.EvidenceAreaManagerImpl;

public class EvidenceAreaManagerExFactory
{
  /**
   * Created once when the class initializes; every getInstance call returns this same object.
   */
  private static final EvidenceAreaManagerEx INSTANCE = new EvidenceAreaManagerImpl();

  public static EvidenceAreaManagerEx getInstance()
  {
    return INSTANCE;
  }
}
