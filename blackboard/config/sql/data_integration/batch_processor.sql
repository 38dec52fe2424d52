## Batches of a feed operation (BaseFeedBatchProcessor and its full-integration, single-type and
## legacy forms), PostgreSQL. At the start every ID mapping of the integration (of one SIS object
## type for a single-type batch) is marked with the batch's uid (batch_op_id); each object the feed
## brings clears its mark; what is still marked at the end was not in the feed, and its objects are
## removed; the cleanup clears the marks left. The legacy forms are prepared by the same start and
## act on the same marks.

prepare.batch.fullintegration =\
UPDATE data_intgr_id_mapping SET batch_op_id = ${param.batch_op_id}
 WHERE data_intgr_pk1 = ${param.data_intgr_pk1}

prepare.batch.singletype =\
UPDATE data_intgr_id_mapping SET batch_op_id = ${param.batch_op_id}
 WHERE data_intgr_pk1 = ${param.data_intgr_pk1} AND sis_object_type = ${param.sis_object_type}

handle.processed =\
UPDATE data_intgr_id_mapping SET batch_op_id = NULL
 WHERE data_intgr_pk1 = ${param.data_intgr_pk1} AND sis_object_type = ${param.sis_object_type}
   AND batch_uid = ${param.batch_uid}

load.batch.untouched.mappings =\
SELECT sis_object_type, batch_uid FROM data_intgr_id_mapping WHERE batch_op_id = ${param.batch_op_id}

cleanup.batch =\
UPDATE data_intgr_id_mapping SET batch_op_id = NULL WHERE batch_op_id = ${param.batch_op_id}

handle.processed.legacy =\
#parse("handle.processed")

load.batch.untouched.mappings.legacy =\
#parse("load.batch.untouched.mappings")

cleanup.batch.legacy =\
#parse("cleanup.batch")
