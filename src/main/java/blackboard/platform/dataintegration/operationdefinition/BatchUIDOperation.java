/*
 * Adds a batch uid, a replacement batch uid and a replacement data source batch uid to persist
 * operations. Each is a SettableValue that records whether it was given. Getter annotations
 * require the batch uid and cap all three at 256 characters, while the @Attribute metadata on the
 * fields describes each as a mapped field.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

public abstract class BatchUIDOperation extends BasePersistOperation
{
    //
    // Constructors
    //
    protected BatchUIDOperation(String operationType)
    {
        super(operationType);
    }
    //
    // Bean properties
    //
    @Override
    @IsValueSet(message = "di.error.batchUID.isSet", bundle = "data_integration")
    @Length(max=256, message="di.error.batchUID.length", bundle = "data_integration")
    public SettableValue<String> getBatchUid()
    {
        return _batchUid;
    }

    /**
     * Optional: only the length is checked, so an unset replacement passes validation.
     */
    @Override
    @Length(max=256, message="di.error.replacement.batchUID.length", bundle = "data_integration")
    public SettableValue<String> getReplacementBatchUid()
    {
        return _replacementBatchUid;
    }

    /**
     * Read by setDataSourceId, which applies it only when the object already has a valid data
     * source.
     */
    @Override
    @Length(max=256, message="di.error.replacement.data.source.batchUID.length", bundle = "data_integration")
    public SettableValue<String> getReplacementDataSourceBatchUid()
    {
        return _replacementDataSourceBatchUid;
    }

    //
    // Data Members
    //
    //
    // The batchUid, replacementBatchUid, and replacementDataSourceBatchUid fields are base
    // properties in all BatchUIDOperations
    @Attribute(value = "batchUid", locked = true, nullable = false, canUpdate = false, requiredForInsert = true,
               unique = true, bundle = "data_integration", bundleKey = "sis.field.batch.uid")
    private SettableValue<String> _batchUid = new SettableValue<String>();

    /**
     * Unlike batchUid, this field is not locked and not required for insert.
     */
    @Attribute(value = "replacementBatchUid", nullable = false, unique = true, bundle = "data_integration",
               bundleKey = "sis.field.replacement.batch.uid")
    private SettableValue<String> _replacementBatchUid = new SettableValue<String>();


    /**
     * Marked not unique, unlike the two batch uid fields above.
     */
    @Attribute(value = "replacementDataSourceBatchUid", nullable = false, unique = false,
               bundle = "data_integration", bundleKey = "sis.field.replacement.data.source.batch.uid")
    private SettableValue<String> _replacementDataSourceBatchUid = new SettableValue<String>();

}
