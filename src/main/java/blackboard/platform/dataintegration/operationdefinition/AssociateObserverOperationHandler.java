/*
 * Creates or updates the pairing between an observer user and the user they observe, where both
 * users are named by batch uid. handleOperation loads both users and checks whether the pairing
 * exists. Together with the persist type, that decides whether it rejects the request, updates the
 * stored association row, or inserts a new row plus a separate record holding the pairing's batch
 * uid. The batch uid it uses is written back onto the operation when the call ends.
 * validateOperation checks users and data source beforehand, and enforceConstraintViolation
 * relaxes annotation checks for every persist type other than CREATE.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.BbObserverAssociation;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.ObserverAssociationUID;
import blackboard.persist.user.impl.ObserverAssociationUIDDAO;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/**
 * Handles Associate Observer Operations
 *
 * Constraints:
 *  - An insert only operation throws an exception when the observer already has a pairing with the observee.
 *  - An update only operation throws an exception when the observer has no pairing with the observee.
 */
public class AssociateObserverOperationHandler extends BaseOperationHandler<AssociateObserverOperation> {

    /**
     * Any failure is logged and rethrown as OperationHandlerException. An IllegalStateException,
     * raised by the persist-type checks or by setDataSourceId, is logged as a warning; anything
     * else, such as a user batch uid that does not load, is logged as an error.
     */
    @Override
    public void handleOperation(final AssociateObserverOperation op, Log log)
    {
        // Declared outside the try so the finally block can copy whichever batch uid was chosen
        // back to the operation.
        String batchUid = null;
        try
        {
            User observer = getUserFromBatchUid(op.getObserverBatchUid().get());
            User observee = getUserFromBatchUid(op.getUserBatchUid().get());

            final BbObserverAssociation association;
            // The persist type decides the path: CREATE needs the pairing absent and UPDATE needs
            // it present. Any other type, such as the default SMART_UPDATE, updates when present
            // and inserts when absent.
            boolean exists = ObserverAssociationManagerFactory.getInstance().getIsCurrentObservee(observer, observee);
            if (op.getPersistType() == PersistType.CREATE && exists)
            {
                throw new IllegalStateException("Can not update Observer Association because record exists and integration is set to inserts only.");
            }
            else if (op.getPersistType() == PersistType.UPDATE && !exists)
            {
                throw new IllegalStateException("Can not insert Observer Association because record exists and integration is set to updates only.");
            }
            else if (exists)
            {
                // Reuses the batch uid stored for this pairing, or a fresh UUID when none is
                // stored, so the update always passes a non-empty batch uid on.
                batchUid = getExistingBatchUid(observer.getId(), observee.getId());

                SimpleSelectQuery loadQuery = new SimpleSelectQuery(ObserverAssociationDbMap.MAP);
                loadQuery.addWhere("ObserverId", observer.getId());
                loadQuery.addWhere("UsersId", observee.getId());
                loadQuery.run();
                // Takes the first matching row; an empty result would throw here and end up in the
                // general catch below.
                association = new QueryLoader<BbObserverAssociation>().getResults(loadQuery).get(0);

                // A set flag of true stores row status 0 and false stores 2; an unset flag leaves
                // the loaded status as it was.
                if(op.getRowStatus().isSet())
                {
                    if(op.getRowStatus().get())
                    {
                        association.getBbAttributes().setInteger("rowStatus", 0);
                    }
                    else
                    {
                        association.getBbAttributes().setInteger("rowStatus", 2);
                    }
                }
                association.setModifiedDate(Calendar.getInstance());


                // Fills in the data source from the operation when the row has none, then applies
                // a replacement data source when one is given. It throws IllegalStateException
                // when no valid data source remains.
                setDataSourceId(association, "dataSourceId", op);

                ObserverOperationUtil.updateAssociation(batchUid, observer, observee, association);
            }
            else
            {
                // On insert, the caller-supplied batch uid is stored, or a fresh UUID when none is given.
                batchUid = op.getBatchUid().get();
                if (!StringUtil.notEmpty(batchUid))
                {
                    batchUid = UuidFactory.createUuid();
                }
                // The anonymous transaction class below needs a final copy of the batch uid.
                final String newBatchUid = batchUid;

                association = new BbObserverAssociation();


                // On insert only the operation's data source batch uid is used; replacement data
                // sources are applied on the update path alone.
                Id ds = OperationHandlerUtil.getDataSourceId(op.getDataSourceBatchUid().get());
                association.setDataSourceId(ds);
                association.setObserverId(observer.getId());
                association.setUsersId(observee.getId());
                association.setModifiedDate(Calendar.getInstance());

                // Same mapping as on update: true gives row status 0, false gives 2, and when
                // unset no row status is set explicitly.
                if(op.getRowStatus().isSet())
                {
                    if(op.getRowStatus().get())
                    {
                        association.getBbAttributes().setInteger("rowStatus", 0);
                    }
                    else
                    {
                        association.getBbAttributes().setInteger("rowStatus", 2);
                    }
                }

                final InsertQuery insert = new InsertQuery(ObserverAssociationDbMap.MAP, association);

                // The association insert and its batch-uid record are performed inside one
                // DatabaseTransaction rather than as separate writes.
                ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction("AssociateObserverOperationHandler.persist") {

                    @Override
                    public void run(Connection connection) throws PersistenceException, ValidationException
                    {
                        ObserverAssociationUIDDAO uidDAO = ObserverOperationUtil.getUidDAO();

                        insert.run();

                        // clear any existing ObserverAssociationUID for this pairing before storing the new one
                        uidDAO.deleteByAssociationIds(observee.getId(), observer.getId());

                        // Links the chosen batch uid to the observer and observee ids;
                        // getExistingBatchUid reads it back on later updates of the same pairing.
                        ObserverAssociationUID oaUID = new ObserverAssociationUID();
                        oaUID.setBatchUID(newBatchUid);
                        oaUID.setOuObserverId(observer.getId());
                        oaUID.setOuUserId(observee.getId());
                        uidDAO.persist(oaUID);
                    }
                });
            }

            log.logInfo("AssociateObserverOperation '" + observer.getBatchUid() + "' to '" + observee.getBatchUid() + "' processed successfully.");
        }
        catch(IllegalStateException e)
        {
            // Logged as a warning with only the message, while other failures below are logged as
            // errors with the exception attached.
            log.logWarning(e.getMessage());
            throw new OperationHandlerException(getExceptionMessage(op), e);
        }
        catch (Exception e)
        {
            log.logError("An error occurred while processing AssociateObserverOperation", e);
            throw new OperationHandlerException(getExceptionMessage(op), e);
        }
        finally
        {
            // Runs on failure too. Once a batch uid has been chosen, for example a UUID generated
            // for an insert that then failed, it is written back to the operation.
            if(StringUtil.notEmpty(batchUid))
            {
                op.getBatchUid().set(batchUid);
            }
        }
    }

    /**
     * Built from the requested batch uids rather than loaded users, so the message can still be
     * formed when a user lookup failed.
     */
    private String getExceptionMessage(AssociateObserverOperation op)
    {
        return String.format("Error while processing Associate Observer Operation. Tried to associate observer '%s' to observee '%s'",
                op.getObserverBatchUid().get(), op.getUserBatchUid().get());
    }

    /**
     * The DAO takes the observee id before the observer id, the same order deleteByAssociationIds
     * uses in the insert path.
     */
    private String getExistingBatchUid(Id observerId, Id observeeId)
            throws Exception
    {
        /*
             If no batch UID record exists for the observer -> observee pairing, the loader throws
             KeyNotFoundException and a new BatchUID is generated.
             If it does, the stored batchUID is returned.
        */

        try { return ObserverOperationUtil.getUidDAO().loadByAssociationIds(observeeId,observerId).getBatchUID(); }
        catch(KeyNotFoundException e) { return UuidFactory.createUuid(); }
    }

    /**
     * Adds to the base class's annotation warnings one warning for each of the observer and
     * observee whose batch uid does not load a user. It adds another for a data source batch uid
     * that is set but not valid. Warnings are collected rather than thrown, so all problems are
     * reported together.
     */
    @Override
    public List<ValidationWarning> validateOperation(AssociateObserverOperation op)
    {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

        List<ValidationWarning> errors = super.validateOperation(op);

        if(!isValidUser(op.getObserverBatchUid().get()))
        {
            errors.add(new DataIntegrationValidationWarning("observerBatchUid", bundle.getString("di.error.observer.observeruid.invalid")));
        }

        if(!isValidUser(op.getUserBatchUid().get()))
        {
            errors.add(new DataIntegrationValidationWarning("userBatchUid", bundle.getString("di.error.observer.userid.invalid")));
        }

        if(op.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
        {
            errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle.getString("di.error.dataSourceId.invalid")));
        }

        return errors;
    }

    /**
     * For CREATE every violation counts. For any other persist type only a missing observer or
     * observee batch uid is enforced, and other violations are ignored. One such is an unset
     * association batch uid, which the handler reuses from storage or generates.
     */
    @Override
    protected boolean enforceConstraintViolation(ConstraintViolation cv)
    {
        AssociateObserverOperation aoo = (AssociateObserverOperation)cv.getTarget();
        if (aoo.getPersistType() != PersistType.CREATE)
        {
            if(cv.getConstraint() instanceof IsValueSet && ("observerBatchUid".equals(cv.getPropertyName()) || "userBatchUid".equals(cv.getPropertyName())))
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Any exception from the lookup, not only a missing key, counts as an invalid user.
     */
    private boolean isValidUser(String userBatchUid)
    {
        // lookup user to see if it still exists
        try
        {
            UserDbLoader.Default.getInstance().loadByBatchUid(userBatchUid);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Throws rather than returning a result when no user has the batch uid; handleOperation relies
     * on its catch to report that.
     */
    private User getUserFromBatchUid(String batchUid)
            throws KeyNotFoundException, PersistenceException
    {
        return UserDbLoader.Default.getInstance().loadByBatchUid(batchUid);
    }

}
