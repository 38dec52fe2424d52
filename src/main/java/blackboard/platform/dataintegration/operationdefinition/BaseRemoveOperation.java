/*
 * Base for remove operations, holding the remove type and the batch uid of the record to remove.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

public abstract class BaseRemoveOperation extends BaseOperation implements RemoveOperation
{
    protected BaseRemoveOperation(String operationType)
    {
        super(operationType);
    }

    /**
     * DISABLE is used unless a caller sets otherwise; the observer remove handler treats every
     * type other than DELETE as a disable.
     */
    private RemoveType _removeType = RemoveType.DISABLE;
    private SettableValue<String> _batchUid = new SettableValue<String>();

    @Override
    public void setRemoveType(RemoveType removeType)
    {
        _removeType = removeType;
    }

    @Override
    public RemoveType getRemoveType()
    {
        return _removeType;
    }

    /**
     * The validator requires the batch uid to be set and at most 256 characters long.
     */
    @Override
    @IsValueSet(message = "di.error.batchUID.isSet", bundle = "data_integration")
    @Length(max=256, message="di.error.batchUID.length", bundle = "data_integration")
    public SettableValue<String> getBatchUid()
    {
        return _batchUid;
    }
}
