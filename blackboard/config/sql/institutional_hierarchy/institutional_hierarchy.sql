## Institutional hierarchy: associations of courses, organizations and users with the nodes
## (NodeAssociationManagerImpl), PostgreSQL. $collTable is the association table of the object
## type and $objectIdColumn its object column. A row whose domain is its parent domain is the
## direct association with the node of that domain; the other rows list the object in the
## domains of the node's ancestors.

## Locks the node's row while its associations change.
update.node.with.same.domain =\
UPDATE mi_node SET domain_pk1 = domain_pk1 WHERE pk1 = ${param.nodeId}

## The nodes the object is associated with, directly or (includeIndirectAssociations) also
## through the nodes below them.
load.nodes.forobjectid =\
SELECT $map1.getColumns("n") FROM $map1.getTable("n")
 WHERE n.domain_pk1 IN (SELECT c.domain_pk1 FROM $collTable c
                         WHERE c.$objectIdColumn = ${param.objectId}
#if(!$includeIndirectAssociations)
                           AND c.domain_pk1 = c.parent_domain_pk1
#end
                       )
 ORDER BY n.name, n.pk1

select.associated.node.domain.id =\
SELECT c.domain_pk1 FROM $collTable c JOIN mi_node n ON n.domain_pk1 = c.domain_pk1
 WHERE n.pk1 = ${param.nodeId} AND c.$objectIdColumn = ${param.objectId}
   AND c.domain_pk1 = c.parent_domain_pk1

## The direct association in the domain becomes the primary one, the others are not.
update.primary.association =\
UPDATE $collTable SET primary_ind = CASE WHEN domain_pk1 = ${param.domainId} THEN 'Y' ELSE 'N' END
 WHERE $objectIdColumn = ${param.objectId} AND domain_pk1 = parent_domain_pk1

mark.association.secondary =\
UPDATE $collTable SET primary_ind = 'N'
 WHERE $objectIdColumn = ${param.objectId} AND domain_pk1 = ${param.domainId}

load.primary.association.nodeId =\
SELECT n.pk1 FROM mi_node n JOIN $collTable c ON c.domain_pk1 = n.domain_pk1
 WHERE c.$objectIdColumn = ${param.objectId} AND c.primary_ind = 'Y'
   AND c.domain_pk1 = c.parent_domain_pk1

## For the listed objects (all when $objectIdList is null) associated with the node whose domain
## is ${param.nodeId}, the nodes they come through (the node of the row's parent domain); the
## association is ALL, DIRECT or INHERITED. $map1 is the object table, $map2 the node table.
load.associated.objects =\
SELECT $map1.getColumns("o"), $map2.getColumns("n")
  FROM $collTable c
  JOIN $map1.getTable("o") ON o.pk1 = c.$objectIdColumn
  JOIN $map2.getTable("n") ON n.domain_pk1 = c.parent_domain_pk1
 WHERE c.domain_pk1 = ${param.nodeId}
#if($association == "DIRECT")
   AND c.domain_pk1 = c.parent_domain_pk1
#elseif($association == "INHERITED")
   AND c.domain_pk1 <> c.parent_domain_pk1
