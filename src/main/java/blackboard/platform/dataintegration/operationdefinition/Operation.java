package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Represents an integration operation.
 *
 */
public interface Operation {
	
   /**
    * Get the operation type.
    * 
    * @return Operation type.
    */
	public String getOperationType();
	
   /**
    * Get the reference id.
    *
    * @return Reference id.
    */
	public String getReferenceId();	
	
   /**
    * Execute the operation with default options.
    *
    * @param log   Log object used to log messages.
    */
	public void execute(Log log);
	
   /**
    * Validate the operation.
    *
    * @return Errors.
    */
	public List<ValidationWarning> validate();
}
