/*
 * Servlet entry point for the SOAP server. The first init sets the config-file and root-path
 * system properties, starts an EmbededWSServer and keeps the SOAPEngine in static fields. A GET
 * with the query "wsdl" writes the WSDL Definition for the request's path info; any other GET
 * writes a fixed HTML page. A POST wraps the request and response in an HTTPTransportContext and
 * passes it to SOAPEngine.invoke. Exceptions in GET and POST are logged and turned into a 500
 * error carrying the exception message.
 */
package org.beltavex.soap.server.transport.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

import org.beltavex.soap.server.EmbededWSServer;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class ACTSoapServlet extends HttpServlet{
    private final static Log log = LogFactory.getLog(ACTSoapServlet.class.getName());
    /**
     * Static, so it is shared by every instance of this servlet; the null check in init means only
     * the first init does the setup.
     */
    private static EmbededWSServer embededWSServer = null;
	private static SOAPEngine soapEngine = null;
    public ACTSoapServlet(){
        super();
    }
    public void init() throws ServletException{
        try{
            if (null == embededWSServer){
                // The property is set only when absent, so a value supplied at JVM start wins. If
                // getRealPath returns null, setProperty throws NullPointerException, which the
                // catch reports as a ServletException.
                if (System.getProperty("org.beltavex.soap.server.engine.configfile") == null){
                    System.setProperty("org.beltavex.soap.server.engine.configfile", getServletContext().getRealPath("conf/SoapEngine.config"));
                }
                String strRootPath = System.getProperty("org.beltavex.soap.server.engine.configfile");
                String strConfigfile = "conf/SoapEngine.config".substring(5);
                // The substring(5) drops "conf/", leaving "SoapEngine.config". Subtracting 6 more
                // removes "/conf/". For example, "/app/web/conf/SoapEngine.config" finds the name
                // at 14, so substring(0, 8) gives "/app/web". A path lacking that name gives
                // indexOf -1, and substring throws, ending up as a ServletException.
                strRootPath = strRootPath.substring(0, strRootPath.indexOf(strConfigfile)-6);
                System.setProperty("org.beltavex.soap.server.engine.rootpath", strRootPath);

                embededWSServer = new EmbededWSServer();
                embededWSServer.init();

                // Fetched only after the embedded server's init has completed.
                soapEngine = SOAPEngine.getInstance();
            }
        }
        catch(Exception e){
            log.error(e);
            throw new ServletException(e);
        }
    }
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException{
        OutputStream outStream = null;
        try {
            byte[] response = null;
            String queryString = req.getQueryString();
            // The match ignores case and needs the whole query, so "?WSDL" matches but "?wsdl&x=1"
            // falls through to the HTML page.
            if (null != queryString && queryString.equalsIgnoreCase("wsdl")){
                res.setContentType("text/xml;charset=UTF-8");
                outStream = res.getOutputStream();

                // The path info, such as "/Echo", selects which service's WSDL is written.
                Definition definition = soapEngine.getWSDLDefination(req.getPathInfo());

                WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
                wsdlWriter.writeWSDL(definition, outStream);
            }
            else{
                String sHtml="";
                sHtml += "<html>\n";
                sHtml += "   <body>\n";
                sHtml += "   </body>\n";
                sHtml += "you are welcome! to do...\n";
                sHtml += "</html>\n";
                response = sHtml.getBytes("UTF-8");

                res.setContentType("text/html;charset=UTF-8");

                outStream = res.getOutputStream();
                outStream.write(response);
            }
        }
        catch (Exception ex) {
            // Cleared so the finally block does not close the stream once sendError has been
            // called.
            outStream = null;
            log.error(ex);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
        finally {
            if (null != outStream)
                outStream.close();
        }
    }
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException{
        try {
            HTTPTransportContext reqCtx = new HTTPTransportContext();
            reqCtx.setHttpServletRequest(req);
            reqCtx.setHttpServletResponse(res);
            // The context's request URL holds only the path info after the servlet mapping, not
            // the full URL.
            reqCtx.setRequestURL(req.getPathInfo());

            HTTPTransportContext resCtx = (HTTPTransportContext) soapEngine.invoke(reqCtx);
		}
		catch (Exception ex) {
            log.error(ex);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }
}