#end
#if($objectIdList)
   AND c.$objectIdColumn IN (#foreach($objectId in $objectIdList)#if($velocityCount > 1),#end$objectId.getPk1()#end)
#end
 ORDER BY o.pk1, n.name

## Courses (service level F) or organizations (C) associated with no node.
load.orphaned.hierarchy.objects =\
SELECT $map.getColumns("o") FROM $map.getTable("o")
 WHERE o.service_level = #if($collTable == "domain_organization_coll") 'C' #else 'F' #end
   AND NOT EXISTS (SELECT 1 FROM $collTable c WHERE c.$objectIdColumn = o.pk1)
 ORDER BY o.course_id

## Affiliate contexts of a node (NodeAffiliateContextDAO); a context overridden from above
## (override_context_pk1) is read as the overriding context. $map2 is the node table.
load.context.affiliate =\
SELECT $map.getColumns("c") FROM $map.getTable("c")
 WHERE c.pk1 = (SELECT COALESCE(x.override_context_pk1, x.pk1) FROM mi_affiliate_context x
                 WHERE x.mi_node_pk1 = ${param.nodeId} AND x.affiliate_id = ${param.affiliateId}
                   AND x.affiliate_group_id = ${param.affiliateGroupId}
#if($includeAssociatedObjectType)
                   AND x.associated_object_type = ${param.associatedObjectType}
#end
                 ORDER BY x.pk1 LIMIT 1)

load.context.affiliate.list =\
SELECT $map.getColumns("c")
  FROM mi_affiliate_context x JOIN $map.getTable("c") ON c.pk1 = COALESCE(x.override_context_pk1, x.pk1)
 WHERE x.mi_node_pk1 = ${param.nodeId} AND x.affiliate_group_id = ${param.affiliateGroupId}
#if($includeAssociatedObjectType)
   AND x.associated_object_type = ${param.associatedObjectType}
#end
 ORDER BY x.affiliate_id, x.pk1

load.context.affiliate.list.heavy =\
SELECT $map1.getColumns("c"), $map2.getColumns("n")
  FROM mi_affiliate_context x JOIN $map1.getTable("c") ON c.pk1 = COALESCE(x.override_context_pk1, x.pk1)
  JOIN $map2.getTable("n") ON n.pk1 = c.mi_node_pk1
 WHERE x.mi_node_pk1 = ${param.nodeId} AND x.affiliate_group_id = ${param.affiliateGroupId}
#if($includeAssociatedObjectType)
   AND x.associated_object_type = ${param.associatedObjectType}
#end
 ORDER BY x.affiliate_id, x.pk1

## Associations made by an SIS feed (associateToNodeForSIS): the row of one domain, with the feed's
## data source and, where primary associations are kept ($isPrimaryEnabled), not primary yet; a row
## that is there already stays as it is.
associate.object.forSIS =\
INSERT INTO $collTable (domain_pk1, $objectIdColumn, parent_domain_pk1, data_src_pk1#if($isPrimaryEnabled), primary_ind#end)
SELECT ${param.domainId}, ${param.objectId}, ${param.parentDomainId}, ${param.dataSrcId}#if($isPrimaryEnabled), 'N'#end
 WHERE NOT EXISTS (SELECT 1 FROM $collTable c
                    WHERE c.domain_pk1 = ${param.domainId} AND c.$objectIdColumn = ${param.objectId}
                      AND c.parent_domain_pk1 = ${param.parentDomainId})

## The feed's batch uid of a direct association ($collTable is the type's uid table).
remove.uid.forSIS =\
DELETE FROM $collTable
 WHERE domain_pk1 = ${param.domainId} AND $objectIdColumn = ${param.objectId}
   AND parent_domain_pk1 = ${param.parentDomainId}

associate.objectuid.forSIS =\
INSERT INTO $collTable (domain_pk1, $objectIdColumn, parent_domain_pk1, batch_uid)
VALUES (${param.domainId}, ${param.objectId}, ${param.parentDomainId}, ${param.batchUID})

## The association a batch uid names: the object, the data source and the node.
select.association.forSIS =\
SELECT u.$objectIdColumn, c.data_src_pk1, n.pk1
  FROM $collTableUid u
  JOIN $collTable c ON c.$objectIdColumn = u.$objectIdColumn AND c.domain_pk1 = u.domain_pk1
                   AND c.parent_domain_pk1 = u.parent_domain_pk1
  JOIN mi_node n ON n.domain_pk1 = u.domain_pk1
 WHERE u.batch_uid = ${param.batchUID}

## The batch uid of the object's association with the node.
select.objectuid.forSIS =\
SELECT u.batch_uid FROM $collTableUid u JOIN mi_node n ON n.domain_pk1 = u.domain_pk1
 WHERE u.$objectIdColumn = ${param.objectId} AND n.pk1 = ${param.nodeId}
