/*
 * Declares a flat table of string constants, almost all of them dotted configuration key names
 * under the bbconfig. or antargs. prefix, followed by a charset name and an upper-case underscore
 * name at the end. The class holds no state and no behaviour of its own; callers use a constant in
 * place of the key text, so each key is spelled in one place. Every field is a static final String
 * set from a literal, which makes it a compile-time constant that javac copies into each class
 * that references it. Several constants share one key string, so those names are interchangeable
 * aliases for the same entry.
 */
package blackboard.platform.config;

/**
 * Only the implicit public no-argument constructor exists and there are no instance fields, so an
 * instance carries nothing and the constants are meant to be reached statically. Because every
 * field is a compile-time constant, a change to a key string here reaches another class only after
 * that class is recompiled too, since its copy of the literal was fixed when it was compiled.
 */
public class BbConfig
{
  @Deprecated
  public static final String ASSESSMENT_CANVAS_CACHE_SIZE = "bbconfig.assessment.canvas.cache.size";
  public static final String AUTH_TYPE = "bbconfig.auth.type";
  /**
   * The constants from here through the disk spool buffer size mostly share the prefix
   * bbconfig.cache.default.; the expiry checker task key and CACHE_HANDLER_SETTING do not.
   */
  public static final String CACHE_DEFAULT_ELEMENTS = "bbconfig.cache.default.elements";
  public static final String CACHE_DEFAULT_ETERNAL = "bbconfig.cache.default.eternal";
  public static final String CACHE_DEFAULT_EVICTIONPOLICY = "bbconfig.cache.default.evictionpolicy";
  public static final String CACHE_DEFAULT_EXPIRYINTERVAL = "bbconfig.cache.default.expiryinterval";
  public static final String CACHE_DEFAULT_TIMETOIDLE = "bbconfig.cache.default.timetoidle";
  public static final String CACHE_DEFAULT_TIMETOLIVE = "bbconfig.cache.default.timetolive";
  public static final String CACHE_EXPIRYCHECKER_TASK_INTERVAL = "bbconfig.cache.expirychecker.task.interval";
  /**
   * The key lives under bbconfig.http., not under bbconfig.cache., so a text search for cache keys
   * will not find this constant; always derive the key from the value, not from the constant name.
   */
  public static final String CACHE_HANDLER_SETTING = "bbconfig.http.cachecontrol";
  public static final String CACHE_DEFAULT_NEEDS_CLUSTER_INVALIDATION = "bbconfig.cache.default.needsclusterinvalidation";
  public static final String CACHE_DEFAULT_REPLICATE_ASYNCHRONOUSLY = "bbconfig.cache.default.replicateasynchronously";
  public static final String CACHE_DEFAULT_OVERFLOWTODISK = "bbconfig.cache.default.overflowtodisk";
  public static final String CACHE_DEFAULT_MAXELEMENTSONDISK = "bbconfig.cache.default.maxelementsondisk";
  public static final String CACHE_DEFAULT_DISKSPOOLBUFFERSIZEMB = "bbconfig.cache.default.diskspoolbuffersizemb";
  /**
   * Paired keys ending in .win, here and for BASEDIR, JAVA_HOME and DATABASE_DATADIR, are separate
   * entries from their unsuffixed partners; the constants do not choose between them, so choosing
   * the variant for the current operating system falls to the caller.
   */
  public static final String BASE_SHARED_DIR = "bbconfig.base.shared.dir";
  public static final String BASE_SHARED_DIR_WIN = "bbconfig.base.shared.dir.win";
  /**
   * This key uses an underscore inside a segment, as do the bitbucket_address, http_connector,
   * jk_connector.pool_size and seconds_to_wait keys; the key text, not the constant name, decides
   * where dots and underscores go.
   */
  public static final String GRADECENTER_CACHE_GRADE_THRESHOLD = "bbconfig.gradecenter.cache.grade_threshold";

