package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

/**
 * Provides methods for managing the evidence area template data.
 */
public interface EvidenceAreaTemplateManager {
    /**
     * Retrieves  instrument identified by <code>id</code>. Note that only instrument with
     * <code>evidence area</code>is retrieved.
     * If there is no instrument matching the given id, an KeyNotFoundException is thrown.
     *
     * @param id evidence area template id
     * @return a template matching the given id.
     * @throws AccessException
     * @throws KeyNotFoundException
     */
    EvidenceAreaTemplate loadById(Id id) throws AccessException, KeyNotFoundException;

    /**
     * get instrument by userId and isInstantEvaInd
     */
    List<Instrument> loadByUserIdAndInstantEvaInd(Id id, InstrumentManager.SearchField type, SearchOperator op,
                                                  String searchValue);

    /**
     * Retrieves instrument identified by the response id.
     * When a deployment with evidence area is submitted, an evidence area instance is created. The template and the response id
     * are stored there. This method returns the template of the given response id.
     * If there is no instrument matching the given id, a KeyNotFoundException is thrown.
     */
    EvidenceAreaTemplate loadByResponseId(Id id) throws AccessException, KeyNotFoundException;

    /**
     * Retrieves an instrument based on the deployment id.
     *
     * @param id deployment id
     * @return a template matching the given deployment id.
     * @throws AccessException
     * @throws KeyNotFoundException
     */
    EvidenceAreaTemplate loadByDeploymentId(Id id)
            throws AccessException, KeyNotFoundException;

    /**
     * Deletes the instrument.
     *
     * @param id
     * @throws PersistenceException
     */
    void deleteById(Id id) throws PersistenceException;

    /**
     * Saves the given evidence area template.
     */
    void persist(EvidenceAreaTemplate evidenceAreaTemplate) throws AccessException, ValidationException;

    /**
     * Get a EvidenceAreaTemplateContent object given its id.
     */
    EvidenceAreaTemplateContent loadContentById(Id id);

    /**
     * Get a list of EvidenceAreaTemplateContent objects given a template id.
     */
    List<EvidenceAreaTemplateContent> loadContentByTemplateId(Id templateId);

    /**
     * Save an EvidenceAreaTemplateContent object.
     */
    void saveContent(EvidenceAreaTemplateContent content);

    /**
     * Remove an EvidenceAreaTemplateContent object by id.
     */
    void removeContentById(Id id);

    /**
     * Save a list of EvidenceAreaTemplateContent objects.
     */
    void saveContent(List<EvidenceAreaTemplateContent> contents);

    /**
     * Load the child template tree of a deployed template.
     *
     * @param parentTemplateId -- the template to start from.  Note: -- This is the top of the template tree
     * @param deploymentId -- the deployment that maps to the template being loaded.
     * @param connection -- DB connection --  to use shared db connection instead of getting a new db connection
     *                   from BbPersistenceManager
     */
    List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentTemplateId, Id deploymentId, Connection connection) throws PersistenceException;

}
