package org.beltavex.soap.server.management.admin;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

/**
 * The XLinker Engine tree builder.  Constructs the Engine hierarchy in the
 * navigation pane of the main page.  Provides a single mount point for all
 * XLinker engine actions.
 *
 */

public class XLinkerTreeBuilder
	implements TreeBuilder {

	/**
	 * Build the Engine section of the navigation panel.
	 *
	 * @param treeControl the tree control.
	 * @param servlet the action servlet whose context holds the message resources.
	 * @param request the servlet request we are processing
	 */
	public void buildTree(TreeControl treeControl, ActionServlet servlet,
		HttpServletRequest request) {
		// Look up the message resources
		MessageResources resources = (MessageResources)
			servlet.getServletContext().getAttribute("org.apache.struts.action.MESSAGE");

		// Look up the Locale
		HttpSession session = request.getSession();
		Locale locale = (Locale)
			session.getAttribute("org.apache.struts.action.LOCALE");

		// There is no try/catch here, unlike ServicesTreeBuilder, so a failure such as missing
		// message resources propagates to the caller.
		addSubtree(treeControl.getRoot(), resources, locale);
	}


	/**
	 * Adds the Engine hierarchy to the main navigation panel.
	 *
	 * @param root the root node of the tree.
	 * @param resources the message resources
	 * @param locale the current locale
	 */
	protected void addSubtree(TreeControlNode root,MessageResources resources,Locale locale){

        // The action is null, so the Engine node acts only as a folder with no page of its own.
        // The true flag matches the Services mount point.
        TreeControlNode subtree = new TreeControlNode("XLinker", "XLinker.gif",
                                                      resources.getMessage(locale,"engine.treeBuilder.subtreeNode"), null, "content", true, "Engine");

        TreeControlNode properties = new TreeControlNode("XLinker Properties",
                                                         "XLinker.gif",  resources.getMessage(locale,"engine.treeBuilder.propertiesNode"),
                                                         "engine/listProperties.do", "content", false, "Engine");

        TreeControlNode deployNew = new TreeControlNode("Deploy New Service",
                                                        "XLinker.gif", resources.getMessage(locale,"engine.treeBuilder.deploynewNode"),"deploy/upload.do", 
                                                        "content", false, "Engine");


        TreeControlNode start = new TreeControlNode("Start XLinker",
                                                    "XLinker.gif", resources.getMessage(locale,"engine.treeBuilder.startNode"),"engine/startEngine.do",
                                                    "content", false, "Engine");


        TreeControlNode stop = new TreeControlNode("Stop XLinker",
                                                   "XLinker.gif", resources.getMessage(locale,"engine.treeBuilder.stopNode"), "engine/stopEngine.do",
                                                   "content", false, "Engine");
        // The order of the addChild calls is the order shown in the panel: properties, deploy,
        // start, stop. The subtree is attached to root before it is filled.
        root.addChild(subtree);
        subtree.addChild(properties);
        subtree.addChild(deployNew);
        subtree.addChild(start);
        subtree.addChild(stop);

	}

}
