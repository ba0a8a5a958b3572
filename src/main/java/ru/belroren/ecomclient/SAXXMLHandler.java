/*
 * Parses an XML response into one content-provider table, given by name. startDocument first
 * deletes the table's rows. Each list element then becomes a ContentValues row, whose keys are its
 * child element names and whose values are their text. Rows are buffered and bulk-inserted in
 * batches whenever more than 5000 are waiting, and again at the response end tag. The two public
 * getters expose the total rows parsed and the sum of the insert counts the provider returns.
 */
package ru.belroren.ecomclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Хэндлер для парсинга XML методами SAX
 */
public class SAXXMLHandler extends DefaultHandler {


    ContentValues contentValues;
    SQLiteDatabase sqlDB;
    ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
    /**
     * Name of the child element currently being read inside a list. It is empty between children,
     * so text outside them is dropped.
     */
    private String key = "";
    private boolean inListFlag = false;
    private String value = "";
    private Context mContext;
    private String mTable;
    private int mInsertedValues; // сколько после парсима вставили значений
    private int mParsedValues; // сколько значений всего пропарсили
    private int mInserted;
    /**
     * Rows buffered since the last bulk insert; it always equals the size of contentValuesList.
     */
    private int mParsed;

    public SAXXMLHandler(Context context, String table){
        super();
        mContext = context;
        mTable = table;
        mInsertedValues = 0;
        mParsedValues = 0;
        mInserted = 0;
        mParsed = 0;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        super.fatalError(e);
    }

    public int getInsertedValues(){
        return mInsertedValues;
    }

    public int getParcedValues(){
        return mParsedValues;
    }

    @Override
    public void startDocument() throws SAXException {
        // Old rows are deleted before any row is parsed, so afterwards the table holds only this
        // document's data.
        deleteTable();

    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {

        if (qName.equalsIgnoreCase("list")){
            contentValues = new ContentValues();
            contentValuesList.add(contentValues);
            mParsedValues++;
            mParsed++;
            inListFlag = true;
        } else {
            if (inListFlag) key = qName;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (qName.equalsIgnoreCase("list")){
            inListFlag = false;
            key = "";
            // Flushes once more than 5000 rows are buffered, that is, at the end tag of the 5001st
            // row. The buffer and mParsed then restart at zero for the next batch.
            if (mParsed>5000) { mInsertedValues += bulkInsert(mParsed);
            contentValuesList.clear();
            mParsed = 0;}
        } else  if (qName.equalsIgnoreCase(key)) {
            contentValues.put(key, value);
            key = "";
            value = "";
        } else if (qName.equalsIgnoreCase("response")) {
            // The end of the response flushes whatever rows remain from the last partial batch.
            mInsertedValues += bulkInsert(mParsed);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        // The parser may deliver one element's text in several chunks, so the chunks are
        // concatenated into value until the end tag.
        if (inListFlag)
        if (!key.equals("")) value += (new String(ch, start, length) != null) ? (new String(ch, start, length)) : "";


    }

    private void deleteTable() {
        // перед загрузкой удаляем старые данные таблицы из БД
        Uri uri = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/" + mTable);
        mContext.getContentResolver().delete(uri, null, null);
    }
    private int bulkInsert(int count) {
        // count equals the buffered list size, so toArray fills this array exactly.
        ContentValues[] stockArr = new ContentValues[count];
        ContentValues[] valuesArr = contentValuesList.toArray(stockArr);

        Uri tableUri = Uri.parse("content://ru.belroren.ecomzakaz.data.DbProvider/table/" + mTable);
        // Returns the row count the provider reports, and the callers add it to mInsertedValues.
        return mContext.getContentResolver().bulkInsert(tableUri, valuesArr);

    }



}
