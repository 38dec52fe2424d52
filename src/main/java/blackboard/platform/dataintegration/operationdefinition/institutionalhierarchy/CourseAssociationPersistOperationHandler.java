/*
 * Creates or updates the association between a course and an institutional-hierarchy node from a
 * CourseAssociationPersistOperation, and exposes static helpers that work from ids.
 * handleOperation resolves the course and node by batch uid and looks up any existing
 * association's batch uid. It picks the data source through setDataSourceId, then
 * processCourseAssociation either inserts a new association or updates the existing one.
 * validateOperation adds lookup-based warnings to the base warnings, and
 * enforceConstraintViolation relaxes constraint checks for non-create persists.
 * handleImsAssociations replaces every association of a course in one pass.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerException;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerUtil;
import blackboard.platform.dataintegration.operationdefinition.PersistType;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.BundleUtil;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles {@link CourseAssociationPersistOperation} object that associates
 * a course to a given node.
 */
public class CourseAssociationPersistOperationHandler extends AssociationPersistOperationHandler<CourseAssociationPersistOperation>
{
   /**
    * Both managers are fetched once when the handler is constructed and are shared by its instance
    * methods. The static methods fetch their own.
    */
   private NodeAssociationManagerEx _assocManager = NodeManagerExFactory.getAssociationManagerEx();
   private NodeManager _nodeManager = NodeManagerFactory.getHierarchyManager();
   private static final ObjectType O_TYPE = ObjectType.Course;

   @Override
   public void handleOperation( CourseAssociationPersistOperation op, Log log )
   {
      String batchUid = null;
      try
      {
         Id courseId = getCourseId( op );
         Id nodeId = getNodeId( op );

         // Asks for the batch uid of any existing association between this course and node.
         // setDataSourceId treats a null result as a new association.
         batchUid = _assocManager.loadAssociationBatchUID( courseId, O_TYPE, nodeId );

         // An unset primary flag is passed on as null in the call below, so an existing
         // association keeps its primary status.
         Id dsId = setDataSourceId( batchUid, op );

         // We either need to Add new association or Update existing one
         processCourseAssociation( courseId, nodeId, dsId, op.getBatchUid().get(), ( op.getPrimaryInd().isSet() ) ? op.getPrimaryInd().get() : null );

         log.logInfo( "CourseAssociation '" + op.getCourseBatchUid().get() + "' with node '" + op.getNodeBatchUid().get() + "' was processed successfully." );
      }
      catch ( IllegalStateException e )
      {
         // IllegalStateException, for instance from an invalid data source, is logged as a warning
         // with only its message. Other failures are logged as errors with the stack trace.
         log.logWarning( e.getMessage() );
         throw new OperationHandlerException( "CoursePersistOperation failed.", e );
      }
      catch ( Exception e )
      {
         String msg = "An error occurred while processing CourseAssociationPersistOperation";
         log.logError( msg, e );
         throw new OperationHandlerException( msg, e );
      }
      finally
      {
         // Runs on success and on failure alike. An existing association's stored batch uid
         // replaces whatever the operation carried, so an operation sent with "A1" for an
         // association stored as "B7" ends up holding "B7".
         if ( StringUtil.notEmpty( batchUid ) )
            op.getBatchUid().set( batchUid );
      }
   }

   /**
    * The choice between insert and update depends on whether the node is already among the
    * course's associated nodes, not on the batch uid. Any failure other than
    * OperationHandlerException is wrapped in one, keeping its message.
    */
   public static void processCourseAssociation( Id courseId, Id nodeId, Id dataSrcId, String associationBatchUid, Boolean isPrimary ) throws OperationHandlerException
   {
      try
      {

         NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();
         if ( !isUpdate( courseId, nodeId ) )
         {
            // A new association needs its own non-empty batch uid. An update never uses this
            // argument.
            if ( StringUtil.isEmpty( associationBatchUid ) )
               throw new OperationHandlerException( "Valid Batch Uid must be specified for new association" );

            assocManager.associateToNodeForSIS( courseId, O_TYPE, nodeId, dataSrcId, associationBatchUid, isPrimary );
         }
         else
         {
            if ( null != isPrimary )
            {
               Id primaryNodeId = assocManager.loadPrimaryNodeId( courseId, O_TYPE );
               // Don't update if the 'is primary' flag has not changed
               if ( isPrimary ^ nodeId.equals( primaryNodeId ) )
               {
                  assocManager.updateAssociationForSIS( courseId, O_TYPE, nodeId, dataSrcId, isPrimary );
               }
            }

            // Runs on every update, whether or not the primary flag changed or was given at all.
            assocManager.updateAssociationDataSourceKey( O_TYPE, courseId, nodeId, dataSrcId );
         }
      }
      catch ( OperationHandlerException e )
      {
         // Rethrown unchanged so it is not wrapped a second time by the catch below.
         throw e;
      }
      catch ( Exception e )
      {
         throw new OperationHandlerException( e.getMessage(), e );
      }
   }

