/*
 * Loads the institutional objects of one AssociatedObjectType that are associated with a node's
 * domain, together with the hierarchy nodes each of them is associated with.
 * LoadNodeObjectQueryHelper loads the node, validates the property filter and sort column, then
 * configures and runs a LoadNodeObjectQuery. That query selects from the type's object table,
 * restricted by a subquery on its association table. The helper then runs a second, externally
 * defined query that maps each object id to its nodes, and pairs both results into a
 * PagedAssociatedNodeObject with a record count.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchHelper;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.institutionalhierarchy.AssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.PagedAssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManager.AssociationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Utility class for loading associated nodes of various institutional objects
 * i.e. Courses, Organizations, Users. 
 */
class LoadNodeObjectQuery<T extends Identifiable> extends PagedUnmarshallSelectQuery {

    /**
     * Aliases for the object table and for the association table in the subquery; the order-by
     * clause and the unmarshaller also use "o", so all three must agree.
     */
    private static final String OBJECT_TABLE_ALIAS = "o";
    private static final String COLL_TABLE_ALIAS = "d";
    /**
     * Per instance despite its constant-style name. It is built from the property filter, so the
     * select columns, table name, sort mappings and unmarshaller all come from the same filtered
     * map.
     */
    private DbObjectMap OBJECT_MAP;
    
    private Id _domainId;
    private AssociatedObjectType _oType;
    private AssociationType _association;
    
    public LoadNodeObjectQuery(NodeInternal node, 
                               String[] propertyFilter,
                               AssociatedObjectType oType,
                               AssociationType association) {
        _domainId = node.getDomainId();
        _oType = oType;
        _association = association;
        // Set in the constructor because every generate method and createUnmarshaller read this
        // map.
        OBJECT_MAP = oType.getDbObjectMap(propertyFilter);
    }
    
    protected String generateSelectColumns() {
        return String.format("SELECT %s ", OBJECT_MAP.getSelectColumnListSql(OBJECT_TABLE_ALIAS));
    }

    protected String generateFromClause() {
        return new StringBuilder(" FROM ")
                   .append(OBJECT_MAP.getTableName())
                   .append(" ")
                   .append(OBJECT_TABLE_ALIAS)
                   .toString();
    }
    
    /**
     * Generate the where clause content for this query.
     * 
     * @return a partial where clause, never null
     */
    protected String generateWhereClause() {
        StringBuilder sql = new StringBuilder();
        // Example for DIRECT: WHERE o.pk1 IN ( SELECT d.<id column> FROM <association table> d
        // WHERE d.domain_pk1 = ? AND d.domain_pk1 = d.parent_domain_pk1 ).
        sql.append(" WHERE o.pk1");
        sql.append(" IN ( ");
        
        sql.append(" SELECT d." + _oType.getObjectIdMapping().getName());
        sql.append(new StringBuilder(" FROM ")
                       .append(_oType.getAssociationTableName())
                       .append(" ")
                       .append(COLL_TABLE_ALIAS)
                       .toString());
        sql.append(" WHERE ");
        
        sql.append(COLL_TABLE_ALIAS + ".domain_pk1 =  ? ");
        // A null association, or any value other than DIRECT or INHERITED, adds no filter, so rows
        // of both kinds match.
        if (_association != null) {
        	switch (_association) {
	        	case DIRECT:
	      		      // Direct rows are those whose domain equals their parent domain.
	      		      sql.append(" AND " + COLL_TABLE_ALIAS + ".domain_pk1 = " + COLL_TABLE_ALIAS + ".parent_domain_pk1 ");
	      		      break;
	      		case INHERITED:
            	// Inherited rows carry a parent domain that differs from their own domain.
            	sql.append(" AND " + COLL_TABLE_ALIAS + ".domain_pk1 != " + COLL_TABLE_ALIAS + ".parent_domain_pk1 ");
      		      break;
            default:
            	break;
            }        	
        }
        sql.append(" ) ");
        
        // Adds the value for the single placeholder above, and each call to this method adds one
        // more. The cast requires the node's domain id to be a PkId.
        _bindList.add(((PkId) _domainId).getPk1());

        return sql.toString();
    }

    /**
     * Generate the order by clause content for this query.
     * 
     * @return a partial order by clause, never null
     */
    protected String generateOrderByClause() {
        String sc = null;

        if (_sort != null) {
        	String sc1 = _oType.getSortByColumn(_sort);
        	// An availability sort for users, courses or organizations is built by SearchHelper
        	// from the mapped RowStatus and IsAvailable columns instead of the type's sort column.
        	if(_sort.equals("IsAvailable") && _oType.equals(AssociatedObjectType.User)){
        		return SearchHelper.generateOrderByStatusClause(OBJECT_TABLE_ALIAS, OBJECT_MAP.getMapping("RowStatus").getColumns()[0], OBJECT_MAP.getMapping("IsAvailable").getColumns()[0], _ascending);
        	}else if(_sort.equals("IsAvailable") && (_oType.equals(AssociatedObjectType.Course) || _oType.equals(AssociatedObjectType.Organization))){
        		return SearchHelper.generateOrderByStatusClause(OBJECT_TABLE_ALIAS, OBJECT_MAP.getMapping("RowStatus").getColumns()[0], OBJECT_MAP.getMapping("IsAvailable").getColumns()[0], _ascending);
        	}
        	// For example, if getSortByColumn maps the sort key to name, this yields o.name.
        	sc = OBJECT_TABLE_ALIAS + "." + sc1;
        }
        else {
            StringBuilder sql = new StringBuilder();
            // No sort key given: fall back to the type's default column.
            sql.append(OBJECT_TABLE_ALIAS + "." + _oType.getDefaultSortByColumn());
            sc = sql.toString();
        }

        // Ascending leaves the direction blank and relies on the SQL default; descending on o.name
        // gives " order by o.name desc ".
        return String.format(" order by %s %s ", sc, _ascending ? "" : "desc");
    }
    
