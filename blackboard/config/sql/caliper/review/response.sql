## Reviews of the responses to a deployment (PortfolioDbPersisterImpl, EvidenceAreaDbPersisterImpl),
## PostgreSQL. $map1 is the review table, $map2 the table of the reviewed artifacts (portfolios,
## evidence areas), $artifactPkColumnName the review column that names the artifact.

## Draft reviews (status DRAFT, stored as its ordinal 0) of the artifacts of the deployment's
## responses.
delete_draft_reviews =\
DELETE FROM $map1.getTable()
 WHERE status = 0
   AND $artifactPkColumnName IN (SELECT a.pk1 FROM $map2.getTable("a")
                                   JOIN deployment_response dr ON dr.pk1 = a.response_pk1
                                  WHERE dr.deployment_pk1 = ${param.deploymentPk1})
