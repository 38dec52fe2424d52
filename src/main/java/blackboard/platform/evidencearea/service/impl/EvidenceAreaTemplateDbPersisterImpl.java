/*
 * Stores evidence area templates and their deployment links, changes a template's work context,
 * and deletes templates either one at a time or for a whole work context. Both deletes run inside
 * a DatabaseTransaction whose run method calls back into the private helpers on the connection it
 * is given. Each delete first refuses a template that has proxy deployments. It then purges SOG
 * and rubric associations for the template's children and for the template itself, removes its
 * deployments by instrument key, and only then deletes the template rows. Validation failures from
 * the transaction are rethrown as PersistenceException.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EaHasProxiesException;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.query.Criteria;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class EvidenceAreaTemplateDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements EvidenceAreaTemplateDbPersister
{
    public EvidenceAreaTemplateDbPersisterImpl()
    {
        super(false);
    }

    @Override
    public void persist(EvidenceAreaTemplate evidenceAreaTemplate) throws ValidationException, PersistenceException
    {
        // Passes a null Connection on, so the overload receives exactly what this caller gave;
        // each no-connection overload below does the same.
        persist(evidenceAreaTemplate, null);
    }

    @Override
    public void persist(EvidenceAreaTemplate evidenceAreaTemplate, Connection con) throws ValidationException,
            PersistenceException
    {
        doPersist(EvidenceAreaTemplateDbMap.MAP, evidenceAreaTemplate, con);
    }

    @Override
    public void updateWorkContextId(Id eatId, Id workContextId) throws KeyNotFoundException, PersistenceException
    {
        updateWorkContextId(eatId, workContextId, null);
    }

    @Override
    public void updateWorkContextId(Id eatId, Id workContextId, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        // Builds an update that sets only the workContextId column, limited by the criteria below
        // to the row whose id equals eatId.
        GenericUpdateQuery query = new GenericUpdateQuery(EvidenceAreaTemplateDbMap.MAP);
        query.set("workContextId", workContextId);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("id", eatId));
        super.runQuery(query, con);
    }

    @Override
    public void addEvidenceAreaDeployment(Id eaTemplateId, Id deploymentId) throws PersistenceException, ValidationException
    {
        addEvidenceAreaDeployment(eaTemplateId, deploymentId, null);
    }

    @Override
    public void addEvidenceAreaDeployment(Id eaTemplateId, Id deploymentId, Connection con) throws PersistenceException,
            ValidationException
    {
        // Wraps the two ids in a link object and saves it through the deployment link map, not the
        // template map, so no template row changes.
        EvidenceAreaTemplateDeployment templateDeployment = new EvidenceAreaTemplateDeployment(eaTemplateId, deploymentId);
        doPersist(EvidenceAreaTemplateDeploymentDbMap.MAP, templateDeployment, con);
    }

    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The whole delete cascade runs as one DatabaseTransaction on the given connection rather
        // than as separate calls.
        DatabaseTransaction tx = new DeleteByIdTxn(id);
        runTransaction(tx, con);
    }

    @Override
    public void deleteByWorkContextId(Id workContextId) throws PersistenceException
    {
        deleteByWorkContextId(workContextId, null);
    }

    @Override
    public void deleteByWorkContextId(Id workContextId, Connection con) throws PersistenceException
    {
        DatabaseTransaction tx = new DeleteByWorkContextIdTxn(workContextId);
        runTransaction(tx, con);
    }

    /**
     * Cleans every parent template first, while its row can still be loaded, and only then
     * bulk-deletes by work context. If any parent has proxy deployments, the exception from
     * deleteInstrumentData stops the loop and the bulk delete is never reached.
     */
    private void deleteInstrumentsByWorkContextId(Id workContextId, Connection con) throws PersistenceException
    {
        // delete instrument template's relationships (rubrics, sog, etc.)
        List<EvidenceAreaTemplate> eatList = loadParentTemplatesByWorkContextId(workContextId, con);
        // A null list means the loader reported no parent templates for this work context, so only
        // the bulk delete runs.
        if ((eatList != null) && (eatList.size() > 0))
        {
            for (EvidenceAreaTemplate eat : eatList)
            {
                deleteInstrumentData(eat, con);
            }
        }

        // delete rest of the instruments and parent children combination
        deleteAllInstrumentsByWorkContextId(workContextId, con);
    }

    /**
     * Deletes all remaining instrument templates for the given work context id.
     * @param workContextId
     * @param con
     * @throws PersistenceException
     */
    private void deleteAllInstrumentsByWorkContextId(Id workContextId, Connection con) throws PersistenceException
    {
        try {
            // Deletes every template row whose workContextId column equals the given id, in one
            // query.
            DeleteByIdQuery query = new DeleteByIdQuery(EvidenceAreaTemplateDbMap.MAP, "workContextId", workContextId);
            super.runQuery(query, con);
        } catch (KeyNotFoundException knfe) {
            // There's no instruments in this offering.
        }
    }

    /**
     * Loads parent tempalte by given work context id. Returns null if no parent template is found for the given work context id.
     * @param workContextId
     * @param con
     * @return List
     * @throws PersistenceException
     */
    private List<EvidenceAreaTemplate> loadParentTemplatesByWorkContextId(Id workContextId, Connection con)
            throws PersistenceException
    {
        List<EvidenceAreaTemplate> result = null;
        try {
            // A KeyNotFoundException is turned into a null result, which the caller treats the
            // same as an empty list.
            result = EvidenceAreaTemplateDbLoader.Default.getInstance().loadParentByWorkContextId(workContextId, con);
        } catch (KeyNotFoundException knfe) {
            result = null;
        }
        return result;
    }

    /**
     * Removes the instrument template with the given id, its child templates and related data.
     * @param id
     * @param con
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    private void deleteInstrumentById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        EvidenceAreaTemplate eat = null;
        try {
            // An id with no template ends the delete quietly, so deleting a template that is
            // already gone raises no error.
            eat = EvidenceAreaTemplateDbLoader.Default.getInstance().loadById(id, con);
        } catch (KeyNotFoundException e) {
            // nothing to do
            return;
        }
        // Relationship and deployment cleanup happens before any row is deleted. After that, child
        // rows (those whose parentId equals this template's id) go before the template's own row.
        deleteInstrumentData(eat, con);
        runQuery(new DeleteByIdQuery(EvidenceAreaTemplateDbMap.MAP, "parentId", eat.getId()), con);
        runQuery(new DeleteByIdQuery(EvidenceAreaTemplateDbMap.MAP, "id", id), con);
    }

    private void deleteInstrumentData(EvidenceAreaTemplate eat, Connection con) throws PersistenceException
    {
        // The proxy check comes before any purge, so a template with proxy deployments leaves this
        // method with nothing removed by it.
        EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(eat);
        List<EvidenceAreaTemplate> proxies = EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(
                query, con);
        if (proxies != null && !proxies.isEmpty()) {
            throw new EaHasProxiesException(eat.getTitle() + " has proxy deployments and cannot be removed");
        }
        // Children only lose their SOG and rubric associations here; their rows are deleted later
        // by the caller's queries.
        purgeRelationshipsForChildrenTemplates(eat.getId(), con);
        purgeRelationships(eat.getId(), con);

        // delete from deployment and deployment related objects
        DeploymentManager dm = DeploymentManagerFactory.getInstance();
        // Deployments are looked up by the template's instrument key, and each is removed through
        // the deployment manager on the same connection.
        for (Deployment d : EPortfolioTemplateDbLoaderEx.Default.getInstance().getDeployments(eat.getInstrumentKey(), con)) {
            dm.removeDeployment(d.getId(), con);
        }
    }

    private void runTransaction(DatabaseTransaction tx, Connection con) throws PersistenceException {
        try {
            // Runs the transaction on the caller's connection, which is null when a no-connection
            // overload was used.
            ConnectionManager.getDefaultInstance().performTransaction(tx, con);
        } catch (ValidationException v) {
            // The message carries the transaction's name, for example "Validation exception in:
            // delete.eat.by.id".
            throw new PersistenceException("Validation exception in: " + tx.getName(), v);
        }
    }

    /**
     * Non-static so that run can call the outer persister's private delete helpers.
     */
    private class DeleteByIdTxn extends DatabaseTransaction
    {
        private Id _id;

        public DeleteByIdTxn(Id id)
        {
            // This name is what runTransaction puts into its wrapped validation error message.
            super("delete.eat.by.id");
            _id = id;
        }

        /**
         * Removes the instrument template with the given id.
         */
        public void run(Connection con) throws PersistenceException
        {
            deleteInstrumentById(_id, con);
        }
    }

    /**
     * Non-static, like DeleteByIdTxn, so that run reaches the outer work-context delete helper.
     */
    private class DeleteByWorkContextIdTxn extends DatabaseTransaction
    {
        private Id _workContextId;

        public DeleteByWorkContextIdTxn(Id workContextId)
        {
            super("delete.eat.by.work.context.id");
            _workContextId = workContextId;
        }

        public void run(Connection con) throws PersistenceException
        {
            deleteInstrumentsByWorkContextId(_workContextId, con);
        }
    }

    /**
     * Removes children instrument template's relationships.
     * @param parentTemplateId
     * @param con
     * @throws PersistenceException
     */
    private void purgeRelationshipsForChildrenTemplates(Id parentTemplateId, Connection con) throws PersistenceException
    {
        try {
            // A KeyNotFoundException from this lookup means the template has no children, and it
            // is ignored.
            List<EvidenceAreaTemplate> childrenTemplateList = EvidenceAreaTemplateDbLoader.Default.getInstance()
                    .loadByParentId(parentTemplateId, con);
            if ((childrenTemplateList != null) && (childrenTemplateList.size() > 0))
            {
                for (EvidenceAreaTemplate childTemplate : childrenTemplateList)
                {
                    purgeRelationships(childTemplate.getId(), con);
                }
            }
        } catch (KeyNotFoundException knfe) {
            // ignore if there is not child template
        }
    }

    private void purgeRelationships(Id templateId, Connection con) throws PersistenceException
    {
        // SOG associations go first; if any handler fails, the rubric associations are not
        // reached.
        deleteSogAssociations(templateId, con);
        deleteRubricAssociations(templateId, con);
    }

    private void deleteSogAssociations(Id templateId, Connection con)
    {
        // Every registered instrument event handler is asked to drop its association for this
        // template under the evidence area instrument type.
        Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
        Iterator<InstrumentEventHandler> iter = handlerList.iterator();
        while (iter.hasNext())
        {
            try {
                InstrumentEventHandler handler = iter.next();
                handler.deleteSogAssociation(templateId, EvidenceAreaInstrumentType.getInstrumentType(), con);
            } catch (Exception e) {
                // Any failure, checked or not, is rethrown unchecked. That stops the remaining
                // handlers and bypasses the declared PersistenceException path.
                throw new RuntimeException(e);
            }
        }
    }

    private void deleteRubricAssociations(Id templateId, Connection con) throws PersistenceException
    {
        // Rubric association rows are removed by the template's id on the same connection.
        RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(templateId, con);
    }

}
