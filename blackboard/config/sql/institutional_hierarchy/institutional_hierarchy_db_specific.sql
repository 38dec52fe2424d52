## Institutional hierarchy (NodeDAO, NodeAssociationManagerImpl), PostgreSQL.

## Where the object has direct associations and none is primary, the one in the lowest domain
## becomes primary.
auto.assign.primary.association =\
UPDATE $collTable SET primary_ind = 'Y'
 WHERE $objectIdColumn = ${param.objectId} AND domain_pk1 = parent_domain_pk1
   AND domain_pk1 = (SELECT MIN(c.domain_pk1) FROM $collTable c
                      WHERE c.$objectIdColumn = ${param.objectId} AND c.domain_pk1 = c.parent_domain_pk1)
   AND NOT EXISTS (SELECT 1 FROM $collTable p
                    WHERE p.$objectIdColumn = ${param.objectId} AND p.primary_ind = 'Y')

## The association of the object with the node (and with the nodes below it), in every domain
## it is listed in for that node.
delete.object.from.node =\
DELETE FROM $collTable
 WHERE $objectIdColumn = ${param.objectId}
#if($removeFromDescendants)
   AND parent_domain_pk1 IN (WITH RECURSIVE sub (pk1, domain_pk1) AS
                               (SELECT pk1, domain_pk1 FROM mi_node WHERE pk1 = ${param.nodeId}
                                UNION ALL
                                SELECT m.pk1, m.domain_pk1 FROM mi_node m JOIN sub ON m.parent_pk1 = sub.pk1)
                             SELECT domain_pk1 FROM sub)
#else
   AND parent_domain_pk1 = (SELECT domain_pk1 FROM mi_node WHERE pk1 = ${param.nodeId})
#end
#if($hasDataSrcId)
   AND data_src_pk1 = ${param.dataSrcId}
#end

## The contexts of the same affiliate in the nodes below the node get the override (or none when
## setNull).
update.child.contexts =\
UPDATE mi_affiliate_context
   SET override_context_pk1 = #if($setNull) NULL #else ${param.contextOverrideId} #end
 WHERE affiliate_group_id = ${param.affiliateGroupId} AND affiliate_id = ${param.affiliateId}
#if($includeAssociatedObjectType)
   AND associated_object_type = ${param.associatedObjectType}
#end
   AND mi_node_pk1 IN (WITH RECURSIVE sub (pk1) AS
                         (SELECT pk1 FROM mi_node WHERE parent_pk1 = ${param.nodeId}
                          UNION ALL
                          SELECT m.pk1 FROM mi_node m JOIN sub ON m.parent_pk1 = sub.pk1)
                       SELECT pk1 FROM sub)
