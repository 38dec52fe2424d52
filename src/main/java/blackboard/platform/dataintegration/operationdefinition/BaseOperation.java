/*
 * Gives each operation its type name and a reference id made of that name, a hyphen and a random
 * UUID. For example, 'CategoryPersistOperation-' is followed by the UUID, so every instance gets
 * its own id.
 */
package blackboard.platform.dataintegration.operationdefinition;

import java.util.UUID;

public abstract class BaseOperation implements Operation
{
    //
    // Constructors
    //
    protected BaseOperation(String operationType)
    {
        _operationType = operationType;
        _referenceId = _operationType + "-" + UUID.randomUUID().toString();
    }
    //
    // Operation implementation
    //
    @Override
    public String getOperationType()
    {
        return _operationType;
    }

    @Override
    public String getReferenceId()
    {
        return _referenceId;
    }

    //
    // Data Members
    //
    private String _operationType;
    private String _referenceId;
}
