package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.BbObject;
import blackboard.data.SettableValue;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.log.Log;
import blackboard.util.ReflectionUtil;
import blackboard.util.StringUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The Class OperationHandlerUtil.
 */
public class OperationHandlerUtil
{

  /**
   * Sets the row status.
   * 
   * @param rowStatus the row status
   * @param dataObj the data obj
   */
  public static void setRowStatus(boolean rowStatus, BbObject dataObj)
  {
    // A true status writes RowStatus 0 and false writes 2. The category disable path writes the
    // same 2 directly, and the role handler writes both values directly.
    if(rowStatus)
      {
        dataObj.getBbAttributes().setInteger("RowStatus", 0);
      }
    else
      {
        dataObj.getBbAttributes().setInteger("RowStatus", 2);
      }
  }

  /**
   * Checks if is valid data source batch uid.
   * 
   * @param dataSourceId the data source id
   * @return true, if is valid data source batch uid
   */
  public static boolean isValidDataSourceBatchUid(String dataSourceId)
  {
    try
    {
      // A null or empty id returns false without querying. A PersistenceException from the lookup
      // also counts as invalid.
      return StringUtil.notEmpty(dataSourceId) ? DataSourceManagerFactory.getInstance().isExistingDataSource(dataSourceId) : false;
    }
    catch(PersistenceException e)
    {
      return false;
    }
  }

  /**
   * Checks if is valid category batch uid.
   * 
   * @param type the type
   * @param catBatchUid the cat batch uid
   * @return true, if is valid category batch uid
   */
  public static boolean isValidCategoryBatchUid(ServiceType type, String catBatchUid)
  {
    try
    {
      // Any type other than COURSE, including null, is checked against organization categories.
      if (type ==  ServiceType.COURSE)
      {
        CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(catBatchUid);
      }
      else
      {
        OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(catBatchUid);
      }
      // Validity rests only on the load not throwing. The loaded category is discarded, and any
      // exception, not only a missing key, gives false.
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Checks if is valid course batch uid or course id.
   * 
   * @param courseBatchUid the course batch uid
   * @return true, if is valid course batch uid or course id
   */
  public static boolean isValidCourseBatchUidOrCourseId(String courseBatchUid)
  {
    // The same string is tried first as a course batch uid, then as a course id. Either match is
    // enough.
    if(!isValidCourseBatchUid(courseBatchUid))
      {
        try
        {
          CourseDbLoader.Default.getInstance().loadByCourseId(courseBatchUid);
        }
        catch(Exception e)
        {
          return false;
        }
      }

    return true;
  }

  /**
   * Checks if is valid course batch uid.
   * 
   * @param courseBatchUid the course batch uid
   * @return true, if is valid course batch uid
   */
  public static boolean isValidCourseBatchUid(String courseBatchUid)
  {
    try
    {
      // Any exception, including a failure unrelated to existence, is reported as an invalid batch
      // uid.
      CourseDbLoader.Default.getInstance().loadByBatchUid(courseBatchUid);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Gets the data source id.
   * 
   * @param dataSourceBatchUid the data source batch uid
   * @return the data source id
   * @throws Exception the exception
   */
  public static Id getDataSourceId(String dataSourceBatchUid) throws Exception
  {
    return DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(dataSourceBatchUid);
  }
  
  /**
   * Clears all ignore on update fields.
   * 
   * @param op the operation that has ignore-on-update fields
   * @throws Exception - when a reflection cannot be invoked on the operation
   */
  public static void clearIgnoreOnUpdateFields(PersistOperation op) throws Exception
  {
    // Fields are collected up the hierarchy to Object, so annotated fields declared in
    // superclasses are included.
    List<Field> fields = ReflectionUtil.getAllFields(op.getClass(), Object.class);

    for (Field field : fields)
    {
      Attribute attr = field.getAnnotation(Attribute.class);
      
      // Matching uses the annotation value, not the Java field name. For example, "rowStatus"
      // matches the field _rowStatus.
      if(attr != null && op.getIgnoreOnUpdateFields().contains(attr.value()))
      {
        // The value is read through the property named by the annotation and cast to
        // SettableValue. Clearing it leaves the field unset, so handlers skip it on update.
        SettableValue<?> sv = (SettableValue<?>)ReflectionUtil.getPropertyValue(attr.value(), op);
        sv.clear();
      }
    }
  }
  
  /**
   * Associated the Blackboard object to institutional hierarchy nodes.
   * 
   * @param op the operation being executed
   * @param objId the Id of the object in Bb
   * @param objType the type object being in institutional hierarchy
   * @param batchUid the Bb object's batch uid
   * @param dataSourceId the data source Id to set for the association object
   * @param log a reference to the log being used during execution
   * @throws Exception when loading a node by batch id
   */
  public static void associateObjectToNodes(NodeAssociablePersistOperation op, Id objId, ObjectType objType, String batchUid, Id dataSourceId, Log log) throws IllegalStateException, Exception
  {
    // The suffix is the node's position in the list. Batch uid "U1" with the third node gives
    // "U1_assoc_2".
    final String ASSOC_BATCH_UID = "%s_assoc_%d";
    
    // An unset list leaves associations untouched. A set but empty list also does nothing.
    if(op.getParentNodeList().isSet())
      {
        int count = 0;
        for(String id : op.getParentNodeList().get())
          {
            // If a node cannot be loaded, the exception propagates. Nodes later in the list are
            // not processed, and earlier ones stay associated.
            Id nodeId = NodeManagerFactory.getHierarchyManager().loadNodeByBatchUid(id).getNodeId();
            String nodeBatchUid = String.format(ASSOC_BATCH_UID, batchUid, count);
            
            NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();
            
            // An existing association only gets its data source key replaced. That key comes from
            // the operation's data source batch uid, not the dataSourceId argument.
            if(isObjNodeAssociationUpdate(objId, nodeId, objType))
              {
                Id dataSrcId = getDataSourceId(op.getDataSourceBatchUid().get());
                assocManager.updateAssociationDataSourceKey(objType, objId, nodeId, dataSrcId);
              }
            else
              {
                assocManager.associateToNodeForSIS(objId, objType, nodeId, dataSourceId, nodeBatchUid, null);
              }
            
            log.logInfo(objType.name() +  " association from " + objType.name().toLowerCase() + "'" + batchUid + "' to node '" + id + "' created as '" + nodeBatchUid + "'.");
            // The count advances for updated associations too, so the suffixes always follow list
            // order.
            count++;
          }
      }        
  }
  
  /**
   * Helper method to determine if this is an update association or a create association
   * 
   * @param objId the id of the object in Bb
   * @param nodeId nodeId  the id of the node in Bb
   * @param objType objType the type of object in the hierarchy this object is
   * @return true if this is an association to be updated false to be created
   * @throws PersistenceException thrown if there is an error loading nodes associated with an object
   */
  public static boolean isObjNodeAssociationUpdate(Id objId, Id nodeId, ObjectType objType) throws PersistenceException
  {
    NodeAssociationManagerEx assocManager = NodeManagerExFactory.getAssociationManagerEx();
    // This reloads every node of the object, so there is one lookup per listed node.
    List<Node> associatedNodes = assocManager.loadAssociatedNodes(objId, objType);
    
    for(Node node : associatedNodes)
      {
        if(node.getNodeId().equals(nodeId))
          {
            return true;
          }
      }
    
    return false;
  }
}
