/*
 * Returns a new EvidenceAreaTemplateManagerImpl on every call, exposed through the base manager
 * interface.
 */
package blackboard.platform.evidencearea.service;

import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateManagerImpl;

public class EvidenceAreaTemplateManagerFactory
{
  public static EvidenceAreaTemplateManager getInstance()
  {
    return new EvidenceAreaTemplateManagerImpl();
  }
}
