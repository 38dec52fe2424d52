<%@ page contentType="text/html; charset=UTF-8" %><%--
  The page the upload servlet forwards to when the file is stored.
--%><!DOCTYPE html>
<html>
<head><title>Upload receipt</title></head>
<body>
<h1>Upload receipt</h1>
<p>The file was uploaded.</p>
</body>
</html>