  /**
   * Keys from here through the md5 administrator password use the antargs. prefix rather than
   * bbconfig.; the same strings reappear further down under shorter names such as
   * DATABASE_VI_DB_NAME and USERS_GUEST_PASSWORD_MD5, so a value reached through either name is
   * the same entry.
   */
  public static final String ANTARGS_DEFAULT_VI_DB_NAME = "antargs.default.vi.db.name";
  /**
   * Same string as DATABASE_VI_DB_PASSWORD, DEFAULT_VI_DB_PASSWORD and VI_DB_PASSWORD, giving four
   * names for one key; changing the literal here without changing the other three would split
   * references that now reach a single entry.
   */
  public static final String ANTARGS_DEFAULT_VI_DB_PASSWORD = "antargs.default.vi.db.password";
  /**
   * Same key string as VI_REPORT_USER_PASSWORD.
   */
  public static final String ANTARGS_DEFAULT_VI_REPORT_USER_PASSWORD = "antargs.default.vi.report.user.password";
  public static final String ANTARGS_DEFAULT_VI_STATS_DB_NAME = "antargs.default.vi.stats.db.name";
  /**
   * Same key string as DEFAULT_VI_STATS_DB_PASSWORD and VI_STATS_DB_PASSWORD.
   */
  public static final String ANTARGS_DEFAULT_VI_STATS_DB_PASSWORD = "antargs.default.vi.stats.db.password";
  /**
   * Each of the four .md5 keys in this group equals the USERS_ constant ending in _MD5 for the
   * same user, while the plain password keys without .md5 exist only under their USERS_ names.
   */
  public static final String ANTARGS_DEFAULT_USERS_INTEGRATION_PASSWORD_MD5 = "antargs.default.users.integration.password.md5";
  public static final String ANTARGS_DEFAULT_USERS_GUEST_PASSWORD_MD5 = "antargs.default.users.guest.password.md5";
  public static final String ANTARGS_BASEDIR_RELATIVE = "antargs.basedir.relative";
  public static final String ANTARGS_DEFAULT_USERS_ROOTADMIN_PASSWORD_MD5 = "antargs.default.users.rootadmin.password.md5";
  public static final String ANTARGS_DEFAULT_USERS_ADMINISTRATOR_PASSWORD_MD5 = "antargs.default.users.administrator.password.md5";
  /**
   * The constants hold only key names; the type and allowed range of the value behind each key,
   * such as a thread count or a port number, are not expressed here and must be enforced wherever
   * the value is parsed.
   */
  public static final String APPSERVER_CLUSTER_ID = "bbconfig.appserver.cluster.id";
  public static final String APPSERVER_DOMAINNAME = "bbconfig.appserver.domainname";
  public static final String APPSERVER_FULLHOSTNAME = "bbconfig.appserver.fullhostname";
  public static final String APPSERVER_MACHINENAME = "bbconfig.appserver.machinename";
  public static final String APPSERVER_MAXTHREADS = "bbconfig.appserver.maxthreads";
  public static final String APPSERVER_MINTHREADS = "bbconfig.appserver.minthreads";
  public static final String APPSERVER_PORTNUMBER = "bbconfig.appserver.portnumber";
  public static final String APPSERVER_SERVICE_NAME = "bbconfig.appserver.service.name";
  public static final String ADMIN_NAME = "bbconfig.admin.name";
  public static final String ADMIN_EMAIL = "bbconfig.admin.email";
  @Deprecated
  public static final String ASSESSMENT_RESULT_CACHE_SIZE = "bbconfig.assessment.result.cache.size";
  /**
   * The key nests under bbconfig.server., so by its text it belongs with SERVER_HOST and the other
   * server keys rather than with its alphabetical neighbours.
   */
  public static final String BACKEND_PROCESSOR = "bbconfig.server.backend.processor";
  public static final String BASEDIR = "bbconfig.basedir";
  public static final String BASEDIR_WIN = "bbconfig.basedir.win";
  public static final String COLLABSERVER_FULLHOSTNAME_DEFAULT = "bbconfig.collabserver.fullhostname.default";
  public static final String COLLABSERVER_HTTP_WRITETHREADS = "bbconfig.collabserver.http.writethreads";
  public static final String COLLABSERVER_KEYSTORE_FILENAME = "bbconfig.collabserver.keystore.filename";
  public static final String COLLABSERVER_KEYSTORE_PASSWORD = "bbconfig.collabserver.keystore.password";
  public static final String COLLABSERVER_LWCHAT_WORKERTHREADS = "bbconfig.collabserver.lwchat.workerthreads";
  public static final String COLLABSERVER_PORTNUMBER_HTTP_DEFAULT = "bbconfig.collabserver.portnumber.http.default";
  public static final String COLLABSERVER_PORTNUMBER_SSL_DEFAULT = "bbconfig.collabserver.portnumber.ssl.default";
  public static final String COLLABSERVER_PORTNUMBER_TCP_DEFAULT = "bbconfig.collabserver.portnumber.tcp.default";
  public static final String COLLABSERVER_RUN_ON_LOCALHOST = "bbconfig.collabserver.run.on.localhost";
  public static final String COLLABSERVER_SERVICE_NAME = "bbconfig.collabserver.service.name";
  /**
   * Start-type keys exist only in a .win form, here and for SERVER_SERVICE_STARTTYPE_WIN, with no
   * unsuffixed partner.
   */
  public static final String COLLABSERVER_SERVICE_STARTTYPE_WIN = "bbconfig.collabserver.service.starttype.win";
  public static final String COLLABSERVER_TCP_WRITETHREADS = "bbconfig.collabserver.tcp.writethreads";
  public static final String COLLABSERVER_VCHAT_WORKERTHREADS = "bbconfig.collabserver.vchat.workerthreads";
  /**
   * The cms-user segment contains a hyphen, the only key in the class that does, so a search for
   * this key written with a dot or underscore there will not find it.
   */
  public static final String CS_DB_CMS_USER_PASS = "bbconfig.cs.db.cms-user.pass";
  public static final String CS_DB_SA_USER = "bbconfig.cs.db.sa.user";
  public static final String CS_DB_SYSTEMUSER_PASS = "bbconfig.cs.db.systemuser.pass";
  /**
   * The five segments courses, inst, library, orgs and users appear under both bbconfig.cs.dirs.
   * and bbconfig.cs.external.data.; only the dirs set adds internal, so there is no external data
   * key for it.
   */
  public static final String CS_DIRS_COURSES = "bbconfig.cs.dirs.courses";
  public static final String CS_DIRS_INST = "bbconfig.cs.dirs.inst";
  public static final String CS_DIRS_INTERNAL = "bbconfig.cs.dirs.internal";
  public static final String CS_DIRS_LIBRARY = "bbconfig.cs.dirs.library";
  public static final String CS_DIRS_ORGS = "bbconfig.cs.dirs.orgs";
  public static final String CS_DIRS_USERS = "bbconfig.cs.dirs.users";
  /**
   * The existing docstore keys and the existing global keys each come with filegroup and
   * tablespace variants for table and index; the docstore set adds a blob variant of both and a
   * name key, while the global set adds jdbcurl and a plain user and password.
   */
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_BLOB = "bbconfig.cs.existing.docstore.filegroup.blob";
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_INDEX = "bbconfig.cs.existing.docstore.filegroup.index";
  public static final String CS_EXISTING_DOCSTORE_FILEGROUP_TABLE = "bbconfig.cs.existing.docstore.filegroup.table";
  public static final String CS_EXISTING_DOCSTORE_NAME = "bbconfig.cs.existing.docstore.name";
  /**
   * The key text ends in privilegeduser as one word while the constant name splits it in two; the
   * global privileged user keys follow the same pattern.
   */
  public static final String CS_EXISTING_DOCSTORE_PRIVILEGED_USER = "bbconfig.cs.existing.docstore.privilegeduser";
  public static final String CS_EXISTING_DOCSTORE_PRIVILEGED_USER_PASS = "bbconfig.cs.existing.docstore.privilegeduser.pass";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_BLOB = "bbconfig.cs.existing.docstore.tablespace.blob";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_INDEX = "bbconfig.cs.existing.docstore.tablespace.index";
  public static final String CS_EXISTING_DOCSTORE_TABLESPACE_TABLE = "bbconfig.cs.existing.docstore.tablespace.table";
  public static final String CS_EXISTING_GLOBAL_FILEGROUP_INDEX = "bbconfig.cs.existing.global.filegroup.index";
  public static final String CS_EXISTING_GLOBAL_FILEGROUP_TABLE = "bbconfig.cs.existing.global.filegroup.table";
  public static final String CS_EXISTING_GLOBAL_JDBCURL = "bbconfig.cs.existing.global.jdbcurl";
  public static final String CS_EXISTING_GLOBAL_PRIVILEGED_USER = "bbconfig.cs.existing.global.privilegeduser";
  public static final String CS_EXISTING_GLOBAL_PRIVILEGED_USER_PASS = "bbconfig.cs.existing.global.privilegeduser.pass";
  public static final String CS_EXISTING_GLOBAL_TABLESPACE_INDEX = "bbconfig.cs.existing.global.tablespace.index";
  public static final String CS_EXISTING_GLOBAL_TABLESPACE_TABLE = "bbconfig.cs.existing.global.tablespace.table";
  public static final String CS_EXISTING_GLOBAL_USER = "bbconfig.cs.existing.global.user";
  public static final String CS_EXISTING_GLOBAL_USER_PASS = "bbconfig.cs.existing.global.user.pass";
  public static final String CS_EXTERNAL_DATA_COURSES = "bbconfig.cs.external.data.courses";
  public static final String CS_EXTERNAL_DATA_INST = "bbconfig.cs.external.data.inst";
  public static final String CS_EXTERNAL_DATA_LIBRARY = "bbconfig.cs.external.data.library";
  public static final String CS_EXTERNAL_DATA_ORGS = "bbconfig.cs.external.data.orgs";
  public static final String CS_EXTERNAL_DATA_USERS = "bbconfig.cs.external.data.users";
  public static final String CS_EXTERNAL_STORAGE_LOCATION = "bbconfig.cs.external.storage.location";
  public static final String CS_NOTIFICATION_DELAY = "bbconfig.cs.notification.delay";
  public static final String CS_REPORT_FREQUENCY = "bbconfig.cs.report.frequency";
  public static final String CS_REPORT_OFFSET = "bbconfig.cs.report.offset";
  public static final String CS_USE_EXISTING_INSTALL = "bbconfig.cs.use.existing.install";
  public static final String CS_VIRTUAL_SERVER_NAME = "bbconfig.cs.virtual.server.name";
  public static final String CS_PRINCIPAL_LOCATION = "bbconfig.cs.principal.location";
  /**
   * Despite the constant name, the key sits under bbconfig.cs. with the segment serverlock, so by
   * its text it groups with the other cs keys, not with the xythosremoteadmin keys.
   */
  public static final String XYTHOS_SERVER_LOCK_PORT = "bbconfig.cs.serverlock.port";
  /**
   * Pool settings come in three parallel sets, admin, instance and stats, each with init, max and
   * min pool size keys; instance and stats also have a timeout key, and only instance has row
   * prefetch and statement cache size keys.
   */
  public static final String DATABASE_ADMIN_INITPOOLSIZE = "bbconfig.database.admin.initpoolsize";
  public static final String DATABASE_ADMIN_MAXPOOLSIZE = "bbconfig.database.admin.maxpoolsize";
  public static final String DATABASE_ADMIN_MINPOOLSIZE = "bbconfig.database.admin.minpoolsize";
  public static final String DATABASE_ADMIN_NAME = "bbconfig.database.admin.name";
  public static final String DATABASE_ADMIN_PASSWORD = "bbconfig.database.admin.password";
  public static final String DATABASE_DATADIR = "bbconfig.database.datadir";
  public static final String DATABASE_DATADIR_WIN = "bbconfig.database.datadir.win";
  public static final String DATABASE_IDENTIFIER = "bbconfig.database.identifier";
  /**
   * Keys tied to one database product carry that product as a segment, such as oracle here and
   * mssql on the log directory key; none of them has a counterpart for another product in this
   * class.
   */
  public static final String DATABASE_INDEXDIR_ORACLE = "bbconfig.database.indexdir.oracle";
  public static final String DATABASE_INSTANCE_DEFAULTROWPREFETCH = "bbconfig.database.instance.defaultrowprefetch";
  public static final String DATABASE_INSTANCE_INITPOOLSIZE = "bbconfig.database.instance.initpoolsize";
  public static final String DATABASE_INSTANCE_MAXPOOLSIZE = "bbconfig.database.instance.maxpoolsize";
  public static final String DATABASE_INSTANCE_MINPOOLSIZE = "bbconfig.database.instance.minpoolsize";
  public static final String DATABASE_INSTANCE_STATEMENTCACHE_SIZE = "bbconfig.database.instance.statementcache.size";
  public static final String DATABASE_INSTANCE_TIMEOUT = "bbconfig.database.instance.timeout";
  public static final String DATABASE_LOGDIR_MSSQL = "bbconfig.database.logdir.mssql";
  public static final String DATABASE_SERVER_FULLHOSTNAME = "bbconfig.database.server.fullhostname";
  public static final String DATABASE_SERVER_INSTANCENAME = "bbconfig.database.server.instancename";
  public static final String DATABASE_SERVER_INSTANCENAMETYPE_ORACLE = "bbconfig.database.server.instancenametype.oracle";
  public static final String DATABASE_SERVER_NAME = "bbconfig.database.server.name";
  public static final String DATABASE_SERVER_PORTNUMBER = "bbconfig.database.server.portnumber";
  public static final String DATABASE_SERVER_SYSTEMUSERPASSWORD = "bbconfig.database.server.systemuserpassword";
  public static final String DATABASE_STATS_INITPOOLSIZE = "bbconfig.database.stats.initpoolsize";
  public static final String DATABASE_STATS_MAXPOOLSIZE = "bbconfig.database.stats.maxpoolsize";
  public static final String DATABASE_STATS_MINPOOLSIZE = "bbconfig.database.stats.minpoolsize";
  public static final String DATABASE_STATS_SERVER_NAME = "bbconfig.database.stats.server.name";
  public static final String DATABASE_STATS_TIMEOUT = "bbconfig.database.stats.timeout";
  public static final String DATABASE_TYPE = "bbconfig.database.type";
  public static final String DATABASE_TYPE_ORACLE_TNS = "bbconfig.database.type.oracle.tns";
  /**
   * Holds the same antargs key as ANTARGS_DEFAULT_VI_DB_NAME although it sits among the
   * bbconfig.database keys; the prefix of the value, not the constant name, tells which key set it
   * belongs to.
   */
  public static final String DATABASE_VI_DB_NAME = "antargs.default.vi.db.name";
  public static final String DATABASE_VI_DB_PASSWORD = "antargs.default.vi.db.password";
  public static final String DB_DEFAULT_DBHOST = "bbconfig.db.default.dbhost";
  public static final String DB_DEFAULT_DBPASS = "bbconfig.db.default.dbpass";
  public static final String DB_DEFAULT_DBPORT = "bbconfig.db.default.dbport";
  /**
   * The key ends in .sid rather than .dbsid, breaking the pattern of its dbhost, dbpass, dbport
   * and dbuser neighbours, so write this key out from its value, not from its name.
   */
  public static final String DB_DEFAULT_DBSID = "bbconfig.db.default.sid";
  public static final String DB_DEFAULT_DBUSER = "bbconfig.db.default.dbuser";
  
