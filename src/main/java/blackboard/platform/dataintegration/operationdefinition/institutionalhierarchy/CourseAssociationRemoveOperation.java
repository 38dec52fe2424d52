/*
 * Describes removing a course's link to a node, with validation and execution delegated to a
 * handler owned by each instance. As a BaseRemoveOperation, OperationManagerImpl drops its
 * warnings caused by a missing key before deciding whether validation failed.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.BaseRemoveOperation;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Define a Data Integration operation to dissociate a course from a node.
 */
public class CourseAssociationRemoveOperation extends BaseRemoveOperation
{
   private CourseAssociationRemoveOperationHandler _handler = new CourseAssociationRemoveOperationHandler();

   public CourseAssociationRemoveOperation()
   {
      super( CourseAssociationRemoveOperation.class.getSimpleName() );
   }

   @Override
   public void execute( Log l )
   {
      _handler.handleOperation( this, l );
   }

   @Override
   public List<ValidationWarning> validate()
   {
      return _handler.validateOperation( this );
   }
}
