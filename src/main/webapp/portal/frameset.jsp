<%@ page contentType="text/html; charset=UTF-8"
    import="blackboard.data.navigation.Tab, blackboard.platform.context.Context, blackboard.platform.context.ContextManagerFactory, blackboard.platform.navigation.tab.TabManagerFactory, java.util.List" %><%--
  The portal page that a login without new_loc sends to (FramesetUtil.getDefaultTabUrl): the tab
  page of the first tab available to the user. A request without a user goes to the tab pages,
  which send it to the login broker.
--%><% Context ctx = ContextManagerFactory.getInstance().getContext();
  List<Tab> tabs = ctx.getUser() == null ? null : TabManagerFactory.getInstance().loadAvailableTabsForUser(ctx.getUserId());
  if (tabs == null || !tabs.isEmpty()) { %><jsp:forward page='<%= "/tab/" + (tabs == null ? "_1_1" : tabs.get(0).getId().toExternalString()) + "/index.jsp" %>'/><% } %><!DOCTYPE html>
<html>
<head><title>No tab</title></head>
<body>
<p>No tab is available to you.</p>
</body>
</html>