   /**
    * Removes all node associations of the course and then associates the
    * course to the nodes with the given batch uids.
    * 
    * @param course
    *           - The course to associate.
    * @param dataSourceId
    *           - The data source of the associations
    * @param associatedNodeBatchUids
    *           - The batch uids of the nodes to associate with the course
    * @param primaryNodeId
    *           - The primary node of the course
    * @param log
    *           - The log to report errors to
    */
   public static void handleImsAssociations( Course course, Id dataSourceId, List<String> associatedNodeBatchUids, Id primaryNodeId, Log log )
         throws PersistenceException, InstitutionalHierarchyException
   {
      // Dissociation comes first and is not undone by the early returns below. An empty uid list
      // or a missing primary node therefore leaves the course with no associations.
      NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();

      List<Node> nodes = assocManager.loadAssociatedNodes( course.getId(), O_TYPE );
      for ( Node loadedNode : nodes )
      {
         assocManager.dissociateFromNodeForSIS( course.getId(), O_TYPE, loadedNode.getNodeId(), dataSourceId );
      }

      // True for a null or empty list, since CollectionUtils.notEmpty is negated.
      if ( !CollectionUtils.notEmpty( associatedNodeBatchUids ) )
         return;
      if ( null == primaryNodeId )
      {
         log.logError( "Primary node: null was not found therefore course associations could not be processed" );
         return;
      }

      NodeManager nodeManager = NodeManagerFactory.getHierarchyManager();
      List<Id> nodeIds = new LinkedList<Id>();
      for ( String nodeBatchUid : associatedNodeBatchUids )
      {
         try
         {
            // A node that cannot be found is logged and skipped while the others are still
            // processed. For example, ["N1", "missing", "N3"] yields two node ids.
            nodeIds.add( nodeManager.loadNodeByBatchUid( nodeBatchUid ).getNodeId() );
         }
         catch ( KeyNotFoundException knfe )
         {
            log.logError( "Node with specified batch uid " + nodeBatchUid + " was not found therefore could not be associated with course: " + course.getBatchUid(), knfe );
         }
      }
      if ( nodeIds.isEmpty() )
         return;

      assocManager.associateCourseToNodes( nodeIds, primaryNodeId, course.getId(), dataSourceId );
   }

   /**
    * Returns null, after logging, when the value is unset, empty, not found or fails to load.
    * Lookup failures are caught rather than thrown.
    */
   public static Id getNodeId( SettableValue<String> nodeBatchUid, Log log )
   {
      if ( nodeBatchUid.isSet() && StringUtil.notEmpty( nodeBatchUid.get() ) )
      {
         String batchUid = nodeBatchUid.get();
         try
         {
            return NodeManagerFactory.getHierarchyManager().loadNodeByBatchUid( batchUid ).getNodeId();
         }
         catch ( KeyNotFoundException e )
         {
            log.logError( "Specified primary node with batchUid " + batchUid + " was not found.", e );
            return null;
         }
         catch ( Exception e )
         {
            log.logError( "Error has occured while retrieving specified primary node with batchUid " + batchUid, e );
            return null;
         }
      }

      return null;
   }

   /**
    * Check if nodeId is in the list of nodes associated with the course
    */
   private static boolean isUpdate( Id courseId, Id nodeId ) throws PersistenceException
   {
      // Loads every node associated with the course and scans them linearly with equals on the
      // node id.
      NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();

      List<Node> associatedNodes = assocManager.loadAssociatedNodes( courseId, O_TYPE );
      for ( Node node : associatedNodes )
      {
         if ( node.getNodeId().equals( nodeId ) )
            return true;
      }
      return false;
   }

