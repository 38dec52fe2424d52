/*
 * Removes or disables one observer association, found through the batch uid stored for it.
 * handleOperation loads the association by that uid and then loads both users from its ids. DELETE
 * dissociates the observer from the user; any other remove type sets row status 2 and writes the
 * association back through ObserverOperationUtil.updateAssociation. validateOperation reports a
 * missing association, so a bad batch uid is flagged before execution.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.BbObserverAssociation;
import blackboard.persist.user.observer.ObserverManagerFactory;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Handles Associate Observer Remove/Disable Operations
 *
 * The association is looked up by its own batch uid, which is stored apart from the observer and observee ids.
 */
public class AssociateObserverRemoveOperationHandler extends BaseOperationHandler<AssociateObserverRemoveOperation> {

	@Override
	public void handleOperation(AssociateObserverRemoveOperation op, Log log)
    {
		try
		{
            // A failed lookup of the association or of either user ends in the catch below and
            // becomes an OperationHandlerException.
            BbObserverAssociation oa = ObserverOperationUtil.loadAssociationByBatchUID(op.getBatchUid().get());

            User user = UserDbLoader.Default.getInstance().loadById(oa.getUsersId());
            User observer = UserDbLoader.Default.getInstance().loadById(oa.getObserverId());

            if (op.getRemoveType() == RemoveType.DELETE)
            {
                ObserverManagerFactory.getInstance().dissociateObserver(user, observer);
                log.logInfo("AssociateObserverRemoveOperation(DELETE) '" + op.getBatchUid().get() + "' processed successfully.");
            }
            else
            {
                // Row status 2 is the same value the persist handler stores for a row status of
                // false.
                oa.getBbAttributes().setInteger("rowStatus", 2);
                // Observer is passed before observee here, matching the argument order used on the
                // persist handler's update path.
                ObserverOperationUtil.updateAssociation(op.getBatchUid().get(), observer, user, oa);
                log.logInfo("AssociateObserverRemoveOperation(DISABLE) '" + op.getBatchUid().get() + "' processed successfully.");
            }
		}
		catch (Exception e)
		{
            log.logError("An error occurred while processing AssociateObserverRemoveOperation", e);
            throw new OperationHandlerException(String.format("Error while processing AssociateObserverRemoveOperation. Tried to remove association batch uid '%s'", op.getBatchUid().get()), e);
        }
	}

    @Override
    public List<ValidationWarning> validateOperation(AssociateObserverRemoveOperation op)
    {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

        List<ValidationWarning> errors = super.validateOperation(op);

        try
        {
            // A null result and an exception from the lookup both produce the same
            // missing-association warning; in the second case the exception is attached.
            if(null == ObserverOperationUtil.loadAssociationByBatchUID(op.getBatchUid().get()))
            {
                errors.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.observer.association.missing")));
            }
        }
        catch(Exception e)
        {
            errors.add(new DataIntegrationValidationWarning("batchUid", bundle.getString("di.error.observer.association.missing"), e));
        }
        return errors;
    }
}
