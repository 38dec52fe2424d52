package blackboard.platform.evidencearea;

import blackboard.data.BbObjectDef;

/**
 * The data definition for an evidence area template deployment.
 */
public interface EvidenceAreaTemplateDeploymentDef extends BbObjectDef {

// ------------------------------------------------------------------------------
// Public data definitions

  /**
   * evidence area template id
   */
  static public final String EVIDENCE_AREA_TEMPLATE_ID = "evidenceAreaTemplateId";
    
  /**
   * deployment id
   */
  static public final String DEPLOYMENT_ID = "deploymentId";
}
