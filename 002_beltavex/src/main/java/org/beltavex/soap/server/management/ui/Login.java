/*
 * Serves an HTML login form on GET and, on POST, checks the submitted user name and password
 * against the user manager held by the configuration singleton. A successful check marks the HTTP
 * session with an attribute derived from the user name and returns a page linking to the server
 * info page. A failed check, or no configured user manager, returns a page linking back to the
 * form. Each page is built whole in a StringBuffer and then written once as GBK bytes, matching
 * the charset declared in CONTENT_TYPE.
 */
package org.beltavex.soap.server.management.ui;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.UserManager;

/**
 * 负责处理管理员用户登陆跟出页
 */

public class Login extends HttpServlet {
  /* 要显示的内容类型 */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException {
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {

    /* 初始化内容输出和元数据 */
    resp.setContentType(CONTENT_TYPE);
    OutputStream out = resp.getOutputStream();
    /* 内容的处理 */
    StringBuffer retString = new StringBuffer("");
    String contextPath = req.getContextPath();
    retString.append("<html>\n");
    retString.append("<head><title>\ufffd\ufffd\u00bd</title></head>\n");
    retString.append("<body bgcolor=\"#ffffff\">\n");
    retString.append("<H1>\ufffd\ufffd\u04ed\u02b9\ufffd\ufffdWeb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bd\ufffd\ufffd\ufffd!</H1><BR>\n");
    // The form has no ACTION, so the browser posts back to this same URL, which reaches doPost
    // with the userName and password fields below.
    retString.append("<FORM METHOD=POST>\n");
    retString.append("<p>\ufffd\ufffd\ufffd\u0235\ufffd\u00bd\ufffd\ufffd</p><BR><PRE>\n");
    retString.append("<p>\ufffd\u00fb\ufffd\ufffd\ufffd:</p> <INPUT TYPE=text NAME=userName>\n");
    retString.append("<p>\ufffd\ufffd\ufffd\ufffd:  </p> <INPUT TYPE=password NAME=password></PRE>\n");
    retString.append("<INPUT TYPE=submit Value=\"Submit\"</FORM>\n");
    retString.append("<p></p>\n");
    retString.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n");
    retString.append("<tr>\n");
    retString.append("<td>\n");
    retString.append("<hr size=\"1\" width=\"100%\" align=\"center\">\n");
    retString.append("<div align=\"center\"><span class=\"unnamed1\">\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd (C) \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u057a\ufffd\ufffd\ufffd\ufffd\u0467\ufffd\u023d\ufffd\ufffd\ufffd\u3f3c\ufffd\ufffd\ufffd\u043e\ufffd\ufffd\ufffd 1999-2004 </span></div>\n");
    retString.append("</td>\n");
    retString.append("</tr>\n");
    retString.append("</table>\n");
    retString.append("</body></html>\n");
    // Encoding with GBK keeps the bytes consistent with the charset in the declared content type.
    out.write(retString.toString().getBytes("GBK"));
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    String userName = req.getParameter("userName");
    String resString = "";
    // reset clears any buffered content, status and headers, so it must run before the content
    // type is set and the stream is obtained.
    resp.reset();
    // A POST without a userName parameter skips the check and gets an empty body.
    if (null != userName) {
      resString = handleLogin(req);
    }

    // 得到返回的消息内容
    resp.setContentType(CONTENT_TYPE);
    OutputStream out = resp.getOutputStream();
    out.write(resString.getBytes("GBK"));
  }

  public void destroy() {
  }

  /**
   * 处理登陆信息 ,userName和password是登陆信息名
   * 用户登陆不进行注册，直接通过在session中设置属性来记录用户的登陆工作
   * The attribute is set only when the engine's user store accepts the password; otherwise
   * the page links back to the login form.
   */
  private String handleLogin(HttpServletRequest req) {
    StringBuffer mHtml = new StringBuffer("");

    String userName = req.getParameter("userName");
    String password = req.getParameter("password");
    String contextPath = req.getContextPath();
    // getSession creates a session if none exists, so even a failed attempt leaves the client with
    // one.
    HttpSession session = req.getSession();
    UserManager userManager = ConfigManager.getInstance().getUserManager();
    // Failure sets no session attribute and returns early.
    if (null == userManager
        || UserManager.INVALID_USERID == userManager.verifyPassword(userName, password)) {
      return "<html><body><A HREF=\"login\">Login failed</A></body></html>\n";
    }
    StringBuffer tmpBuffer = new StringBuffer(userName);
    // The stored value is a StringBuffer, not a String: for user admin it holds adminPassed.
    session.setAttribute("userNamePassed", tmpBuffer.append("Passed"));
    mHtml.append("<html>\n");
    mHtml.append("<head><title>\ufffd\ufffd\u04ed</title></head>\n");
    mHtml.append("<body bgcolor=\"#ffffff\">\n");
    mHtml.append("<H1>\ufffd\ufffd\u04ed\u02b9\ufffd\ufffdWeb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01bd\ufffd\ufffd\ufffd!</H1>\n");

    mHtml.append("<p>\ufffd\ufffd\u0138\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd</p><PRE>\n");
    // Both submitted values pass through escapeHtml before being placed in the page, so their
    // markup characters show as text.
    mHtml.append("<p>\ufffd\u00fb\ufffd\ufffd\ufffd:</p>" + escapeHtml(userName) + "\n");
    mHtml.append("<p>\ufffd\ufffd\ufffd\ufffd:  </p>" + escapeHtml(password) + "<BR>\n");
    mHtml.append("<A HREF=\"serverinfo\">\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2</A>\n");
    mHtml.append("</PRE></body></html>\n");

    return mHtml.toString();
  }

  /**
   * 转义HTML特殊字符，null原样返回
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    // The capacity starts at the input length and grows as longer entities are appended.
    StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

}
