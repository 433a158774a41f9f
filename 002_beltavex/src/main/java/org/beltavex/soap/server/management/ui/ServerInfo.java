/*
 * Serves the administration pages as HTML built in string buffers and encoded as GBK. A GET always
 * goes through identifyUsers, which returns either a menu of forms and links or a page pointing to
 * login, depending on whether the session holds a "userNamePassed" attribute. Each menu form posts
 * back to this servlet with a "select" query parameter, and doPost repeats the session check
 * before dispatching on that value. The server-information choice reads engine settings from a JMX
 * MBean in displayEngineInfo and renders them as a page.
 */
package org.beltavex.soap.server.management.ui;

import java.io.IOException;
import java.io.OutputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 负责列出服务器信息，用户的选择操作
 * 服务器部署列表
 * 发布webservice
 * 停止webservice
 */

public class ServerInfo extends HttpServlet {

  /**
   * The declared charset has to match the "GBK" encoding passed to every getBytes call, or
   * browsers would misread the non-ASCII text.
   */
  private final static String CONTENT_TYPE = "text/html; charset=GBK";


  public void init() throws ServletException {
  }


  /**
   * Processes the get request event.
   * 在这里进行用户的身份验证，只有验证通过，用户才可以进行管理工作
   *
   * @param req  The HttpServletRequest
   * @param resp The HttpServletResponse
   *
   * @exception ServletException thrown if there is an error processing the
   *                             request
   * @exception IOException      thrown if there is an error sending or
   *                             receiving the data
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    //  初始化内容输出和元数据
    resp.setContentType(CONTENT_TYPE);
    OutputStream out = resp.getOutputStream();
    //  内容的处理
    String retString = "";
    //  重置。用以清除在调用此方法之前已放入缓冲区的数据，并清除所有头文件。
    resp.reset();
    // reset() clears the headers as well as the buffer, including the content type set above, so
    // the type is set again before anything is written.
    resp.setContentType(CONTENT_TYPE);
    // GET performs no check of its own; identifyUsers alone decides between the menu and the login
    // prompt.
    retString = identifyUsers(req);
    out.write(retString.getBytes("GBK"));
  }


  /**
   * 处理管理页提交的操作
   *
   * @param req  The HttpServletRequest
   * @param resp The HttpServletResponse
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    StringBuffer retString = new StringBuffer("");

    //  重置。用以清除在调用此方法之前已放入缓冲区的数据，并清除所有头文件。
    resp.reset();
    // getSession(false) does not create a session, so a visitor without one falls into the login
    // branch instead of receiving a fresh, empty session.
    HttpSession session = req.getSession(false);
    if (null == session || null == session.getAttribute("userNamePassed")) {
      resp.setContentType(CONTENT_TYPE);
      // Requests that fail the check get the same page a GET would produce and return before any
      // operation is dispatched.
      resp.getOutputStream().write(identifyUsers(req).getBytes("GBK"));
      return;
    }
    String contextPath = req.getContextPath();
    //  根据用户选择的操作分别进行处理
    String op = req.getParameter("select");
    // The value comes from the query string of the menu form actions; for example
    // "serverinfo?select=serverInfo" yields "serverInfo". A value matching none of the names
    // leaves the buffer empty, so an empty body is sent.
    if (null != op) {
      if (op.equals("serviceInfo")) {
        retString.append("<html>\n");
        retString.append("<head><title>Web\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\u0431\ufffd</title></head>\n");
        retString.append("<FRAMESET cols=\"20%,80%\">\n");
        // Both frames start on the same webserviceinfo overview URL; the frame names serverinfo
        // and serverinfoDetail let links elsewhere target either frame.
        retString.append("<FRAME src=\"webserviceinfo?doing=displayOverview\" name=serverinfo>\n");
        retString.append("<FRAME src=\"webserviceinfo?doing=displayOverview\" name=serverinfoDetail>\n");
        retString.append("</FRAMESET>\n");
        retString.append("</html>\n");
      } else if (op.equals("serverInfo")) {
        // Replaces the buffer instead of appending to it, so the engine page is the whole
        // response.
        retString = displayEngineInfo();
      } else if (op.equals("startEngine")) {
      } else if (op.equals("stopEngine")) {
      } else if (op.equals("deploy")) {
        retString.append("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
      } else if (op.equals("undeploy")) {
        retString.append("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
      }

    } else {
      // With no "select" parameter a minimal page is returned that echoes the request method, e.g.
      // "The servlet has received a POST."
      retString.append("<html>");
      retString.append("<head><title>WebServiceInfo</title></head>");
      retString.append("<body bgcolor=\"#ffffff\">");
      retString.append("<p>The servlet has received a " + req.getMethod() + ". This is the reply.</p>");
      retString.append("</body></html>");
    }

    // 得到返回的消息内容
    resp.setContentType(CONTENT_TYPE);
    OutputStream out = resp.getOutputStream();
    out.write(retString.toString().getBytes("GBK"));
  }


  public void destroy() {
  }



  /**
   * 根据session中的登陆标记，生成管理页或登陆提示页
   *
   * @param req The HttpServletRequest
   *
   * @return 要返回的页面内容
   */
  private String identifyUsers(HttpServletRequest req) {
    StringBuffer retString = new StringBuffer("");
    String contextPath = req.getContextPath();

    // getSession() creates a session when none exists, so for a new visitor the attribute test
    // below is what selects the login page.
    HttpSession session = req.getSession();

    Object userNamePassed = null;
    if (null != session) {
      userNamePassed = session.getAttribute("userNamePassed");
    }

    // The attribute is only tested for presence; any non-null value shows the menu.
    if (session != null && userNamePassed != null) {
      retString.append("<html>\n");
      retString.append("<head><title>Welcome!</title></head>\n");
      retString.append("<body bgcolor=\"#ffffff\">\n");
      retString.append("<p>\ufffd\ufffd\u04ed\u02b9\ufffd\ufffdWeb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b9\ufffd\ufffd\ufffd\ufffd\ufffd</p>\n");
      retString.append("<p>\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\ufffd\ufffd\u0435\u0132\ufffd\ufffd\ufffd</p>\n");
      // Each form posts to this servlet's "serverinfo" path with the operation in the query
      // string, which doPost reads back as the "select" parameter.
      retString.append("<FORM ACTION=\"serverinfo?select=serviceInfo\" METHOD=POST>\n");
      retString.append("<INPUT TYPE=submit VALUE=\" \ufffd\u9ff4Web\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\">\n");
      retString.append("</FORM>\n");
      retString.append("<FORM ACTION=\"serverinfo?select=serverInfo\" METHOD=POST>\n");
      retString.append("<INPUT TYPE=submit VALUE=\"\ufffd\u9ff4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\">\n");
      retString.append("</FORM>\n");

      retString.append("<FORM ACTION=\"serverinfo?select=startEngine\" METHOD=POST>\n");
      retString.append("<INPUT TYPE=submit VALUE=\"  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \">\n");
      retString.append("</FORM>\n");
      retString.append("<FORM ACTION=\"serverinfo?select=stopEngine\" METHOD=POST>\n");
      retString.append("<INPUT TYPE=submit VALUE=\"  \ufffd\u0631\u0577\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \">\n");
      retString.append("</FORM>\n");

      // These links lead to the deployer path with an "op" parameter, which this servlet does not
      // read.
      retString.append("<a href=deployer?op=deploy>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</a>\n");
      retString.append("<a href=deployer?op=undeploy>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</a>\n");

      // This form uses GET, so the install validator is requested without a form body.
      retString.append("<FORM ACTION=\"installvalidator\" METHOD=GET>\n");
      retString.append("<INPUT TYPE=submit VALUE=\"  \ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f0\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \">\n");
      retString.append("</FORM>\n");
      retString.append("</body></html>\n");
    } else {
      retString.append("<html>\n");
      retString.append("<head><title>\ufffd\ufffd\ufffd\u0235\ufffd\u00bd</title></head>\n");
      retString.append("<body bgcolor=\"#ffffff\">\n");
      retString.append("<p>\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u0368\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\u00bd\ufffd\ufffd</p>\n");
      retString.append("<A HREF=\"login\">\ufffd\ufffd\u00bd</A><BR>\n");
      retString.append("</body></html>\n");
    }

    return retString.toString();
  }


