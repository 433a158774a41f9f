/*
 * Models a wsu:Timestamp with optional Created and Expires times. The long constructor stamps the
 * current time and the current time plus a period. The Element constructor parses both children,
 * and toElement writes whichever times are set under the element the base class builds. isExpired
 * compares Expires with the current clock. New timestamps carry a generated Id, so a Signature can
 * reference them without adding one.
 */
package org.beltavex.soap.soapsec;

import java.util.Date;
import java.util.Vector;

import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class Timestamp extends SOAPSecurityElement
{
	// Attributes
	private Date Created = null;
	private Date Expires = null;

	public Timestamp()
	{
		super();
		this.prefix = "wsu";
		this.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/utility";
		this.localName = "Timestamp";
		// Gives every new timestamp an Id of the form "Id-" plus a UUID. Parsed timestamps instead
		// keep the Id read by the base constructor.
		this.wsuId = "Id-" + UUID.generate().toString();
	}

	/**
	 * Create a timestamp object, wish after (created+expirePeriod) to expire
	 * 
	 * @param expirePeriod
	 *            Time in milliseconds from creation until expiry
	 */
	public Timestamp(long expirePeriod)
	{
		this();
		Created = new Date();
		// Example: an expirePeriod of 300000 gives Expires five minutes after Created; a negative
		// period produces a timestamp that is already expired.
		Expires = new Date(Created.getTime() + expirePeriod);
	}

	public Timestamp(Element elmTimestamp) throws SOAPException
	{
		super(elmTimestamp);
		Vector Createds = XMLUtils.getChildElementsByNS(elmTimestamp,
				"http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");
		// Each child is optional and only the first occurrence is read. A missing child leaves its
		// field null.
		if(!Createds.isEmpty())
		{
			Element elmCreated = (Element) Createds.firstElement();
			String sCreated = XMLUtils.getTextValueOfElement(elmCreated);
			Created = TimeUtil.parseTimeStamp(sCreated);
			// A value that TimeUtil cannot parse is a client fault. It is not left null, which
			// isExpired would read as never expiring.
			if(Created == null)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u02b1\ufffd\ufffdx\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd");
			}
		}

		// This local Vector shadows the Expires field, which is why the field is written as
		// this.Expires below.
		Vector Expires = XMLUtils.getChildElementsByNS(elmTimestamp,
				"http://schemas.xmlsoap.org/ws/2002/07/utility", "Expires");
		if(!Expires.isEmpty())
		{
			Element elmExpires = (Element) Expires.firstElement();
			String sExpires = XMLUtils.getTextValueOfElement(elmExpires);
			this.Expires = TimeUtil.parseTimeStamp(sExpires);
			if(this.Expires == null)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT, "\u02b1\ufffd\ufffdx\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd");
			}
		}
	}

	public Element toElement(Document doc) throws SOAPException
	{
		Element elmTimestamp = super.toElement(doc);

		// Created is appended before Expires, each as text formatted by TimeUtil.getTimeStamp; a
		// null time is simply omitted.
		if(Created != null)
		{
			Element elmCreated = doc
					.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Created");
			Text txtCreated = doc
					.createTextNode(TimeUtil.getTimeStamp(Created));
			elmCreated.appendChild(txtCreated);
			elmTimestamp.appendChild(elmCreated);
		}
		if(Expires != null)
		{
			Element elmExpires = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility",
					"wsu:Expires");
			Text txtExpires = doc.createTextNode(TimeUtil
					.getTimeStamp(Expires));
			elmExpires.appendChild(txtExpires);
			elmTimestamp.appendChild(elmExpires);
		}

		// Cached like the other elements so the built node stays reachable through getElement.
		this.element = elmTimestamp;
		return elmTimestamp;
	}

	/**
	 * Returns false when no expiry time is set
	 */
	public boolean isExpired()
	{
		if(Expires != null)
		{
			// Uses a strict comparison, so an Expires equal to the current millisecond does not
			// yet count as expired.
			return Expires.before(new Date());
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return Returns the Created.
	 */
	public Date getCreated()
	{
		return Created;
	}

	/**
	 * @param createdTime
	 *            The Created to set.
	 */
	public void setCreated(Date createdTime)
	{
		Created = createdTime;
	}

	/**
	 * @return Returns the Expires.
	 */
	public Date getExpires()
	{
		return Expires;
	}

	/**
	 * @param expiresTime
	 *            The Expires to set.
	 */
	public void setExpires(Date expiresTime)
	{
		Expires = expiresTime;
	}
}