    protected DbUnmarshaller createUnmarshaller() {
        // Uses the same map and alias as the select, so the unmarshalled fields line up with the
        // selected columns.
        return OBJECT_MAP.getUnmarshaller(OBJECT_TABLE_ALIAS);
    }
    
    /**
     * Builds the query into the inherited _query field and runs it, then runs the node lookup and
     * merges the two results.
     */
    static class LoadNodeObjectQueryHelper<T extends Identifiable> extends BaseSearch {

        protected PagedAssociatedNodeObject<T> getAssociatedObjects(final Id nodeId, final String[] propertyFilter, 
                AssociatedObjectType oType, AssociationType association,
                boolean ascending, int currentPage, int resultsPerPage, String sortColumn)
          throws PersistenceException, InstitutionalHierarchyException {
            
            NodeInternal node = NodeManagerUtil.getNode(nodeId, false);
            // Rejects filters or sort columns the type does not allow before any SQL is built.
            oType.validateProperties(propertyFilter, sortColumn);
            // A page size of -1 means no paging.
            final boolean usePaging = (resultsPerPage != -1);
            
            _query = new LoadNodeObjectQuery<T>(node, propertyFilter, oType, association);
            _query.setAscending(ascending);
            _query.setSort(sortColumn);
            // Paging settings are applied only for a positive page, so page 0 or below loads every
            // matching row even when a page size is given.
            if(currentPage > 0) {
                _query.setCurrentPage(currentPage);
                _query.setPageSize(resultsPerPage);
                _query.setUsePaging(usePaging);
            }
            _query.run();
            
            final List<T> results = new QueryLoader<T>().getResults(_query);
            List<AssociatedNodeObject<T>> associatedNodeObjects = new ArrayList<AssociatedNodeObject<T>>();
            List<Id> objectIds = new ArrayList<Id>();

            // Whenever the page size is not -1, the node lookup receives the loaded object ids,
            // including on page 0; otherwise its id list is null.
            if (usePaging) {
                for (T object : results) {
                    objectIds.add(object.getId());
                }
            }
            int recordCount = results.size();
            if(!results.isEmpty()) {
                // The bind value is the node's domain id, though the callee names its parameter
                // nodeId.
                final Map<Id, List<Node>> objectNodePairs = 
                    getObjectAssociatedNodes(node.getDomainId(), usePaging ? objectIds : null, oType, association, propertyFilter);
                    
                for(T object : results) {
                    // An object for which the node query returned no rows gets null instead of a
                    // list.
                    associatedNodeObjects.add(new AssociatedNodeObject<T>(object, objectNodePairs.get(object.getId())));
                }
            }
            if(currentPage > 0) {
                // A positive page takes the inherited total count, so page 2 at 10 per page holds
                // up to ten objects while recordCount can be larger; otherwise the count is the
                // loaded list's size.
                recordCount = getTotalCount();
            }
            
            return new PagedAssociatedNodeObject<T>(associatedNodeObjects, recordCount);
        }
        
     
        private Map<Id, List<Node>> getObjectAssociatedNodes(Id nodeId, List<Id> objectIds, AssociatedObjectType oType,
                AssociationType association, String[] propertyFilter) 
          throws PersistenceException {
         
            final Map<Id, List<Node>> objectNodeMap = new HashMap<Id, List<Node>>();
            // A named external query whose rows are read through two maps, added in order: the
            // object map, then the node map filtered to id and name.
            ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
                            "institutional_hierarchy/institutional_hierarchy/load.associated.objects");
            query.addMap(oType.getDbObjectMap(propertyFilter));
            query.addMap(new FilteredDbObjectMap(AnnotationMappingFactory.getMap(NodeInternal.class), new String[] {"id", "name"}));

            // Variables
            query.setVariable("objectIdList", objectIds);
            query.setVariable("collTable", oType.getAssociationTableName());
            query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
            // The association name, or null when none was given.
            query.setVariable("association", association == null ? null : association.name());

            // Bind values
            query.setValue("nodeId", nodeId);
            
            // Each row holds the object at index 0 and the node at index 1, following the addMap
            // order. Nodes are appended under the object's id in row order.
            query.setRowTransformer(new RowTransformer() {
              @Override
              public Object transformRow(List<Object> objects) {

                T nodeObj = (T) objects.get(0);
                Id objectId = nodeObj.getId();
                if (objectNodeMap.containsKey(objectId)) {
                  objectNodeMap.get(objectId).add(NodeInternal.parseNodeBean((NodeInternal) objects.get(1)));
                } else {
                  List<Node> assocNodes = new ArrayList<Node>();
                  assocNodes.add(NodeInternal.parseNodeBean((NodeInternal) objects.get(1)));
                  objectNodeMap.put(objectId, assocNodes);
                }

                // Returning null discards the row itself; the map filled during run() is the
                // result.
                return null;
              }
            });
            
            query.run();
            
            return objectNodeMap;
        }
    }
    
    
}