  /**
   * String literals with equal content are interned, so this field and the other three constants
   * holding the same literal refer to one String object, and == as well as equals is true between
   * them.
   */
  public static final String DEFAULT_VI_DB_PASSWORD = "antargs.default.vi.db.password";
  public static final String DEFAULT_VI_STATS_DB_PASSWORD = "antargs.default.vi.stats.db.password";
  public static final String EMAIL_BITBUCKET_ADDRESS = "bbconfig.email.bitbucket_address";
  public static final String EMAIL_DEBUG = "bbconfig.email.debug";
  public static final String EMAIL_ENCODING_LOCALE = "bbconfig.email.encoding.locale";
  public static final String EMAIL_MAX_RECIPIENTS_SENDEMAIL_PAGE = "bbconfig.email.max.recipients.sendemail.page";
  public static final String EWS_RULES_REFRESH_TIME = "bbconfig.ews.all.rules.refresh.time";
  public static final String EXEC_EXECUTOR_TYPE = "bbconfig.exec.executor.type";
  public static final String EXEC_SERVICE_NAME = "bbconfig.exec.service.name";
  public static final String EXEC_SERVICE_PORTNUMBER = "bbconfig.exec.service.portnumber";
  /**
   * The handshake code, shutdown code and the valid and invalid handshake reply keys are four
   * separate entries; the constants fix only their names, not any relation between their values.
   */
  public static final String EXEC_SERVICE_HANDSHAKE_CODE = "bbconfig.exec.service.handshake.code";
  public static final String EXEC_SERVICE_SHUTDOWN_CODE = "bbconfig.exec.service.shutdown.code";
  public static final String EXEC_SERVICE_INVALID_HANDSHAKE_REPLY = "bbconfig.exec.service.invalid.handshake.reply";
  public static final String EXEC_SERVICE_VALID_HANDSHAKE_REPLY = "bbconfig.exec.service.valid.handshake.reply";
  public static final String FILEUPLOAD_ENABLE_XSS = "bbconfig.fileupload.enable.xss";
  public static final String FILEUPLOAD_MAX_FILESIZE = "bbconfig.fileupload.max.filesize";
  /**
   * The key of GLOBAL_XSS_FILTER is a strict prefix of the key of GLOBAL_XSS_FILTER_MODE, which
   * adds .mode, so a prefix match on the first string also matches the second;
   * PAGE_RESULTS_SIZE_MAX with its .enable key and BASEDIR with its .win key behave the same way.
   */
  public static final String GLOBAL_XSS_FILTER = "bbconfig.global.xss.filter";
  public static final String GLOBAL_XSS_FILTER_MODE = "bbconfig.global.xss.filter.mode";
  public static final String GROUP_JAVASCRIPT_FILES = "bbconfig.group.javascript.files";
  public static final String HTTP_CONNECTOR_COMPRESSION = "bbconfig.http_connector.compression";
  public static final String INST_CITY = "bbconfig.inst.city";
  public static final String INST_COUNTRY = "bbconfig.inst.country";
  public static final String INST_NAME = "bbconfig.inst.name";
  public static final String INST_STATE = "bbconfig.inst.state";
  public static final String INST_TYPE = "bbconfig.inst.type";
  public static final String INST_ZIP = "bbconfig.inst.zip";
  public static final String JAVA_HOME = "bbconfig.java.home";
  public static final String JAVA_HOME_WIN = "bbconfig.java.home.win";
  public static final String JK_CONNECTOR_POOL_SIZE = "bbconfig.jk_connector.pool_size";
  public static final String JVM_OPTIONS_EXTRA_TOMCAT = "bbconfig.jvm.options.extra.tomcat";
  public static final String JVM_OPTIONS_PLATFORM = "bbconfig.jvm.options.platform";
  public static final String LANTRONIX_ENCRYPTION_KEY = "bbconfig.lantronix.encryption.key";
  public static final String LIBRARY_VERSION = "bbconfig.library.version";
  /**
   * The key uses antargs. although the constant name carries no ANTARGS_ prefix, so by its text it
   * belongs with the antargs keys at the top rather than the bbconfig. keys around it.
   */
  public static final String LICENSEFILE_PATH = "antargs.licensefile.path";
  /**
   * The key sits under bbconfig.logging. even though the constant name starts with LOG_.
   */
  public static final String LOG_JSP_BREADCRUMB = "bbconfig.logging.logjspbreadcrumb";
  public static final String MAX_HEAPSIZE_TOMCAT = "bbconfig.max.heapsize.tomcat";
  public static final String MAX_STACKSIZE_TOMCAT = "bbconfig.max.stacksize.tomcat";
  
