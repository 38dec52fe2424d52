/*
 * Holds the settings shared by persist operations. These are the persist type, which defaults to
 * SMART_UPDATE, a list of field names to leave alone on update, the object mapping and an optional
 * batch processor. Setters keep the references they are given, so the list is not copied.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.platform.dataintegration.mapping.BatchProcessor;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMapping;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePersistOperation extends BaseOperation implements PersistOperation
{
    //
    // Constructors
    //
    protected BasePersistOperation(String operationType)
    {
        super(operationType);
    }


    //
    // PersistOperation Implementation
    //
    @Override
    public PersistType getPersistType()
    {
        return _persistType;
    }

    @Override
    public void setPersistType(PersistType persistType)
    {
        _persistType = persistType;
    }

    @Override
    public void setIgnoreOnUpdateFields(List<String> fields)
    {
        _ignoreOnUpdateFields = fields;
    }

    @Override
    public List<String> getIgnoreOnUpdateFields()
    {
        return _ignoreOnUpdateFields;
    }

    @Override
    public DataIntegrationObjectMapping getDataIntegrationObjectMapping()
    {
        return _objMapping;
    }

    @Override
    public void setDataIntegrationObjectMapping(DataIntegrationObjectMapping objMapping)
    {
        _objMapping = objMapping;
    }

    @Override
    public BatchProcessor getBatchProcessor()
    {
        return _batchProcessor;
    }

    @Override
    public void setBatchProcessor (BatchProcessor batchProcessor)
    {
        _batchProcessor = batchProcessor;
    }

    //
    // Data Members
    //
    private PersistType _persistType = PersistType.SMART_UPDATE;
    /**
     * Starts empty rather than null, though setIgnoreOnUpdateFields may replace it with any list.
     */
    private List<String> _ignoreOnUpdateFields = new ArrayList<String>();
    private DataIntegrationObjectMapping _objMapping;
    private BatchProcessor _batchProcessor;
}
