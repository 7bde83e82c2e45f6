package ralleLia.gp.io;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of each element and the values of attributes into one list per lower-case
 * name. It also builds a Swing tree of the document.
 */
public class XMLTreeHandler extends DefaultHandler
{

	/**
	 * Indicates whether metadata and/or data should be collected
	 * 
	 */
	public enum IncludeData {
		ELEMENTS_AND_ATTRIBUTES, ELEMENTS_ONLY, ATTRIBUTES_ONLY
	};

	private IncludeData mode;

	/**
	 * These vectors store the data from each element
	 */
	private Vector<Vector<String>> vectorData = new Vector<Vector<String>>();
	/**
	 * Each handler keeps its own lists, so one parsed file's values never mix with another's.
	 * elements.get(i) names the column vectorData.get(i).
	 */
	private Vector<String> elements = new Vector<String>();

	/**
	 * Used in the parsing/construction of the above vectors
	 */
	private int currentElement = -1;
	private String currentElementValue = "";
	/**
	 * Stack of element indexes for the open elements. After an end tag it restores the parent's
	 * index.
	 */
	private Vector<Integer> nodelist = new Vector<Integer>();

	// Javax classes needed for the construction of the tree
	private DefaultMutableTreeNode current;

	private HashMap namespaceMappings;

	private Locator locator;

	/**
	 * 
	 * 
	 * @param root
	 *            - the name of the root node
	 */
	public XMLTreeHandler(String root, IncludeData mode)
	{
		current = new DefaultMutableTreeNode("XML Document: " + root);
		namespaceMappings = new HashMap();
		this.mode = mode;
	}

	/**
	 * Store data that will be used as the value of an XML element
	 * 
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// SAX may deliver one text node in several pieces. The pieces are joined as they are and
		// the whole value is trimmed at the end tag, so "a b" split as "a " and "b" stays "a b".
		String text = new String(ch, start, length);
		String data = text.trim();
		DefaultMutableTreeNode cdata = new DefaultMutableTreeNode(
				"Character Data: '" + data + "'");
		current.add(cdata);

		currentElementValue += text;
	}

	/**
	 * Add a processing instruction node to the tree
	 * 
	 */
	public void processingInstruction(String target, String data)
			throws SAXException
	{
		DefaultMutableTreeNode pi = new DefaultMutableTreeNode(
				"PI (target = '" + target + "', data = '" + data + "')");
		current.add(pi);
	}

	public void startPrefixMapping(String prefix, String uri)
	{
		namespaceMappings.put(uri, prefix);
	}

	public void endPrefixMapping(String prefix)
	{
		for (String key : (Set<String>) namespaceMappings.keySet())
			if (prefix.equals(namespaceMappings.get(key)))
			{
				namespaceMappings.remove(key);
				break;
			}

	}

	public void startElement(String uri, String local, String raw,
			Attributes attrs) throws SAXException
	{
		int index = -1;

		if (!mode.equals(IncludeData.ATTRIBUTES_ONLY))
		{
			// Elements are stored in lower case...
			String elementName = local.trim().toLowerCase();
			// A repeated element name adds a row to the existing column instead of starting a new
			// one.
			currentElement = elements.indexOf(elementName);

			if (currentElement == -1)
			{
				elements.add(elementName);
				currentElement = elements.size() - 1;
				vectorData.add(new Vector<String>());
			}

			nodelist.add(currentElement);
			// Resetting the text here drops any text the parent had before this child, and the
			// child's end tag clears it again. A parent ends up holding only the text after its
			// last child.
			currentElementValue = "";

		}

		DefaultMutableTreeNode el = new DefaultMutableTreeNode("Element: "
				+ local);
		current.add(el);
		current = el;

		if (uri.length() > 0)
		{
			String prefix = (String) namespaceMappings.get(uri);

			// This assumes startPrefixMapping has already recorded the URI.
			if (prefix.equals(""))
			{
				prefix = "[NONE]";
			}

			DefaultMutableTreeNode ns = new DefaultMutableTreeNode(
					"Namespace: prefix = '" + prefix + "', URI = '" + uri + "'");
			current.add(ns);
		}

		int attrsLength = attrs.getLength();
		for (int i = 0; i < attrsLength; i++)
		{
			if (!mode.equals(IncludeData.ELEMENTS_ONLY))
			{
				// Attributes are stored in lower case...
				local = attrs.getLocalName(i).trim().toLowerCase();
				index = elements.indexOf(local);

				if (index == -1)
				{
					elements.add(local);
					index = elements.size() - 1;
					vectorData.add(new Vector<String>());
				}
				vectorData.get(index).add(attrs.getValue(i));
			}

			DefaultMutableTreeNode attr = new DefaultMutableTreeNode(
					"Attribute (name = '" + attrs.getLocalName(i)
							+ "', value= '" + attrs.getValue(i) + "')");

			String attrUri = attrs.getURI(i);

			if (attrUri.length() > 0)
			{
				String prefix = (String) namespaceMappings.get(attrUri);

				if (prefix == null || prefix.equals(""))
				{
					prefix = "[NONE]";
				}

				attr.add(new DefaultMutableTreeNode("Namespace: prefix = '"
						+ prefix + "', URI = '" + attrUri + "'"));
			}

			current.add(attr);
		}

	}

	public void endElement(String uri, String local, String raw)
			throws SAXException
	{
		current = (DefaultMutableTreeNode) current.getParent();
		if (!mode.equals(IncludeData.ATTRIBUTES_ONLY))
		{
			vectorData.get(currentElement).add(currentElementValue.trim());
			// In ATTRIBUTES_ONLY mode nothing is pushed, so the pop is skipped as well to keep the
			// stack balanced.
			nodelist.remove(nodelist.size() - 1);

			if (nodelist.size() > 0)
				currentElement = nodelist.lastElement();
			currentElementValue = "";
		}
	}

	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	// The following methods handle parser errors

	public void error(SAXParseException e) throws SAXException
	{
		// Simple exception handling policy
		warning(e);
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		// Simple exception handling policy
		warning(e);
	}

	public void warning(SAXParseException e) throws SAXException
	{
		// Simple exception handling policy
		e.printStackTrace();

		// Every warning and error, not only fatal ones, stops the parse. XMLDataReader then exits
		// the process.
		throw new SAXException("Error or warning occurred");
	}

	public String[] getData(String name)
	{
		int index = -1;
		if (name == null)
			return null;

		// Elements are stored in lower case...
		name = name.trim().toLowerCase();

		index = elements.indexOf(name);

		if (index == -1)
			return null;

		// The zero-length array only supplies the type. toArray allocates a new array of the right
		// size.
		String[] tmp = new String[0];
		return vectorData.get(index).toArray(tmp);
	}

	public String[] getDataNames()
	{

		String[] tmp = new String[0];
		return elements.toArray(tmp);
	}
}
