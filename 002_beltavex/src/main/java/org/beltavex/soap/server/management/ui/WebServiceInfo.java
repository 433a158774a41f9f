/*
 * Renders HTML pages for browsing and trying out the web services deployed in a SOAP engine, which
 * is reached through the first JMX MBean server found in the JVM. Every request enters doGet,
 * which picks a page from the query parameters: the deployed services, one service's operations,
 * an input form for one operation, or the outcome of invoking it. The service, form and invoke
 * pages each fetch the service's WSDL Definition from the engine MBean and use only the first port
 * type and binding in it. Pages are built in StringBuffers and written to the response as GBK
 * bytes.
 */
package org.beltavex.soap.server.management.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.XMLType;

import org.beltavex.soap.client.Call;
import org.beltavex.soap.client.ServiceFactory;
import org.beltavex.soap.server.MessageContext;

/**
 * Holds no mutable fields; every display method works only on its request and a local buffer, and
 * returns the page or fragment it built.
 */
public class WebServiceInfo extends HttpServlet {

	/**
	 * The declared charset must match the encoding passed to getBytes at the end of doGet, or
	 * browsers would misread non-ASCII text; it is applied twice there because response.reset()
	 * clears headers.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	public void init() throws ServletException {
	}

	/**
	 * Routing is checked in this order: serviceName alone gives the operation list, serviceName
	 * plus operationName gives the input form, and adding invokeop runs the call. Only when
	 * serviceName is absent is doing consulted, and only its value displayOverview produces a
	 * page; any other doing value leaves the buffer empty, so the reply has no body. With neither
	 * parameter, a short placeholder page names the HTTP method. Any exception from a display
	 * method becomes a ServletException, so no partial page is written.
	 */
	public void doGet(
			HttpServletRequest request,
			HttpServletResponse response )
					throws ServletException, IOException {
		response.setContentType( CONTENT_TYPE );
		StringBuffer retString = new StringBuffer("");
		// reset() discards any buffered output, the status and all headers, including the content
		// type set just above; it runs before anything is written.
		response.reset();
		try {
			// serviceName wins over doing, so a request carrying both never reaches the overview.
			if ( request.getParameter("serviceName") != null ) {
				if ( request.getParameter("operationName") == null ) {
				  retString = displayServiceInfo(request);
				}
				else if ( request.getParameter("invokeop") == null ) {
          retString = displayOperaionInfo(request);
				}
				else {
          retString = displayOperationInvokeResult(request);
				}
			}
			else if ( request.getParameter("doing") != null ) {
				// equals is case-sensitive, so doing=displayoverview matches nothing and yields an
				// empty body.
				if ( request.getParameter("doing").equals("displayOverview")) {
					retString = displayOverview(request);
				}
			}
			else {
        retString.append( "<html>" );
        retString.append( "<head><title>WebServiceInfo</title></head>" );
        retString.append( "<body bgcolor=\"#ffffff\">" );
        retString.append( "<p>The servlet has received a " + request.getMethod() + ". This is the reply.</p>" );
        retString.append( "</body></html>" );
			}
		}
		catch ( Exception e ) {
			// the container answers with an error page and status
			throw new ServletException( e );
		}
		// Set again because reset() above wiped the first setting; without it the response would
		// go out without the GBK charset header.
		response.setContentType( CONTENT_TYPE );
		OutputStream out = response.getOutputStream();
		// The bytes are encoded as GBK to agree with the header's charset; characters GBK cannot
		// represent are replaced by the encoder's substitute byte.
		out.write(retString.toString().getBytes("GBK"));
	}

	/**
	 * Form submissions by POST get the same parameter routing as GET.
	 */
	public void doPost(
			HttpServletRequest request,
			HttpServletResponse response )
					throws ServletException, IOException {
		doGet( request, response );
	}

	public void destroy() {
	}


  /**
   * Lists every service in the engine MBean's DeployedWebServices map as a link that reopens this
   * servlet with serviceName set, aimed at the frame or window named serverinfoDetail. Only the
   * map's keys are read; its values are ignored here.
   */
  private StringBuffer displayOverview(HttpServletRequest request) throws Exception {
    StringBuffer retString = new StringBuffer("");
    // findMBeanServer(null) returns every MBean server registered in the JVM, and the first one is
    // assumed to host the engine. With none registered, get(0) throws IndexOutOfBoundsException,
    // which doGet reports as a ServletException.
    MBeanServer server = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);
    request.getContextPath();

    retString.append( "<html>\n" );
    retString.append( "<head><title>\ufffd\u0472\ufffd\ufffd\ufffdWeb\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd</title></head>\n" );
    retString.append( "<BODY>\n" );

    ObjectName mbName = null;
    HashMap services = null;
    try {
    	mbName = new ObjectName("ACT:service=ACTSOAPEngine");
      // The attribute is cast to HashMap, so any other Map type returned by the engine fails with
      // ClassCastException.
      services = (HashMap)server.getAttribute(mbName, "DeployedWebServices");
    }
    catch ( Exception ex ) {
      throw ex;
    }

    // HashMap key order is unspecified, so the list order can change between runs; an empty map
    // yields a page with no entries.
    Iterator serviceNames = services.keySet().iterator();
    while( serviceNames.hasNext() ) {
      String serviceName = (String)serviceNames.next();
      retString.append( "<li>\n" );
      retString.append( "<font color=\"#225268\"><b><span>\n" );
      // The link is relative, so it resolves against the path by which this servlet was reached.
      retString.append( "<A HREF=\"webserviceinfo?serviceName=" + serviceName + "\" TARGET=serverinfoDetail>" + serviceName + "</A><BR>\n" );
      retString.append( "</span> </b> </font>\n" );
      retString.append( "<p></p>\n" );
      retString.append( "</li>\n" );
    }

    retString.append( "</BODY>\n" );
    retString.append( "</html>\n" );

