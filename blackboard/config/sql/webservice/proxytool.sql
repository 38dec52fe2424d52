## Proxy tools and their links (ProxyToolDAO, ProxyLinkDAO), PostgreSQL. $map is the table of the
## DAO's annotated class; load.by.application also has the navigation application map as $map2.

load.by.wsclient.id =\
SELECT $map.getColumns("p") FROM $map.getTable("p") WHERE p.ws_client_pk1 = ${param.ws_client_pk1}

load.by.application =\
SELECT $map.getColumns("p") FROM $map.getTable("p") JOIN $map2.getTable("a") ON a.proxy_tools_pk1 = p.pk1
 WHERE a.application = ${param.application}

load.by.type =\
SELECT $map.getColumns("l") FROM $map.getTable("l")
 WHERE l.proxy_tools_pk1 = ${param.proxy_tools_pk1} AND l.link_type = ${param.link_type}

load.by.type.handler =\
SELECT $map.getColumns("l") FROM $map.getTable("l")
 WHERE l.proxy_tools_pk1 = ${param.proxy_tools_pk1} AND l.link_type = ${param.link_type}
   AND l.content_handlers_pk1 = ${param.content_handlers_pk1}
