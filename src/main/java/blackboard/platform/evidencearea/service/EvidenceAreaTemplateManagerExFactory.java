/*
 * Returns a new EvidenceAreaTemplateManagerImpl on every call, typed as the extended manager.
 */
package blackboard.platform.evidencearea.service;

import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateManagerImpl;

public class EvidenceAreaTemplateManagerExFactory {
    public static EvidenceAreaTemplateManagerEx getInstance() {
        return new EvidenceAreaTemplateManagerImpl();
    }
}
