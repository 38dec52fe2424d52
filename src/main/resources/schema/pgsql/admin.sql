-- Admin database (bbadmin) of the installation: its virtual installations and virtual hosts,
-- read by VirtualInstallationManager when the services start, its installation history and its
-- system-wide settings. Written from the mappings VirtualInstallationDbMap, VirtualHostDbMap,
-- SystemHistoryEntry and AdminSystemRegistryEntryDbMap and the SQL of VirtualInstallationManager.
-- Ids: pk1 is drawn from the sequence <table>_seq; booleans are 'Y'/'N'; created and modified
-- dates, which the mappings never write, are filled by the database.
-- Load with: psql -v ON_ERROR_STOP=1 -d bbadmin -f admin.sql

-- bb_instance (VirtualInstallationDbMap)
CREATE SEQUENCE bb_instance_seq;
CREATE TABLE bb_instance (
  pk1 integer NOT NULL DEFAULT nextval('bb_instance_seq') PRIMARY KEY,
  created_date timestamp DEFAULT CURRENT_TIMESTAMP,
  modified_date timestamp DEFAULT CURRENT_TIMESTAMP,
  db_host varchar,
  name varchar,
  db_type varchar,
  bbuid varchar,
  db_port integer,
  db_user varchar,
  db_pass varchar,
  db_instance varchar,
  description varchar,
  online_ind char(1),
  stat_db_port integer,
  stat_db_pass varchar,
  stat_db_host varchar,
  stat_enabled_ind char(1),
  min_conn_pool_size integer,
  max_conn_pool_size integer
);

-- bb_instance_host (VirtualHostDbMap)
CREATE SEQUENCE bb_instance_host_seq;
CREATE TABLE bb_instance_host (
  pk1 integer NOT NULL DEFAULT nextval('bb_instance_host_seq') PRIMARY KEY,
  description varchar,
  hostname varchar,
  default_ind char(1),
  online_ind char(1),
  bb_instance_pk1 integer REFERENCES bb_instance (pk1)
);

-- The installation: bbuid "bb_bb60" names its database (bb_bb60) and its statistics database
-- (bb_bb60_stats, user <db_user>_stats with stat_db_pass), both on this machine; the URLs come
-- from pgsql-template / bbstats-pgsql-template in config/db-config.properties. A negative pool
-- size keeps the template's MIN_POOL/MAX_POOL.
INSERT INTO bb_instance (bbuid, name, description, db_type, db_host, db_port, db_user, db_pass,
                         db_instance, online_ind, stat_db_host, stat_db_port, stat_db_pass,
                         stat_enabled_ind, min_conn_pool_size, max_conn_pool_size)
VALUES ('bb_bb60', 'bb_bb60', 'Installation on this machine', 'pgsql', 'localhost', 5432,
        'bbuser', 'bbpass', NULL, 'Y', 'localhost', 5432, 'bbpass', 'N', -1, -1);

-- Its one host, the default one (ApplicationLauncher -V localhost).
INSERT INTO bb_instance_host (hostname, description, default_ind, online_ind, bb_instance_pk1)
SELECT 'localhost', 'This machine', 'Y', 'Y', pk1 FROM bb_instance WHERE bbuid = 'bb_bb60';

-- system_history (SystemHistoryEntry (@Table)): the installation history that SystemHistoryEntryDao
-- reads from this database; the records of installs and upgrades.
CREATE SEQUENCE system_history_seq;
CREATE TABLE system_history (
  pk1 integer NOT NULL DEFAULT nextval('system_history_seq') PRIMARY KEY,
  install_date timestamp,
  install_type varchar,
  install_description varchar,
  bbuid varchar,
  install_data varchar,
  install_version varchar
);

-- system_info_registry (AdminSystemRegistryEntryDbMap): the settings of the whole system, which
-- loaders on this database (DatabaseContainer SYSTEM_ADMIN_DATABASE) read.
CREATE SEQUENCE system_info_registry_seq;
CREATE TABLE system_info_registry (
  pk1 integer NOT NULL DEFAULT nextval('system_info_registry_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  registry_key varchar,
  registry_value varchar,
  permission char(1)
);

-- The window in which scheduled reports run (ReportSchedulerImpl.getExecutionWindow): from 0:00
-- (H:mm) for 86400000 ms, i.e. the whole day.
INSERT INTO system_info_registry (registry_key, registry_value, permission)
VALUES ('scheduled_report_queuing_start_time', '0:00', 'N'),
       ('scheduled_report_execution_duration', '86400000', 'N');
