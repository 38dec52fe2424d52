## Log counts per data integration (DataIntegrationLogCountsDAO), PostgreSQL. Without an
## integration the row whose data_intgr_pk1 is NULL is meant.

update_debug_count =\
UPDATE data_intgr_log_counts SET debug_count = COALESCE(debug_count, 0) + 1, last_entry_dt = ${param.lastEntry}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end

update_info_count =\
UPDATE data_intgr_log_counts SET info_count = COALESCE(info_count, 0) + 1, last_entry_dt = ${param.lastEntry}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end

update_warn_count =\
UPDATE data_intgr_log_counts SET warn_count = COALESCE(warn_count, 0) + 1, last_entry_dt = ${param.lastEntry}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end

update_error_count =\
UPDATE data_intgr_log_counts SET error_count = COALESCE(error_count, 0) + 1, last_entry_dt = ${param.lastEntry}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end

clear_all =\
UPDATE data_intgr_log_counts SET debug_count = 0, info_count = 0, warn_count = 0, error_count = 0,
 last_clear_dt = ${param.lastClear}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end

update_counts =\
UPDATE data_intgr_log_counts SET debug_count = COALESCE(debug_count, 0) - ${param.debug},
 info_count = COALESCE(info_count, 0) - ${param.info}, warn_count = COALESCE(warn_count, 0) - ${param.warn},
 error_count = COALESCE(error_count, 0) - ${param.error}, last_clear_dt = ${param.lastClear}
 WHERE #if($hasIntegration) data_intgr_pk1 = ${param.id} #else data_intgr_pk1 IS NULL #end
