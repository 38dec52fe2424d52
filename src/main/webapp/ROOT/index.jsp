<%--
  The welcome page of the root context, where logout sends the user: it sends on to the login
  broker.
--%><% response.sendRedirect("/webapps/login/"); %>
