/*
 * Supplies the parts shared by operation handlers. validateOperation runs the annotation-driven
 * validator over the operation. Each violation that enforceConstraintViolation accepts becomes a
 * DataIntegrationValidationWarning; subclasses append to the list and may override the hook to
 * drop violations. setDataSourceId settles an object's data source attribute before it is saved.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.BbObject;
import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.mapping.BatchProcessor;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOperationHandler<T extends Operation> implements OperationHandler<T>
{
    //
    // OperationHandler implementation
    //
    @Override
    public List<ValidationWarning> validateOperation(T operation)
    {
        List<ValidationWarning> warnings = new ArrayList<ValidationWarning>();

        // Violations come from constraint annotations on the operation's getters, such as
        // IsValueSet and Length.
        ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(operation);

        for (ConstraintViolation cv : violations)
        {
            if(enforceConstraintViolation(cv))
            {
                warnings.add(new DataIntegrationValidationWarning(cv.getPropertyName(), cv.getLocalizedMessage()));
            }
        }

        return warnings;
    }

    /**
     * By default, all constraint violations are enforced. Subclasses can optionally override this method to ignore specific
     * constraint violations.
     * @param cv
     * @return boolean
     */
    protected boolean enforceConstraintViolation(ConstraintViolation cv)
    {
        return true;
    }



    // DataSourceID Cleanup
    protected void setDataSourceId(BbObject obj, String attrDef, BatchUIDOperation op)
            throws Exception
    {
        Id currentDataSourceId = obj.getBbAttributes().getId(attrDef);

        // When a batch processor was passed in, let it check the object's current data source
        BatchProcessor bp = op.getBatchProcessor();
        if (bp != null)
        {
            bp.validateDataSource(currentDataSourceId);
        }

        // The operation's data source fills the attribute only when the object has no valid one;
        // this step never overwrites an existing value.
        if(!Id.isValid(currentDataSourceId) && op.getDataSourceBatchUid().isSet())
        {
            Id ds = OperationHandlerUtil.getDataSourceId(op.getDataSourceBatchUid().get());
            obj.getBbAttributes().setId(attrDef,ds);
            currentDataSourceId = ds;
        }

        if(op.getReplacementDataSourceBatchUid().isSet())
        {
            Id ds = OperationHandlerUtil.getDataSourceId(op.getReplacementDataSourceBatchUid().get());
            // A replacement applies only when a data source is already in place, stored or just
            // filled in. For example, an object with none and both uids set first gets the data
            // source, then the replacement.
            if (Id.isValid(currentDataSourceId))
            {
                obj.getBbAttributes().setId(attrDef,ds);
                currentDataSourceId = ds;
            }
        }

        // Reached without a valid id when the object had none and the operation set no data source
        // batch uid.
        if(!Id.isValid(currentDataSourceId))
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
            throw new IllegalStateException(bundle.getString("di.error.dataSource.isSet"));
        }
    }
}
