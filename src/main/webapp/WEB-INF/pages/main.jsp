<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>ToolSDK tool</title>
<link rel="stylesheet" href="${resourceUrl}main.css">
</head>
<body>
<h1>Tool ${toolID}</h1>
<table>
	<tr><td>toolVersionID</td><td>${toolVersionID}</td></tr>
	<tr><td>userAccount</td><td>${userAccount}</td></tr>
	<tr><td>userID</td><td>${userID}</td></tr>
	<tr><td>bViewID</td><td>${bViewID}</td></tr>
	<tr><td>clientType</td><td>${clientType}</td></tr>
	<tr><td>param</td><td>${requestScope.param}</td></tr>
	<tr><td>resourceUrl</td><td>${resourceUrl}</td></tr>
	<tr><td>callToolActUrl</td><td>${callToolActUrl}</td></tr>
</table>
<p><a href="${fyToolUrl}">fyToolUrl</a></p>
<p><a href="${fyForwardUrl}&amp;forwardPage=main.jsp">fyForwardUrl</a></p>
<p><a href="${fyCallToolUrl}&amp;toolID=1&amp;param=hello">fyCallToolUrl</a></p>
</body>
</html>
