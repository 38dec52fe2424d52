package blackboard.platform.dataintegration.operationdefinition.impl;

import blackboard.platform.dataintegration.operationdefinition.Operation;

/**
 * Interface defining a mapping class for translating values from an Operation to
 * values on a Data object. Depending on the requirement of the data translation
 * an OperationDataTranslator can operate on different levels, but as a base
 * rule an OperationDataTranslator should not modify the object in anyway
 */
public interface OperationDataTranslator<Op extends Operation, Obj>
{
   /**
    * Translate the values from an Operation to an object
    * 
    * @param operation
    *           The operation containing the information to populate object
    * @param object
    *           The object containing data easily accessible by business logic
    */
   public void translateData( Op operation, Obj object );
}