  /**
   * 显示引擎的所有配置信息
   */
  private StringBuffer displayEngineInfo() {
    StringBuffer retString = new StringBuffer("");

    // findMBeanServer(null) lists every MBeanServer registered in the JVM and the first one is
    // used, so at least one must exist or get(0) throws.
    MBeanServer server = (javax.management.MBeanServer)
        javax.management.MBeanServerFactory.findMBeanServer(null).get(0);
    ObjectName mbName = null;
    try {
      // If building the name throws, mbName stays null and the attribute reads below fail as well,
      // leaving every value at its default.
      mbName = new ObjectName("ACT:service=ACTSOAPEngine");
    } catch (Exception e) {}

    String engineName = null;
    String engineDesc = null;
    int maxProcessors = 0;
    String deployDir = null;
    String workingDir = null;
    long deployerUpdateInterval = 0;
    // The attributes are read in order inside one try, so a failure skips the rest: if
    // "MaxProcessors" fails, engineName and engineDesc keep their values while maxProcessors and
    // the interval stay 0 and both directories stay null.
    try {
      engineName = (String) server.getAttribute(mbName, "EngineName");
      engineDesc = (String) server.getAttribute(mbName, "EngineDescription");
      // The attribute must be an Integer here and a Long for DeployerUpdateInterval; any other
      // type throws ClassCastException, which the same handler catches.
      maxProcessors = ((Integer) server.getAttribute(mbName, "MaxProcessors")).intValue();
      deployDir = (String) server.getAttribute(mbName, "DeployDir");
      workingDir = (String) server.getAttribute(mbName, "WorkingDir");
      deployerUpdateInterval = ((Long) server.getAttribute(mbName, "DeployerUpdateInterval")).longValue();
    } catch (Exception e) {}

    retString.append("<html>\n");
    retString.append("<head><title>Web\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\u0431\ufffd</title></head>\n");
    retString.append("<body bgcolor=\"#FFFFFF\" text=\"#000000\" leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">");
    retString.append("<span><br>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:</span>");
    retString.append("<hr size=1>");
    // String concatenation turns a null value into the text "null", so an unread attribute still
    // yields a complete page.
    retString.append("<p>" + engineName + "</p>");
    retString.append("<span><br>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2:</span>");
    retString.append("<hr size=1>");
    retString.append("<li>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: " + engineDesc + "</li>\n");
    retString.append("<p></p>\n");
    retString.append("<li>\ufffd\ufffd\udb8a\udcb7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd: " + maxProcessors + "</li>\n");
    retString.append("<p></p>\n");
    retString.append("<li>\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd: " + deployDir + "</li>\n");
    retString.append("<p></p>\n");
    retString.append("<li>\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd: " + workingDir + "</li>\n");
    retString.append("<p></p>\n");
    // The interval is printed as the raw long read from the MBean, with no unit conversion.
    retString.append("<li>\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd: " + deployerUpdateInterval + " (\ufffd\ufffd\ufffd\ufffd)</li>\n");
    retString.append("<p></p>\n");
    retString.append("</body></html>\n");
    return retString;
  }

}
