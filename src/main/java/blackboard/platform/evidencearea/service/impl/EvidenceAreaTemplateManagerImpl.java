/*
 * Serves evidence area templates to callers and to the deployment framework's instrument handling.
 * Delete, persist and search check an entitlement first and throw when it is missing; the
 * is-entitled methods only report the result. Loads, searches and writes are passed on to the
 * template loaders, the template persister and the content DAO. Most checked persistence errors
 * are rethrown unchecked, but the load methods that declare KeyNotFoundException keep a missing
 * key as that exception. As an InstrumentManager it answers only for the evidence area instrument
 * type, compared by key, and saving a content list numbers display order from one inside a single
 * transaction.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.evidencearea.service.EvidenceAreaInstrumentSearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaProxySearchQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeployment;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateResponse;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateView;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

public class EvidenceAreaTemplateManagerImpl implements EvidenceAreaTemplateManagerEx, InstrumentManager 
{       
    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#loadById(blackboard.persist.Id)
     */
    @Override
    public EvidenceAreaTemplate loadById(Id id) throws AccessException, KeyNotFoundException
    {
        try {
            // A KeyNotFoundException is rethrown unchanged so callers can tell a missing id from a
            // database failure, which becomes unchecked.
            return EvidenceAreaTemplateDbLoader.Default.getInstance().loadById(id);
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#loadByResponseId(blackboard.persist.Id)
     */
    @Override
    public EvidenceAreaTemplate loadByResponseId(Id id) throws AccessException, KeyNotFoundException
    {
        try {
            // Same split as loadById: a missing response id stays a KeyNotFoundException, and
            // other persistence errors become unchecked.
            return EvidenceAreaTemplateDbLoader.Default.getInstance().loadByResponseId(id);
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#deleteById(blackboard.persist.Id)
     */
    @Override
    public void deleteById(Id id) throws PersistenceException
    {
        // Throws if the delete entitlement is missing, before any row is touched. The persister
        // then runs the whole cascade in one transaction and refuses a template that has proxy
        // deployments.
        EvidenceAreaTemplateManagerEx.Entitlement.DELETE.checkEntitlement();
        EvidenceAreaTemplateDbPersister.Default.getInstance().deleteById(id);
    }

    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#persist(blackboard.platform.evidencearea.EvidenceAreaTemplate)
     */
    @Override
    public void persist(EvidenceAreaTemplate eat) throws AccessException, ValidationException
    {
        // An id that still needs an insert, such as a template not yet saved, requires CREATE; an
        // existing template requires MODIFY. This way the check matches the kind of write the
        // persister will do.
        if (PersistUtil.willRequireInsert(eat.getId())) {
            EvidenceAreaTemplateManagerEx.Entitlement.CREATE.checkEntitlement();
        } else {
            EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.checkEntitlement();
        }

        try {
            // A PersistenceException from the write is rethrown unchecked, while a
            // ValidationException passes through as declared.
            EvidenceAreaTemplateDbPersister.Default.getInstance().persist(eat);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaTemplateManager#search(blackboard.platform.evidencearea.service.EvidenceAreaTemplateSearch)
     */
    @Override
    public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch query) throws AccessException
    {
        // Search needs only the GENERIC_VIEW entitlement, not VIEW.
        EvidenceAreaTemplateManagerEx.Entitlement.GENERIC_VIEW.checkEntitlement();
        try {
            return EvidenceAreaTemplateDbLoaderEx.Default.getInstance().search(query);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }

    public String getViewEntitlement()
    {
        // Returns the entitlement's uid for callers to check themselves, rather than checking it
        // here.
        return EvidenceAreaTemplateManagerEx.Entitlement.VIEW.getUid();
    }

    @Override
    public boolean isCopyEntitled()
    {
        // This and the other is-entitled methods below only report the entitlement check's result;
        // none of them throws when it is missing.
        return EvidenceAreaTemplateManagerEx.Entitlement.COPY.isEntitled();
    }

    @Override
    public boolean isCreateEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.CREATE.isEntitled();
    }

    @Override
    public boolean isDeploymentViewEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.DEPLOYMENT_VIEW.isEntitled();
    }

    @Override
    public boolean isDeploymentCreateEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.DEPLOYMENT_CREATE.isEntitled();
    }

    @Override
    public boolean isDeleteEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.DELETE.isEntitled();
    }

    @Override
    public boolean isModifyEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.isEntitled();
    }

    @Override
    public boolean isModifyEntitled(Id contextId)
    {
        // Checks MODIFY against the given context id rather than without one.
        return  ((EvidenceAreaTemplateManagerEx.Entitlement.MODIFY.isEntitled(contextId)));
    }

    @Override
    public boolean isMoveEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.MOVE.isEntitled();
    }

    @Override
    public boolean isViewEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.VIEW.isEntitled();
    }

    @Override
    public boolean isSystemViewEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.SYSTEM_VIEW.isEntitled();
    }
    @Override
    public String getView360ReportEntitlement()
    {
        // Like getViewEntitlement, hands back the uid of the 360 report entitlement instead of
        // checking it.
        return EvidenceAreaTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
    } 

    @Override
    public boolean isView360ReportEntitled()
    {
        return EvidenceAreaTemplateManagerEx.Entitlement.VIEW_360_REPORT.isEntitled();
    }

    /**
     * Looks the template up by instrument key on the caller's connection and returns it as an
     * Instrument.
     */
    public Instrument loadByInstrumentKey(String key, Connection con)
    {
        try {
            // A missing key returns null; a database failure surfaces unchecked.
            return EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadByInstrumentKey(key, con);
        } catch (KeyNotFoundException knfe) {
            return null;
        } catch (PersistenceException pe) {
            throw new RuntimeException(pe);
        }
    }
    
    /**
     * Searches the instruments tied to the given user. searchOperator and searchText are used only
     * when filter is non-null, so a null filter returns the user's unfiltered list.
     */
    public List<Instrument> loadByUserId(Id userId, SearchField filter, SearchOperator searchOperator, String searchText) {
        List<Instrument> instrumentList = null;
        try {
            EvidenceAreaInstrumentSearchQuery query = new EvidenceAreaInstrumentSearchQuery(userId);
            if (filter != null) {
                query.addCriteria(filter, searchOperator, searchText);
            }
            EvidenceAreaTemplateDbLoaderEx loader = EvidenceAreaTemplateDbLoaderEx.Default.getInstance();
            instrumentList = loader.searchInstrument(query);
            return instrumentList;
        } catch (KeyNotFoundException e) {
            // A missing key and any other persistence error both end up as the same unchecked
            // exception with this message.
            throw new RuntimeException("Error loading portfolio template by user", e);
        } catch (PersistenceException e) {
            throw new RuntimeException("Error loading portfolio template by user", e);
        }
    }
    
    @Override
    public List<Instrument> loadByUserIdAndInstantEvaInd(Id userId, SearchField filter, SearchOperator searchOperator, String searchText){
        List<Instrument> instrumentList = null;
        try {
            EvidenceAreaInstrumentSearchQuery query = new EvidenceAreaInstrumentSearchQuery(userId);
            if (filter != null) {
                query.addCriteria(filter, searchOperator, searchText);            
            }
            // An extra criterion is always added that requires the
            // instant evaluation indicator to equal false.
            SearchField searchFi = InstrumentManager.SearchField.valueOf(SearchField.INSTANT_EVAL_IND.getName());
            // Resolving Equals by its own name yields the Equals operator, so the extra criterion
            // is an equality test against false.
            SearchOperator searchOp = SearchOperator.valueOf(SearchOperator.Equals.name());                    
            query.addCriteria(searchFi, searchOp, false);
            EvidenceAreaTemplateDbLoaderEx loader = EvidenceAreaTemplateDbLoaderEx.Default.getInstance();
            instrumentList = loader.searchInstrument(query);
            return instrumentList;
        } catch (KeyNotFoundException e) {
            // As in loadByUserId, both exception kinds become the same unchecked exception.
            throw new RuntimeException("Error loading portfolio template by user", e);
        } catch (PersistenceException e) {
            throw new RuntimeException("Error loading portfolio template by user", e);
        }
    }

    @Override
    public InstrumentType getInstrumentType()
    {
        return EvidenceAreaInstrumentType.getInstrumentType();
    }

    @Override
    public boolean canHandle(InstrumentType type)
    {
        // Matches by instrument type key, not by object identity; a null type fails with
        // NullPointerException.
        return type.getKey().equals(EvidenceAreaInstrumentType.getInstrumentType().getKey());
    }

    @Override
    public boolean hasDeployments(EvidenceAreaTemplate template) {
        // Rejects a null template or one whose id is not set. The null test comes first, so getId
        // is never called on null.
        if (template == null || !template.getId().isSet()) {
            throw new IllegalArgumentException();
        }
        
        try {
            // Any deployment row for the template counts; a null or empty list means there are
            // none.
            List<EvidenceAreaTemplateDeployment> deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadDeploymentsById(template.getId());
            if (deployments == null || deployments.isEmpty()) {
                return false;
            }
            return true;
        } catch (KeyNotFoundException e) {
            // Here even a missing key is rethrown unchecked, unlike in loadById.
            throw new RuntimeException(e);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasProxyDeployments(EvidenceAreaTemplate template) throws PersistenceException
    {
        // Same argument check as in hasDeployments.
        if (template == null || !template.getId().isSet()) {
            throw new IllegalArgumentException();
        }

        try {
            EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(template);
            // Uses the loader overload without a connection; a PersistenceException other than a
            // missing key propagates as declared.
            List<EvidenceAreaTemplate> deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query);
            if (deployments == null || deployments.isEmpty()) {
                return false;
            }
            return true;
        } catch (KeyNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasProxyDeployments(Id workContextId, Connection con) throws PersistenceException
    {
        // The work context id itself must be non-null and set.
        if (workContextId == null || !workContextId.isSet()) {
            throw new IllegalArgumentException();
        }

        try {
            EvidenceAreaProxySearchQuery query = new EvidenceAreaProxySearchQuery(workContextId);
            // Proxy deployments are searched for across the whole work context, on the caller's
            // connection.
            List<EvidenceAreaTemplate> deployments = EvidenceAreaTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query, con);
            if (deployments == null || deployments.isEmpty()) {
                return false;
            }
            return true;
        } catch (KeyNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addEvidenceAreaDeployement(Id templateId, Id deploymentId, Connection con)
    {
        try {
            EvidenceAreaTemplateDbPersister persister = EvidenceAreaTemplateDbPersister.Default.getInstance();
            // Both checked exceptions from saving the link are rethrown unchecked, so callers see
            // no checked errors.
            persister.addEvidenceAreaDeployment(templateId, deploymentId, con);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id ptId, Connection con) 
            throws KeyNotFoundException, PersistenceException {
        // Pure pass-through: the loader's exceptions reach the caller unchanged.
        return EvidenceAreaTemplateDbLoader.Default.getInstance().loadByParentPortfolioTemplateId(ptId, con);
    }
    @Override
    public List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id pageTemplateId, Connection con) 
            throws PersistenceException {
        // Same pass-through for page templates, on the caller's connection.
        return EvidenceAreaTemplateDbLoader.Default.getInstance().loadByParentPortfolioPageTemplateId(pageTemplateId, con);
    }

    @Override
    public EvidenceAreaTemplateContent loadContentById(Id contentId)
    {
        try {
            // A missing content id surfaces as PersistenceRuntimeException rather than as a
            // checked exception.
            return EvidenceAreaTemplateContentDao.getInstance().loadById(contentId);
        } catch (KeyNotFoundException e) {
            throw new PersistenceRuntimeException(e);
        }
    }

    @Override
    public List<EvidenceAreaTemplateContent> loadContentByTemplateId(Id templateId)
    {
        // This and the next content methods pass straight to the content DAO, with no entitlement
        // check and no exception translation.
        return EvidenceAreaTemplateContentDao.getInstance().getByTemplateId(templateId);
    }

    @Override
    public void saveContent(EvidenceAreaTemplateContent content)
    {
        EvidenceAreaTemplateContentDao.getInstance().persist(content);
    }

    @Override
    public void removeContentById(Id contentId)
    {
        EvidenceAreaTemplateContentDao.getInstance().deleteById(contentId);
    }

    @Override
    public void saveContent(final List<EvidenceAreaTemplateContent> contentList)
    {
        // The transaction name is a fixed string that names this method.
        String txName = "EvidenceAreaTemplateManagerImpl.saveContent(List<EvidenceAreaTemplateContent>)";
        try {
            ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(txName)
            {
                @Override
                public void run(Connection con)
                {
                    // Display order follows list position starting from one: a list of three items
                    // is saved with orders 1, 2 and 3. An empty list saves nothing.
                    for (int i = 0; i < contentList.size(); ++i)
                    {
                        EvidenceAreaTemplateContent content = contentList.get(i);
                        content.setDisplayOrder(i + 1);
                        // Each item is saved through a saveContent call with its new order already
                        // set.
                        saveContent(content);
                    }
                }
            }, true);
        } catch (PersistenceException e) {
            // A PersistenceException from the transaction becomes PersistenceRuntimeException, and
            // a ValidationException becomes a plain RuntimeException.
            throw new PersistenceRuntimeException(e);
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentDeploymentId, Id userId, Connection con) {
        try {
            // Returns the loader's EvidenceAreaTemplateResponse list for children deployed under
            // parentDeploymentId for userId, on the caller's connection; a persistence error
            // becomes unchecked.
            return EvidenceAreaTemplateDbLoaderEx.Default.getInstance()
                    .loadDeployedEvidenceAreaChildTemplates(parentDeploymentId, userId, con);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws AccessException, KeyNotFoundException {
        try
        {
            // Same error split as loadById: a missing deployment stays a KeyNotFoundException, and
            // other persistence errors become unchecked.
            return EvidenceAreaTemplateDbLoader.Default.getInstance().loadByDeploymentId(deploymentId);
        }
        catch (KeyNotFoundException e)
        {
            throw e;
        }
        catch (PersistenceException e)
        {
            throw new RuntimeException(e);
        }
    }
}
