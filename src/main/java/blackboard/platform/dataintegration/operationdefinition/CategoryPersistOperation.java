/*
 * Describes one category to create or update: its title, data source, parent, description and
 * boolean flags. Each is a SettableValue so unset fields can be told apart from given ones.
 * execute and validate both pass this object to a CategoryPersistOperationHandler the instance
 * creates for itself. Validation requires a title of at most 255 characters and a data source
 * batch uid, on top of the batch uid checks from BatchUIDOperation.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

import java.util.List;

public class CategoryPersistOperation extends BatchUIDOperation
{
    //
    // Constructors
    //
    public CategoryPersistOperation()
    {
        super(CategoryPersistOperation.class.getSimpleName());
    }


    //
    // Bean Properties
    //
    public ServiceType getServiceType()
    {
        return _serviceType;
    }

    public void setServiceType(ServiceType serviceType)
    {
        _serviceType = serviceType;
    }
    
    /**
     * IsValueSet makes the validator flag a missing title on every persist type, not only on
     * insert as the field metadata says.
     */
    @IsValueSet(message="di.error.category.title.isSet", bundle="data_integration")
    @Length(max=255, message="di.error.category.title.length", bundle = "data_integration")
    public SettableValue<String> getTitle()
    {
        return _title;
    }

    public SettableValue<Boolean> getRowStatus()
    {
        return _rowStatus;
    }

    public SettableValue<Boolean> getFrontPageInd()
    {
        return _frontPageInd;
    }

    public SettableValue<Boolean> getIsAvailable()
    {
        return _isAvailable;
    }
    
    /**
     * Overridden so that a missing data source batch uid is reported as a category-specific
     * validation error.
     */
    @Override
    @IsValueSet(message = "di.error.category.datasource.isSet", bundle="data_integration")
    public SettableValue<String> getDataSourceBatchUid()
    {
        return _dataSourceBatchUid;
    }

    public SettableValue<String> getParentBatchUid()
    {
        return _parentBatchUid;
    }

    public SettableValue<String> getDescription()
    {
        return _description;
    }

    public SettableValue<Boolean> getIsRestricted()
    {
        return _isRestricted;
    }

    //
    // Operation Implementation
    //
    @Override
    public void execute(Log l)
    {
        _handler.handleOperation(this, l);
    }

    @Override
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }

    //
    // Data Members
    //
    private CategoryPersistOperationHandler _handler = new CategoryPersistOperationHandler();

    /**
     * Categories default to the COURSE service type when none is set.
     */
    private ServiceType _serviceType = ServiceType.COURSE;

    @Attribute(value = "title", requiredForInsert = true)
    private SettableValue<String> _title = new SettableValue<String>();
    
    @Attribute("rowStatus")
    private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();
    
    @Attribute("frontPageInd")
    private SettableValue<Boolean> _frontPageInd = new SettableValue<Boolean>();

    @Attribute("isAvailable")
    private SettableValue<Boolean> _isAvailable = new SettableValue<Boolean>();

    /**
     * Marked required for insert in the mapping metadata and also checked by IsValueSet on the
     * getter.
     */
    @Attribute(value = "dataSourceBatchUid", requiredForInsert = true)
    private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

    @Attribute("parentBatchUid")
    private SettableValue<String> _parentBatchUid = new SettableValue<String>();

    @Attribute("description")
    private SettableValue<String> _description = new SettableValue<String>();

    @Attribute("isRestricted")
    private SettableValue<Boolean> _isRestricted = new SettableValue<Boolean>();
}
