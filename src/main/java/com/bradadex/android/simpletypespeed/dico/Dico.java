/*
 * Holds one shared word list and hands out random words from it; the list comes from one of four
 * XML dictionaries, chosen by the language and child-mode settings in GameOptions. loadXml
 * pull-parses a compiled XML resource, while loadXmlB reads the same list from a raw asset through
 * SAX with the inner handler. Both rebuild wordMap at the start of the document and store each
 * word under the next integer key, so keys run from 0 to size-1. The random getters depend on that
 * dense numbering and on a load having run first.
 */
package com.bradadex.android.simpletypespeed.dico;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.bradadex.android.simpletypespeed.option.GameOptions;
import com.bradadex.free.android.simpletypespeed.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Dico  {
	 
    private static final String TAG=Dico.class.getName();
	private static Dico instance=null;
    private HashMap<Integer,String> wordMap;
	private String mLang=null;
	private Random mRandom=new Random();

	private Dico(){
	}
	
/**
 * The instance is created lazily on first call, so every caller shares the same list and language.
 */
public static Dico getInstance(){
	if(instance==null){
		instance=new Dico();
	}
	return instance;
}


    /**
     * load xml data into a table
     * @throws IOException 
     * @throws XmlPullParserException 
     * 
     */
    public void loadXml(Context c) throws XmlPullParserException, IOException {
    	String lang="";
    	GameOptions options=GameOptions.getInstance();
    	lang=options.getLangOption();
    	boolean isChildMode=options.getChildMode();
    	// The language is recorded before parsing, so getLang reports the requested language even
    	// if parsing then fails.
    	mLang=lang;
    	XmlResourceParser myXml=c.getResources().getXml(getDicoId(lang, isChildMode));
        try {
          int eventType=myXml.getEventType();
          while(eventType!=XmlPullParser.END_DOCUMENT){
            switch(eventType){
            case XmlPullParser.START_DOCUMENT:
            	// A new map replaces any previous list, so switching language does not mix words
            	// from two dictionaries.
            	wordMap=new HashMap<Integer,String>(10000);
                break;
            case XmlPullParser.START_TAG :
            	break;
            case XmlPullParser.TEXT :
            	String word =myXml.getText();
            	// Using the current size as the key numbers text nodes 0, 1, 2 in document order.
            	wordMap.put(wordMap.size(), word);
            	break;
            case XmlPullParser.END_TAG :
            }
            eventType=myXml.next();
          }
        } finally {
          // The parser is closed in finally so it is released even when next() throws.
          myXml.close();
        }
    }

    public HashMap<Integer,String> getWordMap(){
    	return wordMap;
    }
    
    public String getLang(){
    	return mLang;
    }
    
    public String getRandomWord(){
    	
    	// This needs a loaded, non-empty map: nextInt(0) throws IllegalArgumentException, and
    	// before any load wordMap is null.
    	return wordMap.get(mRandom.nextInt(wordMap.size()));
    }
    
    public String getRandomSmallWord(){
    	String word;
    	// Draws until a word of at most six characters comes up, so the list must hold at least
    	// one such word or the loop never ends. For example, "house" (5) is accepted and
    	// "keyboard" (8) is redrawn.
    	do{
    		word=wordMap.get(mRandom.nextInt(wordMap.size()));
    	}	while(word.length()>6);
    	return word;
    	
    }
    
    public String getRandomAverageWord(){
    	String word;
    	do{
    		// Same rejection loop, with a ten-character limit.
    		word=wordMap.get(mRandom.nextInt(wordMap.size()));
    	}	while(word.length()>10);
    	return word;
    }
	
	
	public void loadXmlB(Context c) {
		long timeStart=System.currentTimeMillis();
		// First we need a parser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Then we create a the handler of parsing
			SAXParser parser =  factory.newSAXParser();
			MyHandler handler = new MyHandler();

			// And then let's start the parsing !
			parser.parse(getInputStream(c), handler);

			 long timeStop=System.currentTimeMillis();
			 Log.e(TAG,"B method cost = "+(timeStop-timeStart));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * The raw form of the list that loadXml reads, which the build also ships as an asset under
	 * the resource's name.
	 */
	private InputSource getInputStream(Context c) throws IOException {
		GameOptions options=GameOptions.getInstance();
		// The asset name follows the same choice as loadXml; for example, resource light_eng_dico
		// opens asset light_eng_dico.xml.
		String name=c.getResources().getResourceEntryName(getDicoId(options.getLangOption(), options.getChildMode()));
		return new InputSource(c.getAssets().open(name+".xml"));
	}

	/**
	 * Only "eng" selects English; any other value, such as "fr", gives the French list, so ("fr",
	 * true) returns kids_fr_dico. A null lang throws NullPointerException.
	 */
	private int getDicoId(String lang, boolean isChildMode){
        if(isChildMode){
        	if(lang.equals("eng")){
        		return R.xml.kids_en_dico;
        	}else{
        	return R.xml.kids_fr_dico;
        	}
        }else{
        	if(lang.equals("eng")){
           		return R.xml.light_eng_dico;
           	}else{
           	return R.xml.light_fr_dico;
        	}
        }
	}

	
	
    class MyHandler extends DefaultHandler {
        // Accumulates the text of the current xml element.
        private StringBuilder builder;

        /**
         * Method called when starting the parsing of a document
         */
        public void startDocument() throws SAXException {
            super.startDocument();
            wordMap = new HashMap<Integer,String>(10000);
            builder = new StringBuilder();
            Log.d(TAG, "Start reading ");
            
        }
  

        /**
         * Method called when there is text in xml tag
         */
        public void characters(char[] ch, int start, int length)
                throws SAXException {

            super.characters(ch, start, length);
            // characters can arrive in several chunks for one element, so the text is accumulated
            // until the end tag.
            builder.append(ch, start, length);

        }

        /**
         * Method called when we get the end of a xml tag
         */
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            super.endElement(uri, localName, name);
            String wordToAdd=null;
            if("word".equals(name)){
            	 // All whitespace is stripped, so an indented "<word> cat </word>" stores "cat".
            	 wordToAdd=builder.toString().replaceAll("\\s", "");
            	
            	wordMap.put(wordMap.size(), wordToAdd);
            }
            // The builder is cleared at every end tag so text from non-word elements never leaks
            // into the next word.
            builder.setLength(0);
           
        }
    }
}
