package ru.belroren.ecomclient;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXXMLParser {

	static int parsedCount = 0;
	public static int insertedCount = 0;

	/**
	 * Returns true only when every parsed value was also inserted. With no values at all, 0 == 0,
	 * so the result is true. Any exception returns false early.
	 */
	public static boolean parse(InputStream source, Context context, String table) {
		// Get a SAXParser factory instance
		SAXParserFactory factory = SAXParserFactory.newInstance();
		boolean result = false;
		try {
			// Get a new instance of a SAX parser
			SAXParser parser = factory.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xmlReader = parser.getXMLReader();

			// Keep external entities from being resolved, where the reader allows it
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}

			SAXXMLHandler saxHandler = new SAXXMLHandler(context, table);

			// Set the ContentHandler of the XMLReader
			xmlReader.setContentHandler(saxHandler);

			// Create a new InputSource with the InputStream, and parse
			// it in the XMLReader
			xmlReader.parse(new InputSource(source));
			// The counts are static and shared across calls. If a parse fails, they keep the
			// values from the last successful parse.
			insertedCount = saxHandler.getInsertedValues();
			parsedCount = saxHandler.getParcedValues();
		} catch (Exception e) {
			return result;
		}
		if(insertedCount == parsedCount){
			result = true;
		}
		return result;
	}
}
