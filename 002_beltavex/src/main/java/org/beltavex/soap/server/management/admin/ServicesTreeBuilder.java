package org.beltavex.soap.server.management.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

/**
 * The Services tree builder.  Constructs the Services hierarchy in the
 * navigation pane of the main page.  Provides a single mount point for
 * a list of Services and a link to its detail page.
 * 
 */

public class ServicesTreeBuilder
	implements TreeBuilder {

	/**
	 * Build the Services section of the navigation panel.
	 *
	 * @param treeControl the tree control.
	 * @param servlet the action servlet whose context holds the message resources.
	 * @param request the servlet request we are processing
	 */
	public void buildTree(TreeControl treeControl,
			      ActionServlet servlet,
			      HttpServletRequest request){
		// Look up the message resources
		MessageResources resources = (MessageResources)
			servlet.getServletContext().getAttribute("org.apache.struts.action.MESSAGE");

		// Look up the Locale
		HttpSession session = request.getSession();
		// The locale may be null if none is stored in the session. It is passed on as is to
		// getMessage.
		Locale locale = (Locale)
			session.getAttribute("org.apache.struts.action.LOCALE");
		try {
			// Any failure, including the MBean lookup, only prints a stack trace. The panel is
			// then rendered without the Services subtree, or with only part of it.
			addSubtree(treeControl.getRoot(), resources, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Adds the Services hierarchy to the main navigation panel in the UI.
	 *
	 * @param root the root node of the tree.
	 * @param resources the message resources
	 * @param locale the current locale
	 */
	protected void addSubtree(TreeControlNode root,MessageResources resources,Locale locale) throws Exception {

        MBeanServer   mbServer = Utils.getMBeanServer();
        ObjectName    mbName = Utils.getXLinkerMBeanName();
        // The attribute name "DeployedWebServices" maps to the getDeployedWebServices getter by
        // standard MBean naming. The map is used only for its keys, the service names.
        HashMap deployedWebServices = (HashMap) mbServer.getAttribute(mbName,"DeployedWebServices");

        TreeControlNode subtree = new TreeControlNode("Services", "XLinker.gif", 
                                                      resources.getMessage(locale,"services.treeBuilder.subtreeNode"), "service/listServices.do","content", true, "Services");
        // The Services node is attached even when no service is deployed, so the mount point
        // always appears.
        root.addChild(subtree);

        for (Iterator serviceNames = deployedWebServices.keySet().iterator();serviceNames.hasNext();){

            String serviceName = (String)serviceNames.next();
            // The service name serves as node name and label, and is appended unchanged to the
            // detail link's query string. Map keys are unique, so each service yields one node.
            TreeControlNode serviceNode = new TreeControlNode(serviceName,
                                                              "XLinker.gif",serviceName,"service/showServiceDetail.do?service="+serviceName,
                                                              "content", false, "Services"); 
            subtree.addChild(serviceNode);
        }

        
	}

	
}
