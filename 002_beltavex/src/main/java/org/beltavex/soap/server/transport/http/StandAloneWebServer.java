package org.beltavex.soap.server.transport.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * Stand alone web server.
 *
 */
public class StandAloneWebServer implements Runnable {
	private static Log log = LogFactory.getLog(StandAloneWebServer.class.getName());
	private int port = 8084;
	private InetAddress bindAddress;
	private int backlog = 50;
	private ServerSocket server = null;

    /**
     * Each run() call handles one connection. listen() hands this same instance to the pool so
     * another thread waits for the next connection.
     */
    private ThreadPool threadPool = new ThreadPool();

	/**
	 * Constructs the standalone web server, binds
	 * the server to 'localhost' on default port (8084), and
	 * starts it.
	 */
	public StandAloneWebServer() throws Exception
	{
		// Must be resolved before start(), which opens the socket at once, here with port 8084 and
		// backlog 50.
		setBindAddress("localhost");
		start();
		log.info("Started webserver with address: " + getBindAddress() + " port: " + getPort());
	}

	/**
	 * Constructs the standalone web server, binds
	 * the server to the specified host on
	 * the specified port and starts it.
	 *
	 * @param address the host name/ip address to which
	 * the http server should be bound.
	 * @param port the port number to which the http
	 * server should listen.
	 */
	public StandAloneWebServer(String address, int port) throws Exception
	{
		// An unknown host is only logged and leaves bindAddress null, so the socket then listens
		// on all local addresses.
		setBindAddress(address);
		// Must come before start(), which binds using the current port.
		setPort(port);

		start();
		log.info("Started webserver with address: " + getBindAddress() + " port: " + getPort());
	}

	/**
	 * Sets the port number to which the server should listen.
	 * @param p the port number.
	 */
	public void setPort(int p) { this.port = p; }

	/**
	 * Returns the port to which this server is listening.
	 */
	public int getPort() { return this.port; }

	/**
	 * Returns the host name/ip address to which this server is listening for
	 * incoming connections.
	 */
	public String getBindAddress() {
		String address = null;

		if (this.bindAddress != null)
			address = this.bindAddress.getHostAddress();

		return address;
	}

	/**
	 * Binds the server to a specific host address.
	 * @param host the host name/ip address to which the server should listen for
	 * incoming connections. A value of 'null' leaves the current bind address
	 * unchanged.
	 */
	public void setBindAddress(String host) {
		try {
			if (host != null)
				this.bindAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			String msg = "Invalid host address specified: " + host;
			log.error(msg, e);
		}
	}

	/**
	 * Returns the maximum queue length for incoming connection indications (a
	 * request to connect) is set to this number.
	 * @return the max queue length of the incoming request.
	 */
	public int getBacklog() { return this.backlog; }

	/**
	 * Sets the maximum queue length for incoming connection indications (a
	 * request to connect) is set to this number.
	 * @param backlog the backlog of incoming request.
	 * If the value is <=0, then a default value (50) will be used.
	 */
	public void setBacklog(int backlog) {
		// Takes effect only on a later start(). Both constructors have already bound the socket
		// with 50.
		if (backlog <= 0)
			backlog = 50;
		this.backlog = backlog;
	}

