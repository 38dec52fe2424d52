-- Database of the installation bb_bb60: the tables the services read when they start. Written
-- from the mappings named above each table (SystemRegistryEntryDbMap, AdminSystemRegistryEntryDbMap,
-- UserRegistryEntryDbMap, BbLocaleDbMap, PlugInDbMap, ContentHandlerDbMap, QueueTaskDbMap).
-- Ids: pk1 is drawn from the sequence <table>_seq; booleans are 'Y'/'N'; created and modified
-- dates, which the mappings never write, are filled by the database.
-- Load with: psql -v ON_ERROR_STOP=1 -d bb_bb60 -f bb_bb60.sql

-- system_registry (SystemRegistryEntryDbMap)
CREATE SEQUENCE system_registry_seq;
CREATE TABLE system_registry (
  pk1 integer NOT NULL DEFAULT nextval('system_registry_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  registry_key varchar,
  registry_value varchar,
  long_value text,
  description varchar,
  permission char(1)
);

-- system_info_registry (AdminSystemRegistryEntryDbMap)
CREATE SEQUENCE system_info_registry_seq;
CREATE TABLE system_info_registry (
  pk1 integer NOT NULL DEFAULT nextval('system_info_registry_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  registry_key varchar,
  registry_value varchar,
  permission char(1)
);

-- user_registry (UserRegistryEntryDbMap)
CREATE SEQUENCE user_registry_seq;
CREATE TABLE user_registry (
  pk1 integer NOT NULL DEFAULT nextval('user_registry_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  users_pk1 integer,
  registry_key varchar,
  registry_value varchar,
  long_value text,
  required_ind char(1),
  row_status integer
);

-- locales (BbLocaleDbMap)
CREATE SEQUENCE locales_seq;
CREATE TABLE locales (
  pk1 integer NOT NULL DEFAULT nextval('locales_seq') PRIMARY KEY,
  locale varchar,
  name varchar,
  alias varchar,
  is_enabled_course char(1),
  is_enabled_organization char(1),
  is_enabled_user char(1),
  is_enabled char(1),
  is_default char(1),
  is_editable char(1),
  is_left_to_right char(1),
  bb_version varchar,
  vendor_id varchar,
  vendor_name varchar,
  vendor_url varchar,
  vendor_description varchar,
  version_major integer,
  version_minor integer,
  version_patch integer
);

-- plugins (PlugInDbMap)
CREATE SEQUENCE plugins_seq;
CREATE TABLE plugins (
  pk1 integer NOT NULL DEFAULT nextval('plugins_seq') PRIMARY KEY,
  name varchar,
  handle varchar,
  vendor_id varchar,
  vendor_name varchar,
  vendor_url varchar,
  vendor_description text,
  description varchar,
  default_locale varchar,
  action_http_config varchar,
  action_http_remove varchar,
  version_major integer,
  version_minor integer,
  version_patch integer,
  permissions text,
  legacy_ui_ind char(1),
  hidden_ind char(1),
  available_flag varchar,
  default_on varchar,
  deploy_type varchar
);

-- content_handlers (ContentHandlerDbMap)
CREATE SEQUENCE content_handlers_seq;
CREATE TABLE content_handlers (
  pk1 integer NOT NULL DEFAULT nextval('content_handlers_seq') PRIMARY KEY,
  name varchar,
  handle varchar,
  action_http_create varchar,
  action_http_modify varchar,
  action_http_remove varchar,
  available_ind char(1),
  can_copy_ind char(1),
  icon_list varchar,
  icon_toolbar varchar,
  plugins_pk1 integer REFERENCES plugins (pk1),
  proxy_tools_pk1 integer,
  action_http_view varchar,
  action_http_cpview varchar,
  application varchar
);

-- queued_tasks (QueueTaskDbMap)
CREATE SEQUENCE queued_tasks_seq;
CREATE TABLE queued_tasks (
  pk1 integer NOT NULL DEFAULT nextval('queued_tasks_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  title varchar,
  task_type varchar,
  status varchar,
  users_pk1 integer,
  entry_node varchar,
  process_node varchar,
  start_date timestamp,
  end_date timestamp,
  arguments text,
  results text
);

-- Release of the data, compared (up to its last '.') with bbconfig.version.number when the start
-- checks the release level, and read as the build number.
INSERT INTO system_registry (registry_key, registry_value, description, permission)
VALUES ('release_number', '1.0.0', 'Release of the database', 'N');

-- Settings the login path reads (SecurityDbUtil, HttpAuthManager): where a request that needs a
-- login is sent (the login broker's context); guest access, account creation and the lost
-- password page are off.
INSERT INTO system_registry (registry_key, registry_value, description, permission)
VALUES ('url_to_login', '/webapps/login/', 'Login page', 'N'),
       ('ovr_allow_guest', 'N', 'Guest access', 'N'),
       ('user_creation', 'N', 'Users may create accounts', 'N'),
       ('inst_lost_password_ind', 'N', 'Institution lost password page', 'N'),
       ('url_to_request_password', '', 'Lost password page', 'N');

-- The reporting data refresh (ETLManagerImpl) keeps the message of its last failure in this entry,
-- which it updates in place.
INSERT INTO system_registry (registry_key, registry_value, description, permission)
VALUES ('ETL_error_message', '', 'Error of the last reporting data refresh', 'N');

-- The default locale.
INSERT INTO locales (locale, name, alias, is_enabled_course, is_enabled_organization,
                     is_enabled_user, is_enabled, is_default, is_editable, is_left_to_right)
VALUES ('en_US', 'English (United States)', 'en_US', 'Y', 'Y', 'Y', 'Y', 'Y', 'N', 'Y');
