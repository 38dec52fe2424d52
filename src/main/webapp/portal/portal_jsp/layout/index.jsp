<%@ page contentType="text/html; charset=UTF-8"
    import="blackboard.portal.data.ModuleLayout, blackboard.portal.persist.ModuleDbLoader, blackboard.portal.servlet.PortalRequestContext, blackboard.portal.servlet.PortalUtil, java.util.List, org.apache.commons.lang.StringEscapeUtils" %><%--
  The tab page that TabPortalServlet forwards to ("/portal_jsp/layout" and the path after the tab
  id): the tab's label and, column by column, the title of each module of the layout, without the
  login module where the servlet marks it for removal.
--%><% PortalRequestContext prc = PortalUtil.getPortalRequestContext(request); %><!DOCTYPE html>
<html>
<head><title><%= StringEscapeUtils.escapeHtml(prc.getAreaName()) %></title></head>
<body>
<h1><%= StringEscapeUtils.escapeHtml(prc.getAreaName()) %></h1>
<% for (List<ModuleLayout> column : prc.getLayout().getColumns()) { %><div class="column">
<% for (ModuleLayout ml : column) {
     if (prc.getRemoveLogin() && ml.getModuleId().equals(prc.getLoginModuleLayout().getModuleId())) continue; %>
<h2><%= StringEscapeUtils.escapeHtml(ModuleDbLoader.Default.getInstance().loadById(ml.getModuleId()).getTitle()) %></h2>
<% } %></div>
<% } %>
</body>
</html>