  @Deprecated
  public static final String MESSAGE_QUEUE_DISCOVERY_GROUP = "bbconfig.messagequeue.discovery.group";
  public static final String MESSAGE_QUEUE_PASSWORD = "bbconfig.messagequeue.password";
  /**
   * The key ends in .port, unlike the .portnumber keys for the appserver, webserver, exec service
   * and database server.
   */
  public static final String MESSAGE_QUEUE_TRANSPORT_PORTNUMBER = "bbconfig.messagequeue.transport.port";
  public static final String MIN_HEAPSIZE_TOMCAT = "bbconfig.min.heapsize.tomcat";
  public static final String MODIFIED_DATE = "bbconfig.modified.date";
  public static final String OPTIM_HOST = "bbconfig.optim.host";
  public static final String OPTIM_PORT = "bbconfig.optim.port";
  public static final String ORACLE_CLIENT_DRIVERTYPE = "bbconfig.oracle.client.drivertype";
  /**
   * These two constants hold key names for separators kept in configuration, not separator
   * characters; java.io.File.separator and File.pathSeparator give the running JVM's own values
   * directly.
   */
  public static final String OS_FILE_SEPARATOR = "bbconfig.os.file.separator";
  public static final String OS_PATH_SEPARATOR = "bbconfig.os.path.separator";
  public static final String PAGE_RESULTS_SIZE_MAX = "bbconfig.page.results.size.max";
  public static final String PAGE_RESULTS_SIZE_MAX_ENABLE = "bbconfig.page.results.size.max.enable";
  public static final String PARSE_SYMBOL_ENABLE = "bbconfig.parse.symbol.enable";
  /**
   * The task frequency and the two timeout keys are independent entries; nothing here orders the
   * inactive timeout against the dead timeout, so any such rule has to be checked where the values
   * are read.
   */
  public static final String PEER_DISCOVERY_TASK_FREQUENCY = "bbconfig.peer.discovery.task.frequency";
  public static final String PEER_DISCOVERY_TIMEOUT_INACTIVE = "bbconfig.peer.discovery.timeout.inactive";
  public static final String PEER_DISCOVERY_TIMEOUT_DEAD = "bbconfig.peer.discovery.timeout.dead";
  public static final String PLATFORM_64BIT = "bbconfig.platform.64bit";
  public static final String PLATFORM_LIBDIR = "bbconfig.platform.libdir";
  public static final String PLEASEWAIT_SECONDS_TO_WAIT = "bbconfig.pleasewait.seconds_to_wait";
  public static final String PLEASEWAIT_THREADPOOL_SIZE = "bbconfig.pleasewait.threadpool.size";
  public static final String PROXY_SERVER_SOCKET_TIMEOUT = "bbconfig.proxy.server.socket.timeout";
  /**
   * The key nests under bbconfig.database. although the constant name lacks a DATABASE_ prefix.
   */
  public static final String QUERY_PRIORITIZATION_ENABLED = "bbconfig.database.query.prioritization.enabled";
  /**
   * This is the only dotted key in the class with neither the bbconfig. nor the antargs. prefix.
   */
  public static final String REQUIRED_JAVA_VERSION = "required.java.version";
  public static final String RESTART_DATE = "bbconfig.restart.date";
  public static final String SECURITY_PROVIDER = "bbconfig.security.provider";
  public static final String SERVER_HOST = "bbconfig.server.host";
  public static final String SERVER_MAINCLASS = "bbconfig.server.mainclass";
  public static final String SERVER_PORT = "bbconfig.server.port";
  /**
   * The privPlan, readerID, secretKey and three tender keys contain upper-case letters, unlike the
   * other keys; exact comparisons such as String.equals or a HashMap lookup treat a lower-cased
   * spelling as a different key.
   */
  public static final String SERVER_PRIVPLAN = "bbconfig.server.privPlan";
  public static final String SERVER_READERID = "bbconfig.server.readerID";
  public static final String SERVER_SECRETKEY = "bbconfig.server.secretKey";
  public static final String SERVER_SERVICE_ACCOUNT_WIN = "bbconfig.server.service.account.win";
  public static final String SERVER_SERVICE_PASSWORD_WIN = "bbconfig.server.service.password.win";
  public static final String SERVER_SERVICE_STARTTYPE_WIN = "bbconfig.server.service.starttype.win";
  public static final String SERVER_SERVICENAME_WIN = "bbconfig.server.servicename.win";
  public static final String SERVER_TENDERCATEGORY = "bbconfig.server.tenderCategory";
  public static final String SERVER_TENDERFLAG = "bbconfig.server.tenderFlag";
  public static final String SERVER_TENDERNUMBER = "bbconfig.server.tenderNumber";
  public static final String SERVER_TYPE = "bbconfig.server.type";
  public static final String SMTPSERVER_CONNECTIONTYPE = "bbconfig.smtpserver.connectiontype";
  public static final String SMTPSERVER_HOSTNAME = "bbconfig.smtpserver.hostname";
  public static final String SMTPSERVER_MAX_RECIPIENTS_PER_MESSAGE = "bbconfig.smtpserver.max.recipients.per.message";
  public static final String SMTPSERVER_MAXHEADERLENGTH = "bbconfig.smtpserver.maxheaderlength";
  public static final String THEME_USE_ORIGINALS = "bbconfig.theme.use.originals";
  public static final String TOMCAT_CLUSTER_ENABLE = "bbconfig.tomcat.cluster.enable";
  public static final String TOMCAT_HTTP_ENABLE = "bbconfig.tomcat.http.enable";
  /**
   * Every key in this group sits under bbconfig.unix.httpd.; the SSL port key inserts .ssl before
   * portnumber, matching the form of WEBSERVER_SSL_PORTNUMBER.
   */
  public static final String UNIX_HTTPD_KEEPALIVE = "bbconfig.unix.httpd.keepalive";
  public static final String UNIX_HTTPD_KEEPALIVETIMEOUT = "bbconfig.unix.httpd.keepalivetimeout";
  public static final String UNIX_HTTPD_MAXCLIENTS = "bbconfig.unix.httpd.maxclients";
  public static final String UNIX_HTTPD_MAXREQUESTSPERCHILD = "bbconfig.unix.httpd.maxrequestsperchild";
  public static final String UNIX_HTTPD_MAXSPARESERVERS = "bbconfig.unix.httpd.maxspareservers";
  public static final String UNIX_HTTPD_MINSPARESERVERS = "bbconfig.unix.httpd.minspareservers";
  public static final String UNIX_HTTPD_PORTNUMBER = "bbconfig.unix.httpd.portnumber";
  public static final String UNIX_HTTPD_SSL_PORTNUMBER = "bbconfig.unix.httpd.ssl.portnumber";
  public static final String UNIX_HTTPD_STARTSERVERS = "bbconfig.unix.httpd.startservers";
  public static final String UNIX_HTTPD_ENABLE = "bbconfig.unix.httpd.enable";
  public static final String UNIX_USERNAME = "bbconfig.unix.username";
  public static final String URL_FILTER_ALLOW = "bbconfig.url.filter.allow";
  public static final String URL_FILTER_MODE = "bbconfig.url.filter.mode";
  /**
   * Each user here has a plain key and one with .md5 appended, so every .md5 key begins with the
   * full text of its plain partner, and a prefix match on the plain key also hits the .md5 one.
   */
  public static final String USERS_ADMINISTRATOR_PASSWORD = "antargs.default.users.administrator.password";
  public static final String USERS_ADMINISTRATOR_PASSWORD_MD5 = "antargs.default.users.administrator.password.md5";
  public static final String USERS_GUEST_PASSWORD = "antargs.default.users.guest.password";
  public static final String USERS_GUEST_PASSWORD_MD5 = "antargs.default.users.guest.password.md5";
  public static final String USERS_INTEGRATION_PASSWORD = "antargs.default.users.integration.password";
  public static final String USERS_INTEGRATION_PASSWORD_MD5 = "antargs.default.users.integration.password.md5";
  public static final String USERS_ROOTADMIN_PASSWORD = "antargs.default.users.rootadmin.password";
  public static final String USERS_ROOTADMIN_PASSWORD_MD5 = "antargs.default.users.rootadmin.password.md5";
  public static final String VERSION_NUMBER = "bbconfig.version.number";
  public static final String VI_DB_PASSWORD = "antargs.default.vi.db.password";
  public static final String VI_REPORT_USER_PASSWORD = "antargs.default.vi.report.user.password";
  public static final String VI_STATS_DB_PASSWORD = "antargs.default.vi.stats.db.password";
  public static final String WEBSERVER_COMPRESSION = "bbconfig.webserver.compression";
  /**
   * The compression keys form a prefix chain: the level, min and max filesize keys all begin with
   * the WEBSERVER_COMPRESSION key, and the .mem key begins with the max filesize key.
   */
  public static final String WEBSERVER_COMPRESSION_LEVEL = "bbconfig.webserver.compression.level";
  public static final String WEBSERVER_COMPRESSION_MAX_FILESIZE = "bbconfig.webserver.compression.max.filesize";
  public static final String WEBSERVER_COMPRESSION_MAX_FILESIZE_MEM = "bbconfig.webserver.compression.max.filesize.mem";
  public static final String WEBSERVER_COMPRESSION_MIN_FILESIZE = "bbconfig.webserver.compression.min.filesize";
  public static final String WEBSERVER_FULLHOSTNAME = "bbconfig.webserver.fullhostname";
  public static final String WEBSERVER_OUTBOUNDPROXY_URL = "bbconfig.webserver.outboundproxy.url";
  public static final String WEBSERVER_PORTNUMBER = "bbconfig.webserver.portnumber";
  public static final String WEBSERVER_SSL_PORTNUMBER = "bbconfig.webserver.ssl.portnumber";
  public static final String WEBSERVER_WEBSITE_NAME = "bbconfig.webserver.website.name";
  public static final String XYTHOSREMOTEADMIN_XYTHOS_SERVERGROUP = "bbconfig.xythosremoteadmin.xythos.servergroup";
  /**
   * These two key strings must be reproduced letter for letter wherever they are written outside
   * Java, because the value, not the constant name, is what identifies the entry.
   */
  public static final String XYTHOSREMOTEADMIN_LOCAL_IPADDRESS = "bbconfig.xythosremoteadmin.local.ip.adddress";
  public static final String XYTHOSREMOTEADMIN_ALLOW_IPADDRESSES = "bbconfig.xythosremoteadmin.allow.ip.adddresses";
  public static final String CONTENTAREA_DISABLED = "bbconfig.contentarea.disabled";

  /**
   * This is a charset name, not a configuration key; UTF-8 is one of the standard charsets every
   * Java platform must support, so String.getBytes(ENCODING) or new String(bytes, ENCODING) will
   * not throw UnsupportedEncodingException for it.
   */
  public static final String ENCODING = "UTF-8";
  /**
   * Unlike the dotted keys, this is an upper-case, underscore-separated name; if passed to
   * System.getenv, the result is null whenever that variable is not set in the process
   * environment.
   */
  public static final String PUSHUPDATETOOL_ENV_VARIABLE = "BB_RUNNING_PUSHUPDATETOOL";
}
