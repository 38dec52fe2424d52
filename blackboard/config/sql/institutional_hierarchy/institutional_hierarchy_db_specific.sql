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

## The rows that list courses, organizations and users in the domains of the nodes above the node
## they are associated with (below the root), made anew from the direct associations.
rebuild.indirect.associations =\
DELETE FROM domain_course_coll WHERE domain_pk1 <> parent_domain_pk1;
DELETE FROM domain_organization_coll WHERE domain_pk1 <> parent_domain_pk1;
DELETE FROM domain_user_coll WHERE domain_pk1 <> parent_domain_pk1;
#parse("ancestry")
INSERT INTO domain_course_coll (domain_pk1, course_main_pk1, parent_domain_pk1, data_src_pk1)
SELECT up.domain_pk1, c.course_main_pk1, c.domain_pk1, c.data_src_pk1
  FROM domain_course_coll c JOIN up ON up.start_domain_pk1 = c.domain_pk1
 WHERE c.domain_pk1 = c.parent_domain_pk1 AND up.domain_pk1 <> c.domain_pk1;
#parse("ancestry")
INSERT INTO domain_organization_coll (domain_pk1, course_main_pk1, parent_domain_pk1, data_src_pk1)
SELECT up.domain_pk1, c.course_main_pk1, c.domain_pk1, c.data_src_pk1
  FROM domain_organization_coll c JOIN up ON up.start_domain_pk1 = c.domain_pk1
 WHERE c.domain_pk1 = c.parent_domain_pk1 AND up.domain_pk1 <> c.domain_pk1;
#parse("ancestry")
INSERT INTO domain_user_coll (domain_pk1, user_pk1, parent_domain_pk1, data_src_pk1)
SELECT up.domain_pk1, c.user_pk1, c.domain_pk1, c.data_src_pk1
  FROM domain_user_coll c JOIN up ON up.start_domain_pk1 = c.domain_pk1
 WHERE c.domain_pk1 = c.parent_domain_pk1 AND up.domain_pk1 <> c.domain_pk1

## Each node's domain (start_domain_pk1) with its own and its ancestors' domains, the root's left out.
ancestry =\
WITH RECURSIVE up (domain_pk1, parent_pk1, start_domain_pk1) AS
  (SELECT n.domain_pk1, n.parent_pk1, n.domain_pk1 FROM mi_node n WHERE n.parent_pk1 IS NOT NULL
   UNION ALL
   SELECT p.domain_pk1, p.parent_pk1, up.start_domain_pk1 FROM mi_node p JOIN up ON p.pk1 = up.parent_pk1
    WHERE p.parent_pk1 IS NOT NULL)
