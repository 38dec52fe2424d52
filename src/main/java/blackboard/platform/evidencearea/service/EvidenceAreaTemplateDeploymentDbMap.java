/*
 * Builds, once when the class loads, the column mapping that ties EvidenceAreaTemplateDeployment
 * to the evdnc_tmplt_deployment table. Persisters use MAP to turn link rows into objects and back.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

/**
 * Data mapping for EvidenceAreaTemplateDeployment to map to the EVDNC_TMPLT_DEPLOYMENT table.
 */
public class EvidenceAreaTemplateDeploymentDbMap {
    public static final DbObjectMap MAP = new ReflectionObjectMap(EvidenceAreaTemplateDeployment.class, "evdnc_tmplt_deployment");

    static {
        // Only id is OUTPUT and NONE, so pk1 is read back from the database and is never written
        // from the object.
        MAP.addMapping(new DbIdMapping("id", EvidenceAreaTemplateDeployment.DATA_TYPE,
                "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // Both foreign keys are INPUT in both slots, so they are written from the object's
        // getters.
        MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE,
                "evdnc_tmplt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE,
                "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
