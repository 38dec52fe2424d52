/*
 * Plain data holder that links one evidence area template id to one deployment id.
 * EvidenceAreaTemplateDeploymentDbMap maps its id, evidenceAreaTemplateId and deploymentId
 * properties to table columns, so these getters and setters are what the persistence layer reads
 * and writes.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class EvidenceAreaTemplateDeployment implements Identifiable {
    /**
     * Starts as null, unlike the two link ids, because the mapping treats pk1 as an output column
     * that is read back from the table rather than written from this object.
     */
    private Id _id = null;
    private Id _evidenceAreaTemplateId = Id.UNSET_ID;
    private Id _deploymentId = Id.UNSET_ID;

    /**
     * Creates a new EvidenceAreaTemplateDeployment
     */
    public EvidenceAreaTemplateDeployment() {
    }

    /**
     * The record's own id stays null here; only the two links are set.
     */
    public EvidenceAreaTemplateDeployment(Id evidenceAreaTemplateId, Id deploymentId) {
        _evidenceAreaTemplateId = evidenceAreaTemplateId;
        _deploymentId = deploymentId;
    }

    public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplateDeployment.class);

    public Id getDeploymentId() {
        return _deploymentId;
    }

    public void setDeploymentId(Id deploymentId) {
        _deploymentId = deploymentId;
    }

    public Id getEvidenceAreaTemplateId() {
        return _evidenceAreaTemplateId;
    }

    public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId) {
        _evidenceAreaTemplateId = evidenceAreaTemplateId;
    }

    public Id getId() {
        return _id;
    }

    public void setId(Id id) {
        _id = id;
    }

    public DataType getDataType() {
        return DATA_TYPE;
    }
}
