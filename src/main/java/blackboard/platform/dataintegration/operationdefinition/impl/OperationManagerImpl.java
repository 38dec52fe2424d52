/*
 * Runs a data-integration operation according to the current state of its integration. An active
 * integration validates the operation and then executes it, a log-only integration only writes an
 * info line, and an inactive one only logs that nothing was done. When validation yields warnings,
 * each one is logged as an error and they are thrown together in a ValidationException. For remove
 * operations, warnings caused by a missing key are dropped first, and if none remain the operation
 * is neither executed nor reported as failed.
 */
package blackboard.platform.dataintegration.operationdefinition.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.BaseRemoveOperation;
import blackboard.platform.dataintegration.operationdefinition.Operation;
import blackboard.platform.dataintegration.operationdefinition.OperationManager;
import blackboard.platform.log.Log;

import java.util.ArrayList;
import java.util.List;

public class OperationManagerImpl implements OperationManager
{

   /*
    * (non-Javadoc)
    * @see
    * blackboard.platform.dataintegration.operationdefinition.OperationManager
    * #executeOperation
    * (blackboard.platform.dataintegration.DataIntegration,
    * blackboard.platform.dataintegration.operationdefinition.Operation)
    */
   public void executeOperation( DataIntegration integration, Operation op ) throws ValidationException
   {
      // The state is read on every call, so a change of state applies to the next operation. Any
      // state other than the three handled here falls to the default branch and does nothing.
      switch ( DataIntegrationManagerFactory.getInstance().getIntegrationState( integration ) )
      {
         case ACTIVE:
         {
            processOperation( integration, op, false );
            break;
         }
         case LOG_ONLY:
         {
            processOperation( integration, op, true );
            break;
         }
         case INACTIVE:
         {
            processInactiveOperation( integration, op );
            break;
         }
         default:
            break;
      }

   }

   private void processInactiveOperation( DataIntegration integration, Operation op )
   {
      DataIntegrationLogFactory.getInstanceByDataIntegration( integration ).logInfo(
            "Operation Type '" + op.getOperationType() + "' was not processed because the Data Integration "
                  + " is Inactive" );
   }

   /**
    * Execution is reached only when validate() returns an empty list. A non-empty list never leads
    * to execute(), even after filtering.
    */
   private <T extends Operation> void processOperation( DataIntegration integration, T op, boolean logOnly ) throws ValidationException
   {
      Log log = DataIntegrationLogFactory.getInstanceByDataIntegration( integration );
      if ( !logOnly )
      {
         List<ValidationWarning> warnings = op.validate();
         if ( warnings.isEmpty() )
            op.execute( log );
         else
         {
            // Only BaseRemoveOperation subclasses get this filtering. For them a key that cannot
            // be found is not treated as a validation failure.
            if ( op instanceof BaseRemoveOperation )
               warnings = getWarningsWithoutKeyNotFoundExceptions( warnings );
            // If filtering emptied the list, the method returns normally. The operation is then
            // neither executed nor thrown as an error.
            if ( !warnings.isEmpty() )
            {
               for ( ValidationWarning warning : warnings )
               {
                  log.logError( warning.getConstraint() );
               }

               // The exception is filled through its own warnings list, so callers receive exactly
               // the filtered warnings that were logged above.
               ValidationException ve = new ValidationException();
               ve.getWarnings().addAll( warnings );
               throw ve;
            }
         }

      }
      else
      {
         // Log-only mode skips validation as well as execution, so an invalid operation produces
         // no warnings here.
         log
               .logInfo( "Operation Type '" + op.getOperationType() + "' was not processed because the Data Integration is set "
                     + " to Testing" );
      }
   }

   /**
    * Returns a new list and leaves the input unchanged, keeping the original order. It drops only
    * DataIntegrationValidationWarning instances whose cause is a KeyNotFoundException or a
    * subclass of it. For example, the list [plain warning, DI warning caused by
    * KeyNotFoundException, DI warning with no cause] becomes [plain warning, DI warning with no
    * cause].
    */
   public List<ValidationWarning> getWarningsWithoutKeyNotFoundExceptions( List<ValidationWarning> warnings )
   {
      List<ValidationWarning> ret = new ArrayList<ValidationWarning>();
      boolean isAdd = false;
      DataIntegrationValidationWarning divw;

      for ( ValidationWarning warning : warnings )
      {
         // Reset for each warning. Every warning is kept unless the check below rejects it.
         isAdd = true;
         if ( warning instanceof DataIntegrationValidationWarning )
         {
            divw = ( DataIntegrationValidationWarning ) warning;
            if ( divw.getCause() != null && divw.getCause() instanceof KeyNotFoundException )
            {
               isAdd = false;
            }
         }

         if ( isAdd )
         {
            ret.add( warning );
         }
      }

      return ret;
   }
}
