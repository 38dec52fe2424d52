<%@ page contentType="text/html; charset=UTF-8" %><%--
  The login page that the login broker and the default authentication module forward to. The
  password travels Base64-encoded in encoded_pw, which BaseAuthenticationModule decodes.
--%><!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<% if (request.getAttribute("msg") != null) { %><p class="msg"><%= request.getAttribute("msg") %></p><% } %>
<form name="login" method="post" action="<%= request.getContextPath() %>/"
      onsubmit="this.encoded_pw.value = btoa(this.password.value); this.password.value = '';">
  <input type="hidden" name="action" value="login">
  <input type="hidden" name="new_loc" value="<%= request.getParameter("new_loc") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("new_loc")) %>">
  <input type="hidden" name="encoded_pw">
  <label>Username <input type="text" name="user_id"></label>
  <label>Password <input type="password" name="password"></label>
  <input type="submit" value="Login">
</form>
</body>
</html>