   @Override
   public List<ValidationWarning> validateOperation( CourseAssociationPersistOperation op )
   {
      // Builds on the base warnings and appends to that list before returning it.
      List<ValidationWarning> warnings = super.validateOperation( op );

      if ( op.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid( op.getDataSourceBatchUid().get() ) )
      {
         warnings.add( new ValidationWarning( "dataSourceBatchUid", BundleUtil.getMessage( "data_integration", "di.error.dataSourceId.invalid" ) ) );
      }

      try
      {
         Id courseId = null;
         if ( op.getCourseBatchUid().isSet() )
         {
            // getCourseId returns null only when the batch uid is unknown. Other persistence
            // errors fall to the catch at the end of this method.
            courseId = getCourseId( op );
            if ( null == courseId )
               warnings.add( new ValidationWarning( "courseBatchUid", BundleUtil.getMessage( "data_integration", "di.error.crsAssoc.courseBatchUid.invalid" ) ) );
         }

         Id nodeId = null;
         if ( op.getNodeBatchUid().isSet() )
         {
            nodeId = getNodeId( op );
            if ( null == nodeId )
               warnings.add( new ValidationWarning( "nodeBatchUid", BundleUtil.getMessage( "data_integration", "di.error.association.nodeBatchUid.invalid" ) ) );
         }

         // This check runs even when nodeId is null, because the node batch uid was unset or not
         // found.
         if ( _nodeManager.isRootNode( nodeId ) )
            warnings.add( new ValidationWarning( "nodeBatchUid", BundleUtil.getMessage( "data_integration", "di.error.crsAssoc.associate.rootNode" ) ) );

         // For an update that names an association batch uid, the stored association must link
         // exactly this course and node. For example, a batch uid that belongs to the same course
         // under a different node adds the not-found warning.
         if ( op.getPersistType() == PersistType.UPDATE && op.getBatchUid().isSet() && null != courseId && null != nodeId )
         {
            NodeAssociationBean bean = _assocManager.loadAssociationByBatchUID( op.getBatchUid().get(), ObjectType.Course );
            if ( null == bean || !bean.getNodeId().equals( nodeId ) || !bean.getObjectId().equals( courseId ) )
            {
               warnings.add( new ValidationWarning( BundleUtil.getMessage( "data_integration", "di.error.crsAssoc.update.association.notFound" ) ) );
            }
         }

         return warnings;
      }
      catch ( PersistenceException e )
      {
         // A load failure aborts validation with an exception instead of returning warnings.
         throw new OperationHandlerException( "Error loading course or node to validate CourseAssociationOperation." );
      }
   }

   /**
    * Only KeyNotFoundException maps to null. Any other PersistenceException propagates to the
    * caller.
    */
   private Id getCourseId( CourseAssociationPersistOperation op ) throws PersistenceException
   {
      try
      {
         Course course = CourseDbLoader.Default.getInstance().loadByBatchUid( op.getCourseBatchUid().get() );
         return course.getId();
      }
      catch ( KeyNotFoundException e )
      {
         return null;
      }
   }

   private Id getNodeId( CourseAssociationPersistOperation op ) throws PersistenceException
   {
      try
      {
         Node node = _nodeManager.loadNodeByBatchUid( op.getNodeBatchUid().get() );
         return node.getNodeId();
      }
      catch ( KeyNotFoundException e )
      {
         return null;
      }
   }

   @Override
   protected boolean enforceConstraintViolation( ConstraintViolation cv )
   {
      // Assumes the violation's target is this handler's operation type.
      CourseAssociationPersistOperation cpo = ( CourseAssociationPersistOperation ) cv.getTarget();

      // CREATE enforces every constraint. Any other persist type enforces only IsValueSet, and not
      // on dataSourceBatchUid. For example, an UPDATE missing courseBatchUid is rejected, while an
      // UPDATE missing dataSourceBatchUid or breaking its Length rule is not.
      if ( cpo.getPersistType() != PersistType.CREATE )
      {
         if ( ( cv.getConstraint() instanceof IsValueSet ) && !"dataSourceBatchUid".equals( cv.getPropertyName() ) )
         {
            return true;
         }
         return false;
      }
      return true;
   }
}
