/*
 * Collects Handler entries under a Handlers element. The DOM constructor walks the direct
 * children, building a Handler for each Handler child and keeping a Documentation child.
 * addHandler and removeHandler then edit the list, and toElement writes the documentation first
 * and then each handler in list order.
 */
package org.beltavex.soap.wsdd;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>Handlers</code> is a collection of <code>Handler</code>
 * 
 * 
 * @see Handler
 * @see WSDDElement
 */
public class Handlers extends WSDDElement
{
	public static final String	TAG_NAME	= "Handlers";
	private Vector				handlersVector	= new Vector();

	public Handlers()
	{
		;
	}

	/**
	 * Create Handlers Object from DOM
	 * 
	 * @param eHandlers
	 *            DOM Element, Tag Name: <code>Handlers</code>
	 */
	public Handlers(Element eHandlers) throws WSDDException
	{
		if (!isValidElement(eHandlers, TAG_NAME))
		{
			throw new WSDDException(Message.getMessage("invalidWSDDElement"));
		}

		//get all handlers
		handlersVector = new Vector();
		NodeList nodeList = eHandlers.getChildNodes();
		int sum = nodeList.getLength();
		Node childNode = null;
		for (int i = 0; i < sum; i++)
		{
			childNode = nodeList.item(i);
			// Children with any other tag are ignored; if several Documentation children appear,
			// the later one replaces the earlier.
			if (isValidElement(childNode, Handler.TAG_NAME))
			{
				// A WSDDException from the Handler constructor propagates and aborts building this
				// whole collection.
				handlersVector.add(new Handler((Element) childNode));
			}
			else if (isValidElement(childNode, Documentation.TAG_NAME))
			{
				this.documentation = new Documentation((Element) childNode);
			}
		}
	}

	public void addHandler(Handler newHandler)
	{
		// Null handlers are skipped, so addHandler itself never puts a null entry in the list.
		if (null == handlersVector)
		{
			handlersVector = new Vector();
		}
		if (null != newHandler)
		{
			handlersVector.add(newHandler);
		}
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes alter what toElement writes.
	 */
	public Vector getAllHandler()
	{
		return handlersVector;
	}

	public boolean removeHandler(String type)
	{
		boolean isTrue = false;

		//find the given handler
		if (null == handlersVector)
		{
			isTrue = false;
		}
		else
		{
			Handler handler = new Handler();
			// Walks backwards so removing index i does not shift entries still to be visited;
			// every handler of that type goes, e.g. types [A, B, A] with "A" leaves [B] and
			// returns true.
			for (int i = handlersVector.size() - 1; 0 <= i; i--)
			{
				handler = (Handler) handlersVector.get(i);
				if (null != handler && handler.getType().equals(type))
				{
					handlersVector.remove(i);
					isTrue = true;
				}
			}
		}
		// False when no handler matched or the list is null.
		return isTrue;
	}

	/**
	 * used to create WSDD document
	 * 
	 * @see WSDDElement#toElement(Document)
	 */
	public Element toElement(Document doc)
	{
		Element result = null;
		if (null != doc)
		{
			result = doc.createElementNS(WSDD_URI, TAG_NAME);
			if (null != this.documentation)
			{
				result.appendChild(this.documentation.toElement(doc));
			}

			if (null != handlersVector)
			{
				for (int i = 0; i < handlersVector.size(); i++)
				{
					if (null != handlersVector.get(i))
					{
						Element eHandler = ((Handler) handlersVector.get(i)).toElement(doc);
						result.appendChild(eHandler);
					}
				}
			}
		}
		return result;
	}
}
