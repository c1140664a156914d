package com.lordara.pki.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Maps an XML document onto objects by rules: each rule joins a tag path
 * ("a/b/c", matched against the end of the path of open tags) with an
 * {@link XmlAction}. Actions work on an object stack whose bottom is the root
 * object given to {@link #readXml}.
 */
public class XmlMapper extends DefaultHandler implements SaxContext {

	/**
	 * Parallel lists: path i belongs to action i, and addRule keeps them in step.
	 */
	private Vector rulePaths = new Vector();
	private Vector ruleActions = new Vector();

	private Stack objectStack = new Stack();
	/**
	 * One entry per open tag in each of these three lists, added in startElement and removed
	 * together in endElement.
	 */
	private Vector tagNames = new Vector();
	private Vector tagAttributes = new Vector();
	private Vector tagBodies = new Vector();
	/**
	 * Text of the tag that is closing; it is set before that tag's end actions run.
	 */
	private String body = "";

	public void addRule(String path, XmlAction action) {
		rulePaths.addElement(path);
		ruleActions.addElement(action);
	}

	/**
	 * Reads the document and runs the rules.
	 *
	 * @param root the object at the bottom of the stack
	 * @return the root object
	 */
	public Object readXml(InputStream in, Object root) throws Exception {
		// Clearing the stack lets a mapper be reused: each read starts with only the root object
		// on it.
		objectStack.removeAllElements();
		objectStack.push(root);
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		return root;
	}

	public Stack getObjectStack() {
		return objectStack;
	}

	public int getTagCount() {
		return tagNames.size();
	}

	public Attributes getAttributes(int level) {
		return (Attributes)tagAttributes.elementAt(level);
	}

	public String getBody() {
		return body;
	}

	private Vector matching() {
		StringBuffer p = new StringBuffer();
		for (int i = 0; i < tagNames.size(); i++) {
			if (i > 0)
				p.append('/');
			p.append(tagNames.elementAt(i));
		}
		String path = p.toString();
		Vector v = new Vector();
		for (int i = 0; i < rulePaths.size(); i++) {
			String r = (String)rulePaths.elementAt(i);
			// The "/" keeps matches on whole tag names: rule "b/c" matches path "a/b/c" but not
			// "ab/c".
			if (path.equals(r) || path.endsWith("/" + r))
				v.addElement(ruleActions.elementAt(i));
		}
		return v;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		tagNames.addElement(qName);
		// The attributes are copied, because a SAX parser may reuse its Attributes object once
		// startElement returns.
		tagAttributes.addElement(new AttributesImpl(attributes));
		tagBodies.addElement(new StringBuffer());
		Vector v = matching();
		try {
			for (int i = 0; i < v.size(); i++)
				((XmlAction)v.elementAt(i)).start(this);
		} catch (Exception e) {
			// SAX callbacks may throw only SAXException, so action failures are wrapped.
			throw new SAXException(e);
		}
	}

	/**
	 * Text may arrive in several chunks. It goes to the innermost open tag, so a tag's body leaves
	 * out the text of its child tags.
	 */
	public void characters(char[] ch, int start, int length) {
		((StringBuffer)tagBodies.lastElement()).append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The closing tag is still on the tag lists while its end actions run, so getTagCount and
		// getAttributes include it.
		body = tagBodies.lastElement().toString();
		Vector v = matching();
		try {
			// End actions run in reverse rule order, so objects pushed by earlier rules are popped
			// after those pushed by later ones.
			for (int i = v.size() - 1; i >= 0; i--)
				((XmlAction)v.elementAt(i)).end(this);
		} catch (Exception e) {
			throw new SAXException(e);
		}
		int top = tagNames.size() - 1;
		tagNames.removeElementAt(top);
		tagAttributes.removeElementAt(top);
		tagBodies.removeElementAt(top);
	}

	/**
	 * Creates an object of the class when the tag opens and pushes it; pops
	 * it when the tag closes.
	 */
	public XmlAction objectCreate(final String className) {
		return new XmlAction() {
			public void start(SaxContext ctx) throws Exception {
				// The class needs a public constructor with no arguments.
				ctx.getObjectStack().push(Class.forName(className).newInstance());
			}

			public void end(SaxContext ctx) {
				ctx.getObjectStack().pop();
			}
		};
	}

	/**
	 * When the tag closes, passes the object on top of the stack to the
	 * method of the object below it; the method's parameter type is the named
	 * class.
	 */
	public XmlAction addChild(final String method, final String paramType) {
		return new XmlAction() {
			public void end(SaxContext ctx) throws Exception {
				Stack st = ctx.getObjectStack();
				Object child = st.peek();
				// The parent is the object just below the top, so the stack must hold at least two
				// objects.
				Object parent = st.elementAt(st.size() - 2);
				// getMethod finds only a public method whose parameter type is exactly the named
				// class.
				Method m = parent.getClass().getMethod(method, new Class[] { Class.forName(paramType) });
				m.invoke(parent, new Object[] { child });
			}
		};
	}

	/**
	 * When the tag closes, calls the String method of the object on top of
	 * the stack: with no parameters given, with the tag body as its one
	 * argument; else with the arguments that {@link #methodParam} rules
	 * gathered.
	 */
	public XmlAction methodSetter(final String method, final int paramCount) {
		return new XmlAction() {
			public void start(SaxContext ctx) {
				// The argument array is pushed when the tag opens so that inner tags can fill it.
				// It is popped before the target object is read.
				if (paramCount > 0)
					ctx.getObjectStack().push(new String[paramCount]);
			}

			public void end(SaxContext ctx) throws Exception {
				Stack st = ctx.getObjectStack();
				// With no parameters, the trimmed body is the only argument.
				String[] params = paramCount > 0 ? (String[])st.pop() : new String[] { ctx.getBody().trim() };
				Object obj = st.peek();
				Class[] types = new Class[params.length];
				for (int i = 0; i < types.length; i++)
					types[i] = String.class;
				// The method must be public and take exactly params.length String arguments.
				obj.getClass().getMethod(method, types).invoke(obj, (Object[])params);
			}
		};
	}

	/**
	 * Gathers argument <code>index</code> of the enclosing methodSetter from
	 * the tag's attribute, or from its body if attribute is null.
	 */
	public XmlAction methodParam(int index, String attribute) {
		return new MethodParam(index, attribute);
	}
}
