<%@ page contentType="text/html; charset=UTF-8" %><%--
  The "not found" page that CustomErrorPageServlet of every context forwards to.
--%><% response.setStatus(404); %><!DOCTYPE html>
<html>
<head><title>Not found</title></head>
<body>
<h1>Not found</h1>
<p>The page <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("javax.servlet.error.request_uri"))) %> was not found.</p>
</body>
</html>
