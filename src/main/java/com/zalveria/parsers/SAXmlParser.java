/*
 * Runs a response through a parser handler and returns the Bundle that handler produced. Handlers
 * that report XML data receive SAX events from an XML reader, and the rest get the raw text
 * through their own parse method. The result is null for empty input, or when parsing throws a
 * SAX, configuration or I/O error, which is only logged.
 */
package com.zalveria.parsers;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXmlParser {

	public static final String TAG = "SACXmlParser";
	
	public Bundle parse(String xml, SABaseParser parserHandler) {
		Bundle parsedData = null;
		
		// With non-empty input, a null handler is not checked and other runtime exceptions from
		// the handler are not caught, so both reach the caller.
		if (!TextUtils.isEmpty(xml)) 
		{
			try
			{
				if (parserHandler.isXmlData()) {
					 SAXParserFactory spf = SAXParserFactory.newInstance();
					 SAXParser sp = spf.newSAXParser();
					 XMLReader xr = sp.getXMLReader();
					 // Keep external entities from being resolved; go on if the reader does not know the features
					 try {
						 xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						 xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					 }
					 catch (SAXException e) {
						 Log.d(TAG, "Parser feature error: " + e.getLocalizedMessage());
					 }
	
					 // The handler acts as the SAX content handler, so its callbacks fill the data
					 // that getParsedData returns below.
					 xr.setContentHandler(parserHandler);
					 InputSource inputSource = new InputSource();
					 inputSource.setEncoding( "UTF-8" );
					 inputSource.setCharacterStream(new StringReader(xml));
					 xr.parse(inputSource);
				}
				else {
					parserHandler.parse(xml);
				}
				 
				parsedData = parserHandler.getParsedData();
			}
			catch (SAXException e) {
				Log.d(TAG, "Parser error: " + e.getLocalizedMessage());
		    }
			catch (ParserConfigurationException e) {
				Log.d(TAG, "Parser Configuration error: " + e.getLocalizedMessage());
		    }
		    catch (IOException e) {
		    	Log.d(TAG, "IO Parser error: " + e.getLocalizedMessage());
		    }
		}
	
		return parsedData;
	}

	
	
}
