/*
 * Reads the compiled XML resource area with a pull parser and builds a three-level list of states,
 * cities and areas. Only document order matters, not tag nesting: a city is added to the last
 * state seen, and an area to the last city seen. So the resource must list a state before its
 * cities and a city before its areas. The parser is closed in the finally block even when parsing
 * throws.
 */
package com.daldavo.client.android.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.daldavo.client.android.R;
import com.daldavo.client.android.dataStructure.Area;
import com.daldavo.client.android.dataStructure.City;
import com.daldavo.client.android.dataStructure.State;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 读取 res/xml/area.xml 里的省、市、区县，地址选择滚轮用
 */
public class AreaXMLParser {

	private AreaXMLParser() {
	}

	public static ArrayList<State> doParse(Context context) throws XmlPullParserException,
			IOException {
		ArrayList<State> states = new ArrayList<State>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.area);
		try {
			State state = null;
			City city = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				// All three tags carry their label in a name attribute, so it is read once for
				// whichever tag matched; it is null when the attribute is absent.
				String name = parser.getAttributeValue(null, "name");
				if ("state".equals(parser.getName())) {
					state = new State(name);
					states.add(state);
				} else if ("city".equals(parser.getName())) {
					city = new City(name);
					state.getAreaList().add(city);
				} else if ("area".equals(parser.getName())) {
					city.getAreaList().add(new Area(name));
				}
			}
		} finally {
			parser.close();
		}
		return states;
	}
}
