package org.beltavex.soap.util.wsar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.UIManager;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.Provider;
import org.beltavex.soap.wsdd.Transport;
import org.beltavex.soap.wsdd.Transports;
import org.beltavex.soap.wsdd.TypeMapping;
import org.beltavex.soap.wsdd.TypeMappings;
import org.beltavex.soap.wsdl.java2wsdl.Emitter;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.beltavex.soap.wsdl.wsdl2java.TypeMappingRegistry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//Generate wsar from given java class
public class Java2WSAR 
{
	
	private String javaClassName = null;
	private String wsarPath = null;
	private String serviceName = null;
	private String targetNamespace;
	private String locationURI;
	
	private Definition wsdlDefinition = null;
	private Deployment wsddDeployment = null;
	private Types types = null;

	/**
	 * Exactly two arguments (class name, wsar file path) run the command-line generator; any other
	 * count, including none, opens the GUI instead.
	 */
	public static void main(String args[])
	{
		if (args == null || args.length !=2)
		{
			//1. Start GUI
			try 
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				Java2WSARFrame frame = new Java2WSARFrame();
				//Validate frames that have preset sizes
				frame.validate();
				// The size is set before centring, because the centring math reads it back through
				// getSize.
				frame.setSize(400, 400);
				//Center the window
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension frameSize = frame.getSize();
				if (frameSize.height > screenSize.height)
				{
					frameSize.height = screenSize.height;
				}
				if (frameSize.width > screenSize.width)
				{
					frameSize.width = screenSize.width;
				}
				// Each dimension was clamped to the screen first, so the offsets never go
				// negative; a 400x400 frame on 1280x1024 lands at (440, 312).
				frame.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
				frame.setVisible(true);
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}			
		}
		else
		{
			//2. Create and run Java2WSAR
			Java2WSAR java2WSAR = new Java2WSAR();
			try
			{
				java2WSAR.run(args);
			}
			catch(Exception ex)
			{
				// Any failure in the pipeline prints only its message and the usage text; the
				// stack trace is dropped.
				System.err.println(ex.getMessage());
				usage();
			}
		}
	}
	
	//Create wsdd, wsdl, copy classes, ... and zip
	public void run(String args[]) throws Exception
	{
		parseArgs(args);
		generateWSDL();
		generateWSDD();
		generateWSAR();	
	}
	
	//////////////////////////////////////////////
	// Initializing
	//////////////////////////////////////////////	

	private void parseArgs(String args[]) throws Exception
	{
		if (args == null || args.length !=2)
		{
			throw new IllegalArgumentException(
				Message.getMessage("JAVA_TO_WSAR_IllegalArgument"));
		}
		
		//Java class name
		this.javaClassName = args[0];
		
		//wsar path
		File fileWSAR = new File(args[1]);
		// getParent is null for a bare file name, and new File(null, name) later resolves the
		// archive against the working directory.
		this.wsarPath = fileWSAR.getParent();
		
		//service name
		String name = fileWSAR.getName();
		// pos > 0 keeps a leading dot as part of the name, so ".wsar" gives the service name
		// ".wsar" rather than an empty one.
		int pos = name.lastIndexOf('.');
		if (pos > 0)
		{
			serviceName = name.substring(0, pos);
		}
		else
		{
			serviceName = name;
		}		
		if (serviceName == null || serviceName.length() == 0)
		{
			throw new IllegalArgumentException(
				Message.getMessage("JAVA_TO_WSAR_NO_SERVICE_NAME"));
		}
		
		//others
		this.targetNamespace = createNamespaceURI(javaClassName);
		// Host, port and context are fixed here; only the service name changes.
		this.locationURI = 
			new StringBuffer().append("http://localhost:8080/ACTSoap/")
			.append(serviceName).toString();
		
		System.out.println("=========================================");
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		System.out.println("javaClassName=" + javaClassName);
		System.out.println("wsarPath="+wsarPath);
		System.out.println("serviceName="+serviceName);
		System.out.println("targetNamespace="+targetNamespace);
		System.out.println("locationURI="+locationURI);		
		System.out.println("=========================================");
	}
		
	//////////////////////////////////////////////
	// Generating wsdl, wsdd, and then wsar
	//////////////////////////////////////////////	

	private void generateWSDL() throws Exception
	{
		Emitter emitter = new Emitter();
		emitter.setStyle("rpc");
		emitter.setServiceClassName(javaClassName);
		emitter.setTargetNamespace(targetNamespace);
		emitter.setLocationURI(locationURI);

		wsdlDefinition = emitter.emit();
		types = emitter.getTypes();
	}
	
	private void generateWSDD() throws Exception
	{
		wsddDeployment = new Deployment();
		
		//1. Service name
		wsddDeployment.setServiceName(serviceName);
		wsddDeployment.setWSDLLocation(serviceName + ".wsdl");
		
		//2. Transport
		Transport transport = new Transport();
		transport.setType("http");
		transport.addParameter("URLPattern", 
			new StringBuffer().append("/").append(serviceName).toString());
		Transports transports = new Transports();
		transports.addTransport(transport);
		wsddDeployment.setTransports(transports);
		
		//3. Provider
		Provider provider = new Provider();
		provider.setType("java");
		provider.addParameter("ClassName", javaClassName);
		wsddDeployment.setProvider(provider);
		
		//4. TypeMappings
		if (types != null)
		{
			//QName=>SchemaElement
			Map schemaElements = types.getAllSchemaElements();

			//QName=>TypeInfo
			TypeMappingImpl typemapping = 
				(TypeMappingImpl)types.getTypeMapping();

			//TypeMappings
			TypeMappings tms = new TypeMappings();
			Iterator i = schemaElements.keySet().iterator();
			while (i.hasNext())
			{
				QName xmlType = (QName)i.next();
				
				// Types in this namespace are skipped, so none of them gets a WSDD mapping.
				if (xmlType.getNamespaceURI().equals(
					TypeMappingRegistry.ACT_ENCODING_URI))
				{
					continue;
				}
				
				Class javaType = typemapping.getJavaType(xmlType);
				// XML types without a Java class in the mapping get no entry in the deployment.
				if (javaType != null)
				{
					Class serClass = typemapping.getSerializer(javaType, xmlType)
						.getClass();
					
					Class dserClass = typemapping.getDeserializer(javaType, xmlType)
						.getClass();
					
					TypeMapping tm = new TypeMapping();
					tm.setSerializer(serClass.getName());
					tm.setDeserializer(dserClass.getName());
					tm.setName(javaType.getName());
					tm.setQName(xmlType);
					tm.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
					tm.setLanguageSpecificType(javaType.getName());
					tms.addTypeMapping(tm);
				}
			}
			
			// A deployment whose every type was skipped carries no TypeMappings element at all.
			if (tms.getAllTypeMappings().size() > 0)
			{
				wsddDeployment.setTypeMappings(tms);
			}
		}
	}
	
	private String createNamespaceURI(String className)
	{
		if (null == className)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer();

		//1. search from the end of className to begin of '.'
		sb.append("http://");
		int pos = className.lastIndexOf('.');
		if (pos > 0)
		{
			// lastIndexOf returns -1 when no dot is left, so substring(pos1+1, ...) begins at
			// index 0 and takes the first segment.
			int pos1 = className.lastIndexOf('.', pos-1);
			sb.append(className.substring(pos1+1, pos));
			pos = pos1;
		}

		//2. search '.' up to begin of className
		while (pos > 0)
		{
			int pos1 = className.lastIndexOf('.', pos-1);
			sb.append(".");
			sb.append(className.substring(pos1+1, pos));
			pos = pos1;
		}

		return sb.toString();
	}
	
	private void generateWSAR() throws Exception
	{
		//0. Create a wsar file and a zip stream
		File wsarFile = new File(wsarPath,
			new StringBuffer().append(serviceName).append(".wsar").toString());
		// The stream is only closed at the end; an exception on the way leaves the file open and
		// partly written.
		FileOutputStream fout = new FileOutputStream(wsarFile);
		ZipOutputStream zos = new ZipOutputStream(fout);
		
		//1. find the class file of java class, copy to classes, lib
		copyClasses(zos);			
	
		//2. save service.xml
		ZipEntry zeMetaInf = new ZipEntry("META-INF/");
		// The directory entry is written with no data, and putNextEntry closes it before
		// service.xml starts.
		zos.putNextEntry(zeMetaInf);
		ZipEntry zeServiceXml = new ZipEntry("META-INF/service.xml");
		zos.putNextEntry(zeServiceXml);			
		Document wsddDoc = XMLUtils.createDocument();
		Element elmWSDD = wsddDeployment.toElement(wsddDoc);
		wsddDoc.appendChild(elmWSDD);
		//pretty print
		String wsddStr = XMLUtils.nodeToPrettyString(wsddDoc);
		// getBytes uses the platform default charset for the XML text.
		zos.write(wsddStr.getBytes());
	
		//3. save wsdl file
		ZipEntry zeWSDL = new ZipEntry("META-INF/" + serviceName + ".wsdl");
		zos.putNextEntry(zeWSDL);
		WSDLFactory factory = WSDLFactory.newInstance();
		WSDLWriter writer = factory.newWSDLWriter();
		// This is the last entry; zos.close below finishes it and writes the zip directory.
		writer.writeWSDL(wsdlDefinition, zos);
		
		zos.close();
	}
	
	//////////////////////////////////////////////
	// Copy class files 
	//////////////////////////////////////////////	
	
	private void copyClasses(ZipOutputStream zos) throws Exception
	{
		//1. find the class/lib in filesystem
		String classLocation = lookupClass(javaClassName);

		//2. copy class file/lib
		if (classLocation != null && classLocation.length() > 0)
		{
			File fileToBeCopied = new File(classLocation);
			// A directory code source means loose class files, so this class file and the other
			// class files of its package (its beans, inner classes) are packed under classes/ with
			// their package path. Any other location is treated as a jar and packed whole under lib/.
			if (fileToBeCopied.isDirectory())
			{
				//classes directory
				String classFileName =
					new StringBuffer()
						.append(javaClassName.replace('.', '/'))
						.append(".class").toString();
				fileToBeCopied = new File(fileToBeCopied, classFileName);

				ZipEntry zeClasses = new ZipEntry("classes/");
				zos.putNextEntry(zeClasses);

				//one directory entry per package level
				int pos = classFileName.indexOf('/');
				// For "a/b/C.class" this adds "classes/a/" and then "classes/a/b/", one entry per
				// package level, before the class file itself.
				while (pos > 0)
				{
					String classPath = classFileName.substring(0, pos+1);
					ZipEntry zeClassPath = new ZipEntry("classes/" + classPath);
					zos.putNextEntry(zeClassPath);					

					pos = classFileName.indexOf('/', pos+1);
				}

				File[] siblings = fileToBeCopied.getParentFile().listFiles();
				for (int i = 0; i < siblings.length; i++)
				{
					if (siblings[i].getName().endsWith(".class") && !siblings[i].equals(fileToBeCopied))
					{
						zos.putNextEntry(new ZipEntry("classes/" + classFileName.substring(0,
							classFileName.lastIndexOf('/') + 1) + siblings[i].getName()));
						FileUtil.copy(new FileInputStream(siblings[i]), zos, true, false);
					}
				}

				ZipEntry zeClassFile = new ZipEntry("classes/" + classFileName);
				zos.putNextEntry(zeClassFile);
			}
			else
			{
				//lib file
				String libFileName = fileToBeCopied.getName();

				ZipEntry zeLib = new ZipEntry("lib/");
				zos.putNextEntry(zeLib);
				
				ZipEntry zeLibFile = new ZipEntry("lib/" + libFileName);
				zos.putNextEntry(zeLibFile);
			}
			
			System.out.println("Copying " + fileToBeCopied.getPath());
			
			//Copy 
			FileInputStream fis = new FileInputStream(fileToBeCopied);
			// The copy data goes into whichever entry was opened last, the class file or the jar.
			FileUtil.copy(fis, zos, true, false);
		}		
	}

	/**
	 * Lookup a class, and return the corresponding url. 
	 * Returns null if the class isn't found.
	 * Returns an empty string if the class was found, but the
	 * code source couldn't be determined.
	 */
	private String lookupClass(String className) throws IOException 
	{
		//load the class by name
		Class clazz = null;
		try 
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			clazz = cl.loadClass(className);
			if (clazz == null) return null;
		} 
		catch (ClassNotFoundException e) 
		{
			return null;
		}

		//try to determine the code source
		URL url = null;
		try 
		{
			url = clazz.getProtectionDomain().getCodeSource().getLocation();
			
			// "" means the class was found but its origin can't be told, which is separate from
			// null, meaning not found.
			if (url == null) return "";	//can't judge, OK
		} 
		catch (Throwable t) 
		{
			//invalid code source, but it's OK
			return "";
		}

		//get the location, as either a directory or jar file
		String location = getLocation(url);
		if (location == null) return "";	//can't judge
		return location;
	}

	/** 
	* Get an url's location, as either a directory or jar file. 
	*/
	private String getLocation(URL url) 
	{
		try 
		{
			String location = url.toString();

			//plain jar file?
			if (location.startsWith("jar:file:/"))
			{
				//use URI and File to decode/unescape it
				String path = url.getFile();
				// url.getFile() on "jar:file:/x.jar!/" yields "file:/x.jar!/". The part before
				// the "!/" jar separator is the file URL of the jar itself.
				int sep = path.indexOf("!/");
				File file = new File(new URI(sep >= 0 ? path.substring(0, sep) : path));
				return file.getAbsolutePath();
			} 			
			else if (location.startsWith("jar")) 
			{
				//get the jar file it represents
				url = ((JarURLConnection) url.openConnection()).getJarFileURL();
				return url.toString();
			} 
			else if (location.startsWith("file")) 
			{
				//use URI and File to decode/unescape it
				File file = new File(new URI(location));
				return file.getAbsolutePath();
			} 
			else 
			{
				//return url as string
				return url.toString();
			}
		} 
		catch (Throwable t) 
		{}			
		//can't get the location
		return null;
	}
	
	//////////////////////////////////////////////
	// Help methods
	//////////////////////////////////////////////	
	
	private static void usage()
	{
		System.out.println(Message.getMessage("JAVA_TO_WSAR_USAGE"));
	}
}
