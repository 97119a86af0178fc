package com.zennobex.android.jgxcore;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

// XML节点：名称、属性（按文档顺序）和子节点
public class XMLElement {
	private String mName = null;
	private LinkedHashMap<String, String> mAttributes = new LinkedHashMap<String, String>();
	private Vector<XMLElement> mChildren = new Vector<XMLElement>();

	public static XMLElement parseStream(InputStream is, String encoding) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, encoding);
		Vector<XMLElement> path = new Vector<XMLElement>();
		XMLElement root = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				XMLElement node = new XMLElement();
				node.mName = parser.getName();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (path.isEmpty()) {
					root = node;
				} else {
					path.lastElement().mChildren.addElement(node);
				}
				path.addElement(node);
			} else if (type == XmlPullParser.END_TAG) {
				path.removeElementAt(path.size() - 1);
			}
		}
		return root;
	}

	public String getName() {
		return mName;
	}

	public String getStringAttribute(String name) {
		return mAttributes.get(name);
	}

	public Enumeration<String> enumerateAttributeNames() {
		return Collections.enumeration(mAttributes.keySet());
	}

	public Enumeration<XMLElement> enumerateChildren() {
		return mChildren.elements();
	}

	// 深度优先查找第一个同名节点
	public XMLElement findNode(String name) {
		if (name.equals(mName)) {
			return this;
		}
		for (int i = 0; i < mChildren.size(); i++) {
			XMLElement found = mChildren.elementAt(i).findNode(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
