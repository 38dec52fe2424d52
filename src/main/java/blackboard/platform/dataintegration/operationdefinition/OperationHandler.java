package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * @param <T> An operation that extends the base operation
 */
public interface OperationHandler<T extends Operation> {
	
   /**
    * Handle the operation.
    *
    * @param op     Operation to execute.
    * @param log    Log object used to log messages.
    */
   public void handleOperation(T op, Log log);
   
   /**
    * Validate the operation.
    *
    * @param op Operation to validate. 
    * @return Errors.
    */
   public List<ValidationWarning> validateOperation(T op);
}
