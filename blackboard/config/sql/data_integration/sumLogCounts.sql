## Log counts summed over all data integrations (DataIntegrationLogCountsDAO), PostgreSQL.

sumLogCounts.allIntegrations =\
SELECT SUM(debug_count) AS DebugCount, SUM(info_count) AS InfoCount, SUM(warn_count) AS WarnCount,
 SUM(error_count) AS ErrorCount, MAX(last_entry_dt) AS LastEntry, MAX(last_clear_dt) AS LastClear
 FROM data_intgr_log_counts