	/**
	 * Starts the server. This method is called implicitly
	 * when the server is constructed.
	 * @throws IOException if an I/O error occurs while opening the socket or
	 * listening to the specified port.
	 */
	public void start() throws IOException {
		try {
			this.server = new ServerSocket(this.port, this.backlog, this.bindAddress);
			log.debug("Started server: " + this.server);
			// Puts the first accept on a pool thread, so the constructor returns while the server
			// keeps listening.
			this.listen();
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Stops the server. As soon as this method returns,
	 * the server no longer listens to incoming connections.
	 */
	public void stop() {
		try {
			// Clearing the field before close lets run() tell a stopped server from a real accept
			// failure.
			ServerSocket srv = this.server;
			this.server = null;
			srv.close();
		} catch (Exception e) {}
	}

	/**
	 * This method 'block waits' to accept new connections, then
	 * processes the connexion until a 200 OK or error response is
	 * returned.
	 */
	public void run() {
		// in case there was a problem with the ServerSocket
		if (this.server == null)
			return;

		Socket socket = null;
		try {
			// This blocks the thread until a new connection is indicated.
			socket = this.server.accept();
		} catch (IOException e) {
			// The field is null only after stop(), so only unexpected accept failures are logged.
			if (this.server != null)
				log.error("Failed to accept connection", e);
			return;
		}

		// Once we have a connection, start listening again while
		// current thread processes incoming request.
		this.listen();

		try
		{
			// Once the socket connection has been established,
			// a stream is obtained in order to send a
			// response to the client (browser).
			OutputStream out = socket.getOutputStream();
			try
			{
			    InputStream in  = socket.getInputStream();
			    String line = readLine(in);
				log.trace("raw request=" + line);
				// For "POST /svc HTTP/1.0\r", start=4 and end=9, giving type "POST" and path
				// "/svc". A line without two spaces throws here and is answered by the catch
				// below.
				int start = line.indexOf(' '), end = line.indexOf(' ', start + 1);
				String REQUEST_TYPE    = line.substring(0, start);
				log.trace("REQUEST_TYPE = " + REQUEST_TYPE);

                String filePath = line.substring(start + 1, end);
                if (REQUEST_TYPE.equals("GET")) {
                    // a "?wsdl" query asks for the WSDL of the service at filePath
			        int qmIndex = filePath.indexOf('?');
			        // Only a GET whose query is "wsdl" in any case is answered. Other GETs write
			        // nothing before the socket is closed.
			        String queryString = filePath.substring(qmIndex + 1);
			        if (queryString.equalsIgnoreCase("wsdl")) {
			            filePath = filePath.substring(0, qmIndex);
			            log.trace("filePath = " + filePath);
			            // All handler threads share this instance, so WSDL lookups and writes are
			            // serialized across connections.
			            synchronized(this) {
			                SOAPEngine soapEngine = SOAPEngine.getInstance();
			                Definition definition = soapEngine.getWSDLDefination(filePath);
			                WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            wsdlWriter.writeWSDL(definition, bos);
                            byte[] bytes = bos.toByteArray();

            			    out.write("HTTP/1.0 200 OK\r\n".getBytes());
            			    out.write(("Content-Length: " + bytes.length + "\r\n").getBytes());
            			    out.write(("Content-Type: text/xml;charset=UTF-8").getBytes());
            			    out.write(("\r\n\r\n").getBytes());

            			    // fixed buffer size here:
            			    int BUF_SIZE = 32;
            			    // Writes in chunks of at most 32 bytes. For example, 70 bytes go out
            			    // as 32, 32 and 6.
            			    for (int i = 0; i < bytes.length;) {
                                int len = bytes.length - i;
                                len = len > BUF_SIZE ? BUF_SIZE : len;
                                out.write(bytes, i, len);
                                i += len;
            			    }
            			    out.flush();

                        }

			        }


                }else if (REQUEST_TYPE.equals("POST")) {
				    // Keeps any trailing CR from readLine, e.g. "HTTP/1.0\r".
				    String HTTP_VERSION    = line.substring(end + 1);
                    log.trace("HTTP_VERSION = " + HTTP_VERSION);

                    HttpServletRequestImpl req = new HttpServletRequestImpl();
                    // set MIME headers to request
                    MimeHeaders reqHeaders = getMimeHeaders(in);
                    req.setMimeHeaders(reqHeaders);
                    String[] cl = reqHeaders.getHeader("Content-Length");
                    int contentLength = 0;
                    if (cl != null && cl.length > 0){
                        // A non-numeric value throws NumberFormatException, which ends in the
                        // error response below.
                        contentLength = Integer.parseInt(cl[0]);
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int c = in.read();
                    // The loop stops one byte short and keeps the last byte already read. With
                    // Content-Length 10 it stores 9 bytes in the loop and the 10th after it, so
                    // the body is read without waiting for end of stream.
                    while (c != -1 && bos.size() < contentLength -1){
                        bos.write(c);
                        c = in.read();
                    }
                    if (c != -1)
                        bos.write(c);
                    // set input stream
                    req.setInputStream(new ByteArrayInputStream(bos.toByteArray()));

                    HttpServletResponseImpl res = new HttpServletResponseImpl();

                    // set request context
                    HTTPTransportContext reqCtx = new HTTPTransportContext();
                    reqCtx.setHttpServletRequest(req);
                    reqCtx.setHttpServletResponse(res);
                    reqCtx.setRequestURL(filePath);

                    SOAPEngine soapEngine = SOAPEngine.getInstance();
                    soapEngine.invoke(reqCtx);

					byte[] resContent = res.getMessageContent();
					MimeHeaders resHeaders = res.getMimeHeaders();
				    int resStatus   = res.getStatus();
				    String      httpCode = null;

				    // set the status code
				    if(resStatus == 500)
					   httpCode = "500 Internal Server Error";
				    else if(resStatus == 400)
					   httpCode = "400 Bad Request";
				    else
					   httpCode =  "200 OK";

		            log.trace("HTTP Response = " + httpCode);

                    // Finally, the responses sent to the client
				    try
				    {
					   // send response header and message
					   out.write(("HTTP/1.0 " + httpCode + "\r\n").getBytes());
					   out.write(("Content-Length: " + resContent.length + "\r\n").getBytes());

    				    // Headers go out in the order the engine added them, duplicates included.
    				    Iterator i = resHeaders.getAllHeaders();
	    					while(i.hasNext())
	    				    {
	    						MimeHeader header = (MimeHeader)i.next();
    						    out.write(header.getName().getBytes());
	    					    out.write(':');
    						    out.write(' ');
	    						out.write(header.getValue().getBytes());
    						    out.write("\r\n".getBytes());
	    					}
				        out.write("\r\n".getBytes());
					    out.write(resContent);
					   out.flush();
				    }
				    catch(java.io.IOException ie) {}
                }

            }
			catch(Throwable e)
			{
				// Any failure while handling the request, including parse errors, yields a 404
				// status line that carries the exception message.
				try
				{
					String excMsg = e.getMessage();

					log.trace("HTTP code=404 " + e.getMessage());
				   // send error response header and message
				    out.write(("HTTP/1.0 404 " + excMsg + "\r\n").getBytes());
				    out.write("Content-Type: text/html\r\n\r\n".getBytes());
					out.flush();
				}
				catch(java.io.IOException ie) {}
			}
		} catch (IOException ex) {
            log.debug("error writing response: " + ex.getMessage());
            ex.printStackTrace();
		} finally {
			try {
				// Runs on every path, so each connection serves exactly one request.
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	protected void listen() {
		this.threadPool.run(this);
	}

	/**
	 * Read the MIME headers from the underlying socket.
	 * @param in the input stream from which the mime headers
	 * should be read.
	 */
	protected MimeHeaders getMimeHeaders(InputStream in) throws IOException {
		MimeHeaders mimeHeaders = new MimeHeaders();
		String line = readLine(in);
		// Headers end at a blank line. Because readLine keeps the CR, trim makes "\r" count as
		// blank. End of stream also ends the loop, since readLine then returns "".
		while (line != null && line.trim().length() > 0) {
			log.trace("header line : " + line);
	
			int start = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped.
			if (start > 0) {
			    String headerName  = line.substring(0, start).trim();
	            String headerValue = line.substring(start + 1).trim();
	            // a value ending in ';' continues on the next line
	            while (headerValue.endsWith(";")) {
                    String next = readLine(in);
                    // Joining stops at an empty line, which readLine also returns at end of
                    // stream.
                    if (next.length() == 0)
                        break;
                    headerValue += next.trim();
                }
			
			    log.trace("headerName = [" + headerName + "]   headerValue = [" + headerValue + "]");
			    mimeHeaders.addHeader(headerName, headerValue);
			}
		    line = readLine(in);
		}
		return mimeHeaders;
	}

	/** Read the input stream and extract a raw line.
	 * @return final String representing the raw text
	 * line read. This string terminates before the line
	 * terminator (LF), but does include any carriage returns (CR)
	 * that are found at the end of the line.
	 */
	public static String readLine(InputStream rawIn) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Each byte becomes one char with no charset decoding, which matches ISO-8859-1.
		int c = rawIn.read();
		while (c != -1 && c != '\n') {
			sb.append((char)c);
			c = rawIn.read();
		}
		// At end of stream this returns "" rather than null.
		return sb.toString();
	}

	/**
	 * Entry point for executing standalone web server.
	 */
	public static void main(String[] args) throws Exception {
		// constructs and starts the web server.
		new StandAloneWebServer();
	}

}
