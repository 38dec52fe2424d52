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
