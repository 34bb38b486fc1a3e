package com.zalveria.parsers;

import android.os.Bundle;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A response parser: XML ones get the SAX events as content handler, the others parse(String).
 */
public abstract class SABaseParser extends DefaultHandler {

	public abstract void parse(String data);

	public abstract Bundle getParsedData();

	public abstract boolean isXmlData();
}
