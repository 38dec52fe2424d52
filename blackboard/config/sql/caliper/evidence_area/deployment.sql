## Evidence areas of a deployment (EvidenceAreaDbPersisterImpl), PostgreSQL.

## An evaluation entity for each evidence area of the deployment's responses that is evaluated
## at once (instant_eval_ind) and has none yet.
instant.insert.evaluation.entity.records =\
INSERT INTO evaluation_entity (evdnc_pk1)
SELECT e.pk1 FROM evdnc e JOIN deployment_response dr ON dr.pk1 = e.response_pk1
 WHERE dr.deployment_pk1 = ${param.deploymentId} AND e.instant_eval_ind = 'Y'
   AND NOT EXISTS (SELECT 1 FROM evaluation_entity x WHERE x.evdnc_pk1 = e.pk1)
