/*
 * Holds the input for linking one course to one institutional-hierarchy node: data source, course
 * and node batch uids, and an optional primary flag. Each field is a SettableValue, so a field
 * that was never supplied can be told apart from one given explicitly. Validation and execution
 * are both delegated to a handler owned by each instance. @Attribute on the fields and constraint
 * annotations on the getters describe how each property is mapped and checked.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.dataintegration.operationdefinition.BatchUIDOperation;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

import java.util.List;

/**
 * Course Association Persist Operation
 * <p>
 * Properties:
 * <p>
 * <ul>
 * <li>dataSourceBatchUid
 * <li>batchUid (batch-uid for association)
 * <li>courseBatchUid
 * <li>nodeBatchUid
 * <li>primaryInd
 * </ul>
 */
public class CourseAssociationPersistOperation extends BatchUIDOperation
{
   public CourseAssociationPersistOperation()
   {
      // The simple class name is what this operation passes to its superclass as its name.
      super( CourseAssociationPersistOperation.class.getSimpleName() );
   }

   /**
    * Each operation creates its own handler, whose fields fetch the association and node managers
    * from their factories when the handler is built.
    */
   private CourseAssociationPersistOperationHandler _handler = new CourseAssociationPersistOperationHandler();

   @Attribute( value = "dataSourceBatchUid", canUpdate = false, requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.data.source" )
   private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

   @Attribute( value = "courseBatchUid", dependency = true, canUpdate = false, nullable = false, requiredForInsert = true, bundle = "institutional_hierarchy", bundleKey = "di.crsAssoc.prop.courseBatchUid" )
   private SettableValue<String> _courseBatchUid = new SettableValue<String>();

   @Attribute( value = "nodeBatchUid", dependency = true, canUpdate = false, nullable = false, requiredForInsert = true, bundle = "institutional_hierarchy", bundleKey = "di.association.prop.nodeBatchUid" )
   private SettableValue<String> _nodeBatchUid = new SettableValue<String>();

   @Attribute( value = "primaryInd", canUpdate = true, nullable = false, requiredForInsert = false, bundle = "institutional_hierarchy", bundleKey = "di.association.prop.primaryInd" )
   private SettableValue<Boolean> _primaryInd = new SettableValue<Boolean>();

   /**
    * Limits the data source batch uid to 256 characters. The handler does not enforce the
    * IsValueSet rule here when the persist type is not CREATE.
    */
   @IsValueSet( message = "di.error.dataSourceId.isSet", bundle = "data_integration" )
   @Length( max = 256, message = "di.error.batchUID.length", bundle = "data_integration" )
   public SettableValue<String> getDataSourceBatchUid()
   {
      return _dataSourceBatchUid;
   }

   @IsValueSet( message = "di.error.crsAssoc.courseBatchUid.isSet", bundle = "data_integration" )
   public SettableValue<String> getCourseBatchUid()
   {
      return _courseBatchUid;
   }

   @IsValueSet( message = "di.error.association.nodeBatchUid.isSet", bundle = "data_integration" )
   public SettableValue<String> getNodeBatchUid()
   {
      return _nodeBatchUid;
   }

   /**
    * Has no constraint because the flag is optional. When it is unset the handler passes null,
    * which leaves an existing association's primary status untouched.
    */
   public SettableValue<Boolean> getPrimaryInd()
   {
      return _primaryInd;
   }

   @Override
   public void execute( Log log )
   {
      // Any failure surfaces as an OperationHandlerException thrown by the handler.
      _handler.handleOperation( this, log );
   }

   @Override
   public List<ValidationWarning> validate()
   {
      return _handler.validateOperation( this );
   }
}