    return retString;
  }

  /**
   * Shows one service's operations as links. The WSDL Definition comes from the engine's
   * getWSDLDefinition operation, invoked by name with a one-String signature. Each link carries
   * serviceName and operationName, so the next request lands on the input form.
   */
  private StringBuffer displayServiceInfo(HttpServletRequest request) throws Exception {
    StringBuffer retString = new StringBuffer("");
    String serviceName = request.getParameter("serviceName");
    MBeanServer server = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);
    request.getContextPath();

    retString.append( "<html>\n" );
    // escapeHtml is used for names placed in the title and in href attributes because it also
    // escapes both quote characters.
    retString.append( "<head><title>Web\ufffd\ufffd\ufffd\ufffd" + escapeHtml(serviceName) + "\ufffd\ufffd\u03e2\ufffd\u0431\ufffd</title></head>\n" );
    retString.append( "<BODY>\n" );

    retString.append( "<span><br>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\u00b2\ufffd\ufffd\ufffd:</span>" );
    retString.append( "<hr size=1>");

    ObjectName mbName = null;
    Definition def = null;
    try {
    	mbName = new ObjectName("ACT:service=ACTSOAPEngine");
    	// The signature array must list java.lang.String, because MBeanServer.invoke selects the
    	// operation by name and signature together.
    	def = (Definition)server.invoke(mbName, "getWSDLDefinition", new Object[] {serviceName}, new String[] {"java.lang.String"});
    }
    catch ( Exception ex ) {
      throw ex;
    }

    // Only the first port type is used: a WSDL with several shows just the one its map returns
    // first, and a WSDL with none throws NoSuchElementException.
    PortType porttype = (PortType)def.getPortTypes().values().iterator().next();
    // Operations come back in the order the port type keeps them, and each becomes one list item.
    Iterator operations = porttype.getOperations().iterator();
    while(operations.hasNext()) {
      Operation op = (Operation)operations.next();
      String sOperationName = op.getName();
      retString.append( "<li>\n" );
      retString.append( "<font color=\"#225268\"><b><span>\n" );
      retString.append( "<a href=\"webserviceinfo?serviceName=" + escapeHtml(serviceName) + "&operationName=" + escapeHtml(sOperationName) + "\">" + escapeHtml(sOperationName) + "</a>\n" );
      retString.append( "</span> </b> </font>\n" );
      retString.append( "<p></p>\n" );
      retString.append( "</li>\n" );
    }
    retString.append( "</BODY>\n" );
    retString.append( "</html>\n" );

    return retString;
  }

  /**
   * Builds the input form for one operation. It resolves the operation in the first port type,
   * returns the not-found page when the name is unknown, and then decides between rpc and document
   * style to choose the form's fields. The form submits serviceName, operationName and invokeop,
   * so doGet hands it to displayOperationInvokeResult.
   */
  private StringBuffer displayOperaionInfo(HttpServletRequest request) throws Exception {
    StringBuffer retString = new StringBuffer("");
    String serviceName = request.getParameter("serviceName");
    String operationName = request.getParameter("operationName");
    MBeanServer server = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);


    retString.append( "<html>\n" );
    retString.append( "<head><title>\u0536\ufffd\u0332\ufffd\ufffd\ufffd" + escapeHtml(operationName) + "\ufffd\ufffd\u03e2\ufffd\u0431\ufffd</title></head>\n" );
    retString.append( "<BODY>\n" );
    retString.append( "<span><br>\u0536\ufffd\u0332\ufffd\ufffd\ufffd" + escapeHtml(operationName) + "\ufffd\ufffd\ufffd\ufffd\u04aa\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd</span>" );
    retString.append( "<hr size=1>" );

    ObjectName mbName = null;
    Definition def = null;
    try {
    	mbName = new ObjectName("ACT:service=ACTSOAPEngine");
    	def = (Definition)server.invoke(mbName, "getWSDLDefinition", new Object[] {serviceName}, new String[] {"java.lang.String"});
    }
    catch ( Exception ex ) {
      throw ex;
    }

    PortType porttype = (PortType)def.getPortTypes().values().iterator().next();
    // Null input and output names mean that only the operation name is matched.
    Operation op = porttype.getOperation(operationName, null, null);
    if ( op == null ) {
      // The not-found page replaces this page; nothing built so far in retString is kept.
      return displayWebOperationNotFoundHtml(request, operationName);
    }

    // The operation's style overrides the binding's default style
    Binding binding = (Binding)def.getBindings().values().iterator().next();
    // Assumes the binding's first extensibility element is the soap:binding and the binding
    // operation's first is the soap:operation; any other element type makes the cast throw
    // ClassCastException.
    SOAPBinding soapBinding = (SOAPBinding)binding.getExtensibilityElements().get(0);
    BindingOperation bindingOperation = binding.getBindingOperation(operationName, null, null);
    SOAPOperation soapOperation = (SOAPOperation)bindingOperation.getExtensibilityElements().get(0);
    // Example: a soap:operation without a style attribute, under a binding with style="document",
    // gives "document"; an operation marked style="rpc" gives "rpc" whatever the binding says.
    String style = (soapOperation.getStyle() != null ? soapOperation.getStyle() : soapBinding.getStyle());

    // With no action attribute the form submits to this servlet's own URL, and a GET submission
    // replaces the query string with the form fields; that is why serviceName and operationName
    // travel as hidden inputs.
    retString.append( "<form target=\"_blank\" method=\"GET\">\n" );
    retString.append( "<input name=\"serviceName\" type=\"hidden\" value=\"" + escapeHtml(serviceName) + "\">\n" );
    retString.append( "<input name=\"operationName\" type=\"hidden\" value=\"" + escapeHtml(operationName) + "\">\n" );
    retString.append( "<table cellspacing=\"0\" cellpadding=\"4\" frame=\"box\" bordercolor=\"#dcdcdc\" rules=\"none\" style=\"border-collapse: collapse;\">\n" );
    // The comparison is exact and case-sensitive; every other style value takes the document
    // branch.
    if ( style.equals("rpc") ) {
      Input input = op.getInput();
      Message inputmessage = input.getMessage();
      // Passing null returns all parts in the message's declared order, which is the order
      // displayOperationInvokeResult later adds them as call parameters.
      List parts = inputmessage.getOrderedParts(null);
      // An rpc operation with no input parts gets a single notice row instead of the header and
      // field rows.
      if ( parts != null && parts.size() > 0 ) {
        retString.append( "<tr>\n" );
        retString.append( "<td class=\"frmHeader\" background=\"#dcdcdc\" style=\"color: #000000;border-right: 2px solid white; font-family: Verdana; font-size: .7em; font-weight: normal;\">\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</td>\n" );
        retString.append( "<td class=\"frmHeader\" background=\"#dcdcdc\" style=\"color: #000000;border-right: 2px solid white; font-family: Verdana; font-size: .7em; font-weight: normal;\">\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</td>\n" );
        retString.append( "<td class=\"frmHeader\" background=\"#dcdcdc\" style=\"color: #000000; font-family: Verdana; font-size: .7em; font-weight: normal;\">\ufffd\ufffd\ufffd\ufffd\u05b5</td>\n" );
        retString.append( "</tr>\n" );
        for ( int i = 0; i < parts.size(); i++ ) {
          Part part = (Part)parts.get(i);
          String sParaName = part.getName();
          // Only the local part of the type QName is shown, so a part typed xsd:int displays as
          // int.
          String sParaType = part.getTypeName().getLocalPart();
          retString.append( "<tr>\n" );
          retString.append( "<td class=\"frmText\" style=\"color: #000000; font-family: Verdana; font-size: .7em; font-weight: normal;\">" + sParaName + "</td>\n" );
          retString.append( "<td class=\"frmText\" style=\"color: #000000; font-family: Verdana; font-size: .7em; font-weight: normal;\">" + sParaType + "</td>\n" );
          // The field name is the part name prefixed with paraname, so a part called amount
          // becomes paranameamount. displayOperationInvokeResult reads the value back under the
          // same key, so both prefixes must stay identical.
          retString.append( "<td><input class=\"frmInput\" type=\"text\" size=\"50\" name=\"paraname"+ sParaName + "\"></td>\n" );
          retString.append( "</tr>\n" );
        }
      }
      else {
        retString.append( "<tr>\n" );
        retString.append( "<td colspan=\"2\" class=\"frmHeader\" background=\"#dcdcdc\" style=\"color: #000000;border-right: 2px solid white; font-family: Verdana; font-size: .7em; font-weight: normal;\">\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\u0432\ufffd\ufffd\ufffd</td>\n" );
        retString.append( "</tr>\n" );
      }
    }
    else { // document
      // A document-style operation gets one textarea for a whole SOAP request instead of per-part
      // fields.
      retString.append( "<tr>\n" );
      retString.append( "<td class=\"frmHeader\" background=\"#dcdcdc\" style=\"color: #000000;border-right: 2px solid white; font-family: Verdana; font-size: .7em; font-weight: normal;\">\n" );
      retString.append( "SOAP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2<font color=\"red\"><br>\u05e2\ufffd\u28fa\ufffd\ufffd\u05a7\ufffd\ufffdUTF-8\ufffd\ufffd\ufffd\ub863<br>\ufffd\ubf6b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aaUTF-8\ufffd\ufffd\ufffd\ub863<br>\n" );
      retString.append( "\ufffd\ufffd\ufffd\u04b2\ufffd\u04aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdSOAP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\u043c\ufffd\ufffd\ufffdXML\u0524\ufffd\ufffd\ufffd\ufffd\u05b8\ufffd\ufffd(&lt;?xml version=\"1.0\" encoding=\"...\"?&gt;)\ufffd\ufffd</font><br>\n" );
      retString.append( "\ufffd\ufffd\u03f8\u02f5\ufffd\ufffd\ufffd\ufffd\ufffd<a href=\"help.html\">Web SASE\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u043b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04b3\ufffd\ufffd\u02b9\ufffd\ufffd\u02f5\ufffd\ufffd</a>\n" );
      retString.append( "</td>\n" );
      retString.append( "</tr>\n" );
      retString.append( "<tr>\n" );
      // The textarea's name, request, is the parameter that the document branch of
      // displayOperationInvokeResult reads.
      retString.append( "<td><textarea rows=\"10\" name=\"request\" cols=\"80\"></textarea></td>\n" );
      retString.append( "</tr>\n" );
    }

    retString.append( "<tr>\n" );
    retString.append( "<td></td>\n" );
    retString.append( "<td></td>\n" );
    // doGet only tests whether invokeop is present, so its value does not matter.
    retString.append( "<input name=\"invokeop\" type=\"hidden\" value=\"true\">\n" );
    retString.append( "<td align=\"center\"> <input type=\"submit\" value=\"\ufffd\ufffd\ufffd\ufffd\" class=\"button\"></td>\n" );
    retString.append( "</tr>\n" );
    retString.append( "</table>\n" );
    retString.append( "</form>\n" );
    retString.append( "</BODY>\n" );
    retString.append( "</html>\n" );

    return retString;
  }

  /**
   * Invokes one operation and renders the outcome. It re-reads the WSDL and re-resolves the
   * operation, since the parameters come from a submitted form. For rpc style it builds a client
   * Call, converts each form field to the part's Java type and invokes the endpoint. It then shows
   * the parameter table, the result, any error, and the SOAP request and response text. For
   * document style it shows the SOAP request entered in the form.
   */
  private StringBuffer displayOperationInvokeResult(HttpServletRequest req) throws Exception {
    StringBuffer retString = new StringBuffer("");
    String sServiceName = req.getParameter("serviceName");
    String sOperationName = req.getParameter("operationName");
    MBeanServer server = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);

    ObjectName mbName = null;
    Definition def = null;
    try {
    	mbName = new ObjectName("ACT:service=ACTSOAPEngine");
    	def = (Definition)server.invoke(mbName, "getWSDLDefinition", new Object[] {sServiceName}, new String[] {"java.lang.String"});
    }
    catch ( Exception ex ) {
      throw ex;
    }

    PortType porttype = (PortType)def.getPortTypes().values().iterator().next();
    Operation op = porttype.getOperation(sOperationName, null, null);
    if ( op == null ) {
      // An operation name that is missing from the WSDL yields the not-found page instead of an
      // invocation.
      return displayWebOperationNotFoundHtml(req, sOperationName);
    }
    // escapeHtml is applied once here, and the escaped forms are reused in the title and headings.
    String htmlServiceName = escapeHtml(sServiceName);
    String htmlOperationName = escapeHtml(sOperationName);
    retString.append( "<html>\n" );
    retString.append( "     <head>\n" );
    retString.append( "          <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" );
    retString.append( "          <style type=\"text/css\">\n" );
    retString.append( "          <!--\n" );
    retString.append( "          pre { margin-left: 30px; background-color: #e5e5cc; padding: 5px; font-family: \"Courier New\"; font-size: x-small; margin-top: -5px; border: 1px #f0f0e0 solid; }\n" );
    retString.append( "          .unnamed1 {  font-size: 12px; text-decoration: none; line-height: 21px; font-family: \"Arial\", \"Helvetica\", \"sans-serif\"}\n" );
    retString.append( "          .frmheader { color: #000000; background: #dcdcdc; font-family: \"Verdana\"; font-size: .7em; font-weight: normal; border-bottom: 1px solid #dcdcdc; padding-top: 2px; padding-bottom: 2px; }\n" );
    retString.append( "          .frmtext { font-family: \"Verdana\"; font-size: .7em; margin-top: 8px; margin-bottom: 0px; margin-left: 32px; }\n" );
    retString.append( "          -->\n" );
    retString.append( "          </style>\n" );
    retString.append( "          <title>Web Operation: " + htmlServiceName + "." + htmlOperationName + "</title>\n" );
    retString.append( "     </head>\n" );
    retString.append( "     <body bgcolor=\"#FFFFFF\" text=\"#000000\" leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n" );
    retString.append( "          <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" );
    retString.append( "            <tr>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "            <tr>\n" );
    retString.append( "              <td colspan=\"2\" class=\"unnamed1\" valign=\"middle\" align=\"left\" height=\"25\" bgcolor=\"#13628C\"><font color=\"#FFFFFF\" size=\"5\" face=\"Arial, Helvetica, sans-serif\">&nbsp;&nbsp;&nbsp;&nbsp;<font size=\"4\">" + htmlServiceName + "</font></font></td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "          </table>\n" );
    retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
    retString.append( "            <tr>\n" );
    retString.append( "              <td><br>\n" );
    retString.append( "                <h2><span><font size=\"3\">" + htmlOperationName+ "</font></span></h2>\n" );
    retString.append( "                <p></p>\n" );
    retString.append( "              </td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "          </table>\n" );

    // The operation's style overrides the binding's default style
    Binding binding = (Binding)def.getBindings().values().iterator().next();
    SOAPBinding soapBinding = (SOAPBinding)binding.getExtensibilityElements().get(0);
    BindingOperation bindingOperation = binding.getBindingOperation(sOperationName, null, null);
    SOAPOperation soapOperation = (SOAPOperation)bindingOperation.getExtensibilityElements().get(0);
    // Uses the same precedence as the form page: the operation's style first, then the binding's.
    String sStyle = (soapOperation.getStyle() != null ? soapOperation.getStyle() : soapBinding.getStyle());

    // rpc style: build the call from the form parameters and invoke it
    if ( sStyle.equals("rpc") ) {
      // The parameter table is built in its own buffer so it can be emitted after the try block
      // whether or not the invocation succeeds.
      StringBuffer sParaTable = new StringBuffer("");
      String sResult = null;
      String sError = null;
      String requestMessage = null;
      String responseMessage = null;
      // These standard factory-lookup properties name the implementation classes for the JAX-RPC
      // ServiceFactory and for the SAAJ connection and message factories. They are JVM-wide system
      // properties, so they stay set after this request and apply to every lookup in the same JVM.
      System.setProperty("javax.xml.rpc.ServiceFactory","org.beltavex.soap.client.ServiceFactory");
      System.setProperty("javax.xml.soap.SOAPConnectionFactory","org.beltavex.soap.message.transport.ConnectionFactoryImpl");
      System.setProperty("javax.xml.soap.MessageFactory","org.beltavex.soap.message.MessageFactoryImpl");
      try {
        Service service = ServiceFactory.newInstance().createService(new QName(""));
        Call call = (Call)service.createCall(new QName(""));
        // The endpoint address comes from the first service's first port, whose first
        // extensibility element must be the soap:address; another element type fails the cast and
        // lands in the catch below.
        javax.wsdl.Service srv = (javax.wsdl.Service)def.getServices().values().iterator().next();
        javax.wsdl.Port port = (Port)srv.getPorts().values().iterator().next();
        SOAPAddress address = (SOAPAddress)port.getExtensibilityElements().iterator().next();
        String accessPoint = address.getLocationURI();
        call.setTargetEndpointAddress(accessPoint);
        // The operation QName carries no namespace, only the local operation name.
        call.setOperationName(new QName(sOperationName));

        // Values are added in the same order as the addParameter calls below, because invoke
        // matches the argument array to the declared parameters by position.
        Vector paramValues = new Vector();

        // Input parameters
        List requestParts = bindingOperation.getOperation().getInput().getMessage().getOrderedParts(null);
        // With no input parts, a single notice replaces the table and the call is invoked with an
        // empty argument array.
        if ( requestParts != null && requestParts.size() > 0 ) {
          sParaTable.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
          sParaTable.append( "            <tr>\n" );
          sParaTable.append( "              <td>\n" );
          sParaTable.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd<br></font></b></font></span></p>\n" );
          sParaTable.append( "              </td>\n" );
          sParaTable.append( "            </tr>\n" );
          sParaTable.append( "          </table>\n" );
          sParaTable.append( "          <table width=\"85%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
          sParaTable.append( "            <tr>\n" );
          sParaTable.append( "              <td>\n" );
          sParaTable.append( "                <table style=\"BORDER-COLLAPSE: collapse\" bordercolor=\"#dcdcdc\" cellspacing=\"1\" rules=\"none\" frame=\"box\" bgcolor=\"#CCCCCC\">\n" );
          sParaTable.append( "                  <tbody>\n" );
          sParaTable.append( "                    <tr>\n" );
          sParaTable.append( "                      <td class=frmHeader\n" );
          sParaTable.append( "                        style=\"BORDER-RIGHT: white 2px solid; FONT-WEIGHT: normal; FONT-SIZE: 0.7em; COLOR: #000000; FONT-FAMILY: Verdana\" \n" );
          sParaTable.append( "                        bgcolor=\"#CCCCCC\"><span>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</span></td>\n" );
          sParaTable.append( "                      <td class=frmHeader \n" );
          sParaTable.append( "                        style=\"BORDER-RIGHT: white 2px solid; FONT-WEIGHT: normal; FONT-SIZE: 0.7em; COLOR: #000000; FONT-FAMILY: Verdana\" \n" );
          sParaTable.append( "                        bgcolor=\"#CCCCCC\"><span>\ufffd\ufffd\ufffd\ufffd\u05b5</span></td>\n" );
          sParaTable.append( "                    </tr>\n" );
          // Set when any part fails. The loop keeps going, so every row is rendered, failed ones
          // in red with their message, before the call is abandoned.
          boolean paramsError = false;
          for( int i = 0; i < requestParts.size(); i ++ ) {
            Part requestPart = (Part)requestParts.get(i);
            String name = requestPart.getName();
            // A part with no matching form field gives null. getParaValue returns null unchanged
            // for string types and rejects it for int types, and the table then shows the text
            // null.
            String value = req.getParameter("paraname" + name);
            if(value != null) {
              // The container decodes request bytes as ISO-8859-1 by default, one char per byte.
              // Getting those bytes back and decoding them as UTF-8 rebuilds characters the
              // browser sent as multi-byte UTF-8: a two-byte character arrives as two chars and
              // leaves as one.
              value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
            }
            String encodedName = getHtmlEncodedString(name);
            String encodedVelue = getHtmlEncodedString(value);
            String encodedError = null;
            try {
              call.addParameter(name, requestPart.getTypeName(), ParameterMode.IN);
              paramValues.add(getParaValue(value, requestPart.getTypeName()));
            }
            catch ( Exception ex ) {
              encodedName = "<font color=\"red\">" + encodedName + "</font>";
              encodedVelue = "<font color=\"red\">" + encodedVelue + "</font>";
              // A null exception message is encoded to null and shows as the text null.
              encodedError = "<font color=\"red\">" + getHtmlEncodedString(ex.getMessage()) + "</font>";
              paramsError = true;
            }
            sParaTable.append( "                    <tr bgcolor=\"#FFFFFF\">\n" );
            sParaTable.append( "                      <td class=\"frmText\" style=\"FONT-WEIGHT: normal; FONT-SIZE: 0.7em; COLOR: #000000; FONT-FAMILY: Verdana\"><span>" + encodedName + "</span></td>\n" );
            sParaTable.append( "                      <td class=\"frmText\" style=\"FONT-WEIGHT: normal; FONT-SIZE: 0.7em; COLOR: #000000; FONT-FAMILY: Verdana\"><span>" + encodedVelue + "</span></td>\n" );
            if ( encodedError != null ) {
              sParaTable.append( "                      <td class=\"frmText\" style=\"FONT-WEIGHT: normal; FONT-SIZE: 0.7em; COLOR: #000000; FONT-FAMILY: Verdana\">" + encodedError + "</td>\n" );
            }
            sParaTable.append( "                    </tr>\n" );
          }
          sParaTable.append( "                  </tbody>\n" );
          sParaTable.append( "                </table>\n" );
          sParaTable.append( "              </td>\n" );
          sParaTable.append( "            </tr>\n" );
          sParaTable.append( "          </table>\n" );
          // Thrown only after the table is closed, so the outer catch shows the complete table
          // plus this message; call.invoke is never reached in that case.
          if ( paramsError ) {
            throw new IllegalArgumentException(org.beltavex.soap.util.i18n.Message.getMessage("ERR_Servlet_paramProErr"));
          }
        }
        else {
          sParaTable.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
          sParaTable.append( "            <tr>\n" );
          sParaTable.append( "              <td>\n" );
          sParaTable.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd<br></font></b></font></span></p>\n" );
          sParaTable.append( "              </td>\n" );
          sParaTable.append( "            </tr>\n" );
          sParaTable.append( "          </table>\n" );
        }

        // Return value: only the first output part is used
        List responseParts = bindingOperation.getOperation().getOutput().getMessage().getOrderedParts(null);
        if ( responseParts != null && responseParts.size() > 0 ) {
          Part responsePart = (Part)responseParts.get(0);
          call.setReturnType(responsePart.getTypeName());
          // The argument array follows the parameter order set up above.
          Object result = call.invoke(paramValues.toArray());
          // getArrayValue starts at depth 0 and already HTML-encodes leaf values, so its output
          // goes straight into the pre block; a null result shows as italic null.
          sResult = getArrayValue(result, 0).toString();
        }
        else {
          call.invoke(paramValues.toArray());
        }

        java.io.ByteArrayOutputStream tmpStream = new java.io.ByteArrayOutputStream();
        // The message context is read after invoke, so it holds the messages just exchanged;
        // writeTo serialises each one into the byte buffer.
        call.getMessageContext().getRequestMessage().writeTo(tmpStream);
        // toString() decodes the buffer with the platform default charset.
        requestMessage = tmpStream.toString();
        requestMessage = getHtmlEncodedString(requestMessage);

        // Reusing the stream needs this reset; otherwise the response text would follow the
        // request text.
        tmpStream.reset();
        call.getMessageContext().getResponseMessage().writeTo(tmpStream);
        responseMessage = tmpStream.toString();
        responseMessage = getHtmlEncodedString(responseMessage);

      }
      catch ( Exception ex ) {
        // Any failure from call setup, parameter conversion, invocation or message capture ends
        // here. The result is dropped and the error text shown, and messages not yet captured stay
        // null, so their sections are omitted.
        sResult = null;
        sError = "<font color=\"red\">" + getHtmlEncodedString(ex.getMessage()) + "</font>";
      }
      // The parameter table is emitted even after a failure, so the user sees which values were
      // sent or rejected.
      retString.append( sParaTable );
      retString.append( "          <p></p>\n" );
      if ( sResult != null ) {
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">\ufffd\ufffd\ufffd\u063d\ufffd\ufffd<br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + sResult + "</pre></p>\n" );
      }
      if ( sError != null ) {
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\"><font color=\"red\">\ufffd\ufffd\ufffd\ufffd</font><br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + sError + "</pre></p>\n" );
      }
      if ( requestMessage != null ) {
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">SOAP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2<br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + requestMessage + "</pre></p>\n" );
      }
      if ( responseMessage != null ) {
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">SOAP\ufffd\ufffd\u04e6\ufffd\ufffd\u03e2<br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + responseMessage + "</pre></p>\n" );
      }
    }
    // document style: echo the SOAP request entered in the form
    else {
      // Reads the textarea from the document-style form.
      String sRequestSOAP = req.getParameter("request");
      if ( sRequestSOAP == null ) {
        // The fragment lacks html and body wrappers; it is appended to the page already started
        // above.
        retString.append(getWebserviceErrorPage(sOperationName, "SOAP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\u03aa\ufffd\ufffd."));
      }
      else {
        MessageContext reqIvkCtx = new MessageContext();
        // The XML declaration is added so the displayed request starts with a UTF-8 declaration.
        sRequestSOAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + sRequestSOAP;
        reqIvkCtx.setProperty("senderIP", req.getRemoteAddr());
        reqIvkCtx.setTransportProtocol(req.getProtocol());
        reqIvkCtx.setProperty("serviceName", sServiceName);
        String sResponseSOAP = "";
        // Re-decodes the whole text from ISO-8859-1 bytes to UTF-8, as for rpc parameters; the
        // prepended declaration is ASCII and passes through unchanged. getHtmlEncodedString then
        // turns markup into visible text, keeping spaces and line breaks.
        sRequestSOAP = getHtmlEncodedString(getUTF8String(sRequestSOAP));
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">SOAP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2<br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + sRequestSOAP + "</pre></p>\n" );
        sResponseSOAP = getHtmlEncodedString(sResponseSOAP);
        retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
        retString.append( "            <tr>\n" );
        retString.append( "              <td>\n" );
        retString.append( "                <p><span><font face=\"Times New Roman, Times, serif\"><b><font size=\"2\" face=\"Georgia, Times New Roman, Times, serif\">SOAP\ufffd\ufffd\u04e6\ufffd\ufffd\u03e2<br></font></b></font></span></p>\n" );
        retString.append( "              </td>\n" );
        retString.append( "            </tr>\n" );
        retString.append( "          </table>\n" );
        retString.append( "          <p><pre>" + sResponseSOAP + "</pre></p>\n" );
      }
    }

    // This footer matches the one on the not-found page.
    retString.append( "          <p></p>\n" );
    retString.append( "          <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n");
    retString.append( "            <tr>\n");
    retString.append( "              <td>\n");
    retString.append( "                <hr size=\"1\" width=\"100%\" align=\"center\">\n");
    retString.append( "                <div align=\"center\"><span class=\"unnamed1\">\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd (C) \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u057a\ufffd\ufffd\ufffd\ufffd\u0467\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\u02b5\ufffd\ufffd\ufffd\ufffd 1999-2004 </span></div>\n");
    retString.append( "              </td>\n");
    retString.append( "            </tr>\n");
    retString.append( "          </table>\n");
    retString.append( "     </body>\n");
    retString.append( "</html>\n");

    return retString;
  }

  /**
   * A full stand-alone page saying the service has no operation of the given name; both callers
   * return it in place of their own output. Names are encoded with getHtmlEncodedString, so spaces
   * in them appear as non-breaking spaces. Image paths are relative to the servlet's URL.
   */
  private StringBuffer displayWebOperationNotFoundHtml(HttpServletRequest req, String sOperationName) {
    StringBuffer retString = new StringBuffer("");
    String sServiceName = getHtmlEncodedString(req.getParameter("serviceName"));
    sOperationName = getHtmlEncodedString(sOperationName);

    retString.append( "<html>\n" );
    retString.append( "     <head>\n" );
    retString.append( "          <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" );
    retString.append( "          <style type=\"text/css\">\n" );
    retString.append( "          <!--\n" );
    retString.append( "          pre { margin-left: 30px; background-color: #e5e5cc; padding: 5px; font-family: \"Courier New\"; font-size: x-small; margin-top: -5px; border: 1px #f0f0e0 solid; }\n" );
    retString.append( "          .unnamed1 {  font-size: 12px; text-decoration: none; line-height: 21px; font-family: \"Arial\", \"Helvetica\", \"sans-serif\"}\n" );
    retString.append( "          .frmheader { color: #000000; background: #dcdcdc; font-family: \"Verdana\"; font-size: .7em; font-weight: normal; border-bottom: 1px solid #dcdcdc; padding-top: 2px; padding-bottom: 2px; }\n" );
    retString.append( "          .frmtext { font-family: \"Verdana\"; font-size: .7em; margin-top: 8px; margin-bottom: 0px; margin-left: 32px; }\n" );
    retString.append( "          -->\n" );
    retString.append( "          </style>\n" );
    retString.append( "          <title>Web Operation: " + sServiceName + "." + sOperationName + "</title>\n" );
    retString.append( "     </head>\n" );
    retString.append( "     <body bgcolor=\"#FFFFFF\" text=\"#000000\" leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n" );
    retString.append( "          <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" );
    retString.append( "            <tr>\n" );
    retString.append( "              <td background=\"image/photo2.jpg\" height=\"91\" align=\"left\" valign=\"top\"><img src=\"image/photo1.jpg\" width=\"501\" height=\"91\"></td>\n" );
    retString.append( "              <td background=\"image/photo2.jpg\" height=\"91\" align=\"right\" valign=\"top\"><img src=\"image/photo3.gif\" width=\"215\" height=\"91\"></td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "            <tr>\n" );
    retString.append( "              <td colspan=\"2\" class=\"unnamed1\" valign=\"middle\" align=\"left\" height=\"25\" bgcolor=\"#13628C\"><font color=\"#FFFFFF\" size=\"5\" face=\"Arial, Helvetica, sans-serif\">&nbsp;&nbsp;&nbsp;&nbsp;<font size=\"4\">" + sServiceName + "</font></font></td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "          </table>\n" );
    retString.append( "          <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
    retString.append( "            <tr>\n" );
    retString.append( "              <td><br>\n" );
    retString.append( "                <h2><span><font size=\"3\">\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd</font></span></h2>\n" );
    retString.append( "                Web Service '" + sServiceName + "' \ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\u03aa '" + sOperationName + "' \ufffd\u0132\ufffd\ufffd\ufffd\n");
    retString.append( "                <p></p>\n" );
    retString.append( "              </td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "          </table>\n" );
    retString.append( "          <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n" );
    retString.append( "            <tr> \n" );
    retString.append( "              <td> \n" );
    retString.append( "                <hr size=\"1\" width=\"100%\" align=\"center\">\n" );
    retString.append( "                <div align=\"center\"><span class=\"unnamed1\">\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd (C) \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u057a\ufffd\ufffd\ufffd\ufffd\u0467\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\u02b5\ufffd\ufffd\ufffd\ufffd 1999-2004 </span></div>\n" );
    retString.append( "              </td>\n" );
    retString.append( "            </tr>\n" );
    retString.append( "          </table>\n" );
    retString.append( "     </body>\n" );
    retString.append( "</html>\n" );

    return retString;
  }

  /**
   * Turns text into HTML that displays as written. Angle brackets and ampersands are escaped, each
   * space becomes &nbsp;, each newline becomes <br>, and carriage returns are dropped, so CRLF
   * gives one break. Quotes are not escaped, so the output belongs in element content rather than
   * attribute values. Example: "a <b>\r\n" becomes "a&nbsp;&lt;b&gt;<br>". Null input returns
   * null.
   */
  private String getHtmlEncodedString(String str) {
    if ( str == null ) {
      return null;
    }
    java.io.StringReader sr = new java.io.StringReader(str);
    java.io.StringWriter sw = new java.io.StringWriter();

    try {
      int c;
			// read() returns one UTF-16 unit at a time and -1 at the end; surrogate pairs pass
			// through unchanged in the default branch.
			for ( c = sr.read(); c != -1; c = sr.read() ) {
				switch(( char )c) {
				case '<' :
          sw.write("&lt;");
          break;

        case '>' :
          sw.write("&gt;");
          break;

        case ' ' :
          sw.write("&nbsp;");
          break;

        case '\r' :
          break;

        case '\n' :
          sw.write("<br>");
          break;

        case '&' :
          sw.write("&amp;");
          break;

        default :
          sw.write(c);
          break;
				}
			}
    }
    catch ( Exception ex ) {
    }
    return sw.toString();
  }

  /**
   * Converts a form string to the Java wrapper for an XML Schema or SOAP-encoding simple type;
   * string types return the value as is, null included. Number parse failures become
   * IllegalArgumentException("IllegalNumberFormat"). Any unlisted type, such as a date or complex
   * type, is rejected with the type's QName in the message. Example: xsd:int with "42" gives
   * Integer 42, and with "4x" it throws.
   */
  private Object getParaValue(String value, QName type) throws IllegalArgumentException {
    try {
      if ( type.equals(XMLType.XSD_STRING) || type.equals(XMLType.SOAP_STRING) ) {
        return value;
      }
      else if ( type.equals(XMLType.XSD_INTEGER) ) {
        // xsd:integer is read into an Integer, so values outside the int range, such as
        // 3000000000, fail as IllegalNumberFormat.
        return new Integer(value);
      }
      else if ( type.equals(XMLType.XSD_INT) || type.equals(XMLType.SOAP_INT) ) {
        return new Integer(value);
      }
      else if ( type.equals(XMLType.XSD_LONG) || type.equals(XMLType.SOAP_LONG) ) {
        return new Long(value);
      }
      else if ( type.equals(XMLType.XSD_SHORT) || type.equals(XMLType.SOAP_SHORT) ) {
        return new Short(value);
      }
      else if ( type.equals(XMLType.XSD_BYTE) || type.equals(XMLType.SOAP_BYTE) ) {
        return new Byte(value);
      }
      else if ( type.equals(XMLType.XSD_FLOAT) || type.equals(XMLType.SOAP_FLOAT) ) {
        return new Float(value);
      }
      else if ( type.equals(XMLType.XSD_DOUBLE) || type.equals(XMLType.SOAP_DOUBLE) ) {
        return new Double(value);
      }
      else if ( type.equals(XMLType.XSD_BOOLEAN) || type.equals(XMLType.SOAP_BOOLEAN) ) {
        // new Boolean(String) is true only for "true" in any letter case; every other text,
        // including null, gives false without an error.
        return new Boolean(value);
      }
      else {
        throw new IllegalArgumentException("Unsupport type : " + type.toString());
      }
    }
    catch ( NumberFormatException ex ) {
      throw new IllegalArgumentException("IllegalNumberFormat");
    }
  }

  /**
   * Formats a call result for a pre block. A java.util.ArrayList is converted to an array and
   * formatted at the same depth. An array gets a gray header naming its component type, then one
   * line per element, indented by depth tabs and labelled with its index. Primitive elements are
   * printed with String.valueOf; object elements recurse with depth + 1, so nested arrays show
   * their own header right after "= ". Other objects are shown HTML-encoded via toString. Example:
   * new Object[]{"a", null} gives the header, then "[0] = a" and "[1] = <i>null</i>" on separate
   * lines.
   */
  private StringBuffer getArrayValue(Object object, int depth) {
    StringBuffer result = new StringBuffer("");
    if ( object == null ) {
      result = new StringBuffer( "<i>null</i>" );
    }
    else if ( object instanceof java.util.ArrayList ) {
      ArrayList rs = (ArrayList)object;
      result = getArrayValue(rs.toArray(), depth);
    }
    else if ( object.getClass().isArray() ) {
      // The component type's name, such as java.lang.String or int, goes into the header.
      Class type = object.getClass().getComponentType();
      result = new StringBuffer( "<font color=\"gray\">" + "[Array of " + type.getName() + "]</font>\n" );
      // Primitive arrays cannot be cast to Object[], so each primitive component type needs its
      // own branch and cast.
      if ( type.isPrimitive() ) {
        if(type.equals(int.class)) {
          int[] rs = (int[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(short.class)) {
          short[] rs = (short[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(byte.class)) {
          byte[] rs = (byte[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(long.class)) {
          long[] rs = (long[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(double.class)) {
          double[] rs = (double[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(float.class)) {
          float[] rs = (float[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(boolean.class)) {
          boolean[] rs = (boolean[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
        else if(type.equals(char.class)) {
          char[] rs = (char[])object;
          for ( int i = 0; i < rs.length; i ++ ) {
            if ( i > 0) {
              result.append("\n");
            }
            result.append(repeatString("\t", depth));
            result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
            result.append(String.valueOf(rs[i]));
          }
        }
      }
      else {
        // Reached for any array of references, including arrays of arrays, whose elements recurse.
        Object[] rs = (Object[])object;
        for ( int i = 0; i < rs.length; i ++ ) {
          if ( i > 0 ) {
            result.append("\n");
          }
          result.append(repeatString("\t", depth));
          result.append("<font color=\"gray\">" + "[" + String.valueOf(i) + "] = </font>");
          result.append(getArrayValue(rs[i], depth + 1));
        }
      }
    }
    else {
      // Non-array objects are HTML-encoded here so that markup in a returned string displays as
      // text.
      result.append(getHtmlEncodedString(object.toString()));
    }
    return result;
  }

  /**
   * Builds only a heading and a message line, not a full page. The operation name is escaped, but
   * sMsg is inserted as given; the only caller passes a literal.
   */
  private StringBuffer getWebserviceErrorPage(String sOperationName, String sMsg) {
    StringBuffer sBuffer = new StringBuffer("");
    sBuffer.append("<h2>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!</h2>\n");
    sBuffer.append("\ufffd\ufffd\ufffd\ufffd '" + escapeHtml(sOperationName) + "'\ufffd\ufffd " + sMsg + ".\n");
    sBuffer.append("<p>&nbsp;</p><br/>\n");
    return sBuffer;
  }

  /**
   * Escapes the five characters that are special in HTML text and in quoted attribute values,
   * leaving everything else, whitespace included, untouched. Example: Tom's "x" <y> becomes
   * Tom&#39;s &quot;x&quot; &lt;y&gt;. Null returns null, and concatenating that null shows the
   * text null.
   */
  private String escapeHtml(String str) {
    if ( str == null ) {
      return null;
    }
    // Capacity starts at the input length, since escapes can only make the output longer.
    StringBuffer sb = new StringBuffer(str.length());
    for ( int i = 0; i < str.length(); i ++ ) {
      char c = str.charAt(i);
      switch ( c ) {
        case '<' : sb.append("&lt;"); break;
        case '>' : sb.append("&gt;"); break;
        case '&' : sb.append("&amp;"); break;
        case '"' : sb.append("&quot;"); break;
        case '\'' : sb.append("&#39;"); break;
        default : sb.append(c); break;
      }
    }
    return sb.toString();
  }

  /**
   * Re-decodes a string whose chars each carry one byte of UTF-8 text, as the container produces
   * when it reads UTF-8 input as ISO-8859-1. A char above U+00FF is not a single ISO-8859-1 byte,
   * so getBytes replaces it with '?' before decoding. Returns null for null input or if decoding
   * throws.
   */
  private String getUTF8String(String s) {
    if(s == null) {
      return null;
    }
    try {
      return new String(s.getBytes("ISO-8859-1"), "UTF-8");
    }
    catch(Exception ex) {
      return null;
    }
  }

  /**
   * Concatenates origin repeat times, so ("\t", 2) gives two tabs. A zero or negative count gives
   * an empty string, and a null origin gives null. getArrayValue uses it for indentation.
   */
  private String repeatString(String origin, int repeat) {
    if ( origin == null ) {
      return null;
    }
    if ( repeat < 0 ) {
      return "";
    }
    String result = "";
    for ( int i = 0; i < repeat; i ++ ) {
      result += origin;
    }
    return result;
  }
}
