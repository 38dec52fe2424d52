<%@ page contentType="text/html; charset=UTF-8" %><%--
  The page the upload servlet forwards to when the upload fails; it sets the request attribute
  "exception".
--%><!DOCTYPE html>
<html>
<head><title>Upload error</title></head>
<body>
<h1>Upload error</h1>
<% Throwable e = (Throwable) request.getAttribute("exception"); %>
<p><%= e == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(e.getMessage())) %></p>
</body>
</html>
