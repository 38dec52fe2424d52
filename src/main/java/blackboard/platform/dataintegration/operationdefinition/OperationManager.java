package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.DataIntegration;

import java.util.List;

/**
 * The Interface OperationManager.
 */
public interface OperationManager 
{

  /**
   * Execute operation.
   * 
   * @param di the di
   * @param operation the operation
   * @throws ValidationException the validation exception
   */
  public void executeOperation(DataIntegration di, Operation operation) throws ValidationException;
  
  /**
   * Gets the warnings without key not found exceptions.
   * 
   * @param warnings the warnings
   * @return the warnings without key not found exceptions
   */
  public List<ValidationWarning> getWarningsWithoutKeyNotFoundExceptions(List<ValidationWarning> warnings);
  
}
