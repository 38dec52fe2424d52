## Rubrics by what they are associated with (RubricDbLoaderImpl, RubricAssociationDbLoaderImpl),
## PostgreSQL. An association (rubric_association) ties a rubric to an association entity, whose
## columns name the associated item; an evaluation (rubric_eval) names the association it used.

## The rubrics, not deleted, associated with the item: $columnName is the association entity's
## column of the item's type, $itemId the item's pk1.
load.rubrics.by.generic.associated.id =\
SELECT $map.getColumns("r") FROM $map.getTable("r")
 WHERE r.pk1 IN (SELECT ra.rubric_pk1 FROM rubric_association ra
                   JOIN association_entity ae ON ae.pk1 = ra.association_entity_pk1
                  WHERE ae.$columnName = $itemId)
   AND COALESCE(r.deleted_ind, 'N') = 'N'
 ORDER BY r.title, r.pk1

## The rubrics (id and title) associated with a Grade Center column (or outcome definition) that
## have been used in an evaluation.
loadGradebookAssociatedRubricsWithEvaluations =\
SELECT $map.getColumns("r") FROM $map.getTable("r")
 WHERE r.pk1 IN (SELECT ra.rubric_pk1 FROM rubric_association ra
                   JOIN association_entity ae ON ae.pk1 = ra.association_entity_pk1
                  WHERE ae.gradebook_main_pk1 = ${param.associatedEntityId}
                    AND EXISTS (SELECT 1 FROM rubric_eval re WHERE re.rubric_association_pk1 = ra.pk1))
 ORDER BY r.title, r.pk1

## The same for an assessment: the rubrics associated with its questions (those of its sections and
## those a question block of its sections draws) that have been used in an evaluation.
loadQtiAsiAssociatedRubricsWithEvaluations =\
SELECT $map.getColumns("r") FROM $map.getTable("r")
 WHERE r.pk1 IN (SELECT ra.rubric_pk1 FROM rubric_association ra
                   JOIN association_entity ae ON ae.pk1 = ra.association_entity_pk1
                  WHERE ae.qti_asi_data_pk1 IN
                        (SELECT q.pk1 FROM qti_asi_data q
                          WHERE q.parent_pk1 IN (SELECT s.pk1 FROM qti_asi_data s WHERE s.parent_pk1 = ${param.associatedEntityId})
                         UNION
                         SELECT bm.question_pk1 FROM qti_block_mapping bm
                          WHERE bm.question_block_pk1 IN (SELECT q.pk1 FROM qti_asi_data q
                                                           WHERE q.parent_pk1 IN (SELECT s.pk1 FROM qti_asi_data s
                                                                                   WHERE s.parent_pk1 = ${param.associatedEntityId})))
                    AND EXISTS (SELECT 1 FROM rubric_eval re WHERE re.rubric_association_pk1 = ra.pk1))
 ORDER BY r.title, r.pk1
