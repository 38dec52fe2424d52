<%@ page contentType="text/html; charset=UTF-8" %><%--
  The page the login broker forwards to when an action fails; it sets the request attribute
  "exception".
--%><!DOCTYPE html>
<html>
<head><title>Login error</title></head>
<body>
<h1>Login error</h1>
<% Throwable e = (Throwable) request.getAttribute("exception"); %>
<p><%= e == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(e.getMessage())) %></p>
</body>
</html>
