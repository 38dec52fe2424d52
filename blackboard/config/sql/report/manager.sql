## Tags of report definitions (ReportDefinitionManagerImpl), PostgreSQL.

load.report.def.tags =\
SELECT $map1.getColumns("t")
 FROM $map1.getTable("t") JOIN $map2.getTable("rt") ON rt.tag_pk1 = t.pk1
 WHERE rt.report_def_pk1 = ${param.reportDefinitionId}
 ORDER BY t.tag_value
