## Report definitions and their types (ReportDefinitionDbLoaderImpl), PostgreSQL. $map1 and $map2
## are the tables in the order the loader adds them.

load.by.report.type =\
SELECT $map1.getColumns("d")
 FROM $map1.getTable("d")
 WHERE d.pk1 IN (SELECT t.report_def_pk1 FROM $map2.getTable("t") WHERE t.name = ${param.name})

load.report.type.by.report.definition =\
SELECT $map1.getColumns("t")
 FROM $map1.getTable("t")
 WHERE t.report_def_pk1 = ${param.map2.id}
