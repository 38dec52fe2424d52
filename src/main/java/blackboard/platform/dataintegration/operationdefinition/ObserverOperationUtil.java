package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.impl.BbObserverAssociation;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.ObserverAssociationUID;
import blackboard.persist.user.impl.ObserverAssociationUIDDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Reference;

import java.sql.Connection;

/**
 * Methods to support observer operations
 */
public class ObserverOperationUtil {

    /**
     * One DAO shared by all callers, also handed out through getUidDAO.
     */
    private static final ObserverAssociationUIDDAO _uidDAO = new ObserverAssociationUIDDAO();
    
    /**
     * Update an association 
     * @param batchUID
     *            - Batch ID for the association
     * @param observer
     *            - Observer for the association
     * @param observee
     *            - Observee for the association
     * @param association
     *            - The association to be updated
     * @throws PersistenceException
     * @throws ValidationException
     */
    public static void updateAssociation(final String batchUID, final User observer, final User observee, final BbObserverAssociation association) throws PersistenceException, ValidationException
    {
        final UpdateQuery update = new UpdateQuery(ObserverAssociationDbMap.MAP, association);
        
        // The association update and its batch-uid remapping run inside one DatabaseTransaction,
        // so both change together.
        ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction("AssociateObserverOperationHandler.persist")
        {
            @Override
            public void run(Connection connection) throws PersistenceException, ValidationException {
                update.run();
                
                // Remove any existing association id mappings
                _uidDAO.deleteByAssociationIds(observee.getId(), observer.getId());
                
                // Create the new UID association
                ObserverAssociationUID oaUID = new ObserverAssociationUID();
                oaUID.setBatchUID(batchUID);
                oaUID.setOuObserverId(observer.getId());
                oaUID.setOuUserId(observee.getId());                
                _uidDAO.persist(oaUID);                
            }
        });
    }    
    
    /**
     * Load an observer association based on a batch id.
     * 
     * @param batchUID
     *            - Batch UID to lookup an association against
     * @return the association, or null if none is found
     * @throws PersistenceException      
     */
    public static BbObserverAssociation loadAssociationByBatchUID(String batchUID) throws PersistenceException
    {
        // Joins associations to their batch-uid rows on both user id and observer id, then filters
        // on the requested batch uid.
        SimpleJoinQuery query = new SimpleJoinQuery(ObserverAssociationDbMap.MAP, "oa");
        query.setSingleObject(true);
        
        // Join associations with their assigned batch uids, adding in uniqueness based on the
        // observer id of the association
        SimpleJoinQuery.Join batchJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
                AnnotationMappingFactory.getMap(ObserverAssociationUID.class), "oauid", "ouUserId", "UsersId", false);
        batchJoin.getCriteria().add(batchJoin.getCriteria().equal("ouObserverId",new Reference("ObserverId")));
        
        // Specify the batch id to query against
        Criteria c = query.getCriteria();
        c.add(c.createBuilder("oauid").equal("batchUID",batchUID));
        
        query.run();
        // No match returns null. When several rows match, only the first is returned.
        if (query.getResults().size()==0)
            return null;
        
        BbObserverAssociation association = (BbObserverAssociation)new QueryLoader().getResults(query).get(0);
        return association;
    }

    /**
     * Get the observer association uid DAO
     * 
     * @return
     *            - The observer association uid DAO
     */
    protected static ObserverAssociationUIDDAO getUidDAO() {
        return _uidDAO;
    }
}
