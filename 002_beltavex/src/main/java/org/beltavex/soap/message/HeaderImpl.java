/*
 * Manages the entries of a SOAP header: it adds namespace-qualified entries and walks, filters or
 * removes child elements through one lazy iterator built by getHeaderElements. When the iterator
 * reaches a plain SOAPElement, it swaps that element in the tree for a header-element object from
 * the subclass's createHeaderElement, so even examining can change the DOM. The extract methods
 * drain the iterator into a list and remove each entry from the header as they go.
 */
package org.beltavex.soap.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class HeaderImpl extends ElementImpl implements SOAPHeader {

	protected HeaderImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}

	public final SOAPHeaderElement addHeaderElement(Name name)
			throws SOAPException {
		String uri = name.getURI();
		// An entry with a null or empty namespace URI is rejected before anything is created or
		// appended.
		if (null == uri || 0 == uri.length())
			throw new SOAPException(
					Message.getMessage("SAAJ_E_HEADER_ENTRY_MUST_QUALIFIED"));
		SOAPHeaderElement headerEntry = createHeaderElement(name);
		appendChild(headerEntry);
		return headerEntry;
	}

	public final Iterator examineHeaderElements(String actor) {
		return getHeaderElements(true, actor, false);
	}

	public final Iterator extractHeaderElements(String actor) {
		// Each match is collected and then removed from the header through the iterator, so the
		// returned iterator yields entries that are already detached.
		Iterator iter = getHeaderElements(true, actor, false);
		List list = new ArrayList();
		while (iter.hasNext()) {
			list.add(iter.next());
			iter.remove();
		}
		return list.iterator();
	}

	public final Iterator examineMustUnderstandHeaderElements(String actor) {
		return getHeaderElements(true, actor, true);
	}

	public final Iterator examineAllHeaderElements() {
		return getHeaderElements(false, null, false);
	}

	public final Iterator extractAllHeaderElements() {
		List list = new ArrayList();
		// Header entries only (text between them is skipped), converted as examine does.
		Iterator iter = getHeaderElements(false, null, false);
		while (iter.hasNext()) {
			list.add(iter.next());
			iter.remove();
		}
		return list.iterator();
	}

	protected abstract SOAPHeaderElement createHeaderElement(Name name);

	/**
	 * check turns on actor filtering, and checkMustUnderstand further keeps only entries whose
	 * mustUnderstand is true; the actor match calls equals on the given actor.
	 */
	private final Iterator getHeaderElements(final boolean check,
			final String actor, final boolean checkMustUnderstand) {
		return new Iterator() {

			private NodeList children = getChildNodes();

			private int index = 0;

			private SOAPHeaderElement next;

			private SOAPHeaderElement last;

			// Scans forward from index and skips non-element children such as text; index is left
			// just past the entry found.
			private boolean findNext() {
				SOAPHeaderElement headerEntry = null;
				while (index < children.getLength()) {
					Node child = children.item(index++);
					if (!(child instanceof SOAPElement)) {
						continue;
					}
					headerEntry = convertToHeaderElement((SOAPElement) child);
					if (!check) {
						next = headerEntry;
						return true;
					}
					if (actor.equals(headerEntry.getActor())) {
						if (checkMustUnderstand) {
							if (headerEntry.getMustUnderstand()) {
								next = headerEntry;
								return true;
							}
						} else {//merely check actor
							next = headerEntry;
							return true;
						}
					}
				}
				return false;
			}

			public boolean hasNext() {
				return null != next ? true : findNext();
			}

			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}

				last = next;
				next = null;
				return last;
			}

			public void remove() {
				// remove is allowed once per call to next, because last is cleared afterwards.
				if (null == last) {
					throw new IllegalStateException(Message
							.getMessage("SAAJ_E_ITERATOR_REMOVE"));
				}
				removeChild(last);
				// The DOM child list is live, so removing a child shifts later ones down by one,
				// and stepping index back keeps the next sibling from being skipped. For children
				// [text, A, B] with examine("x"), where A has actor x, findNext leaves index at 2
				// after returning A; once A is removed, B sits at position 1, so index becomes 1.
				index--;
				last = null;
			}

		};
	}

	private final SOAPHeaderElement convertToHeaderElement(SOAPElement oldEle) {
		if (oldEle instanceof SOAPHeaderElement)
			return (SOAPHeaderElement) oldEle;
		SOAPHeaderElement newEle = createHeaderElement(oldEle.getElementName());
		_replaceWith(oldEle, newEle);
		return newEle;
	}

}
