/*
 * Reads the tablet feeds: the edition list, the supplements of one edition in its regular or
 * classifieds form, and the page list of a supplement. The parser reads either from a URL
 * connection or from a given stream. The two storing parse methods write to TabletsPaperDatabase,
 * return true or false and close their stream in a finally block, while loadPages only builds and
 * returns a list. The edition list also keeps download flags in step with DownloadedDatabase,
 * using a shared preference to tell the first run apart from later ones.
 */
package com.quamevan.base.journal.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.quamevan.base.journal.db.DownloadedDatabase;
import com.quamevan.base.journal.db.TabletsPaperDatabase;
import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.model.TabletsSupplement;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TabletsPaperXmlParser {

	private static final String TAG = "TabletsPaperXmlParser";

	public static final String EDITION_TAG = "edition";
	public static final String EDITION_DATE = "date";
	public static final String EDITION_XML = "xml";
	public static final String EDITION_XML_CLASS = "xml-cl";
	public static final String EDITION_ZIP = "zip-png";
	public static final String EDITION_THUMB = "thumb";
	public static final String EDITION_FREE = "free";
	
	public static final String SUPPLEMENT_TAG = "supplement";	
	public static final String SUPPLEMENT_NAME = "name";
	public static final String SUPPLEMENT_KEY = "key";
	public static final String SUPPLEMENT_THUMB = "thumb";
	public static final String SUPPLEMENT_THUMB_M = "thumb-m";

	public static final String PAGE_TAG = "page";
	public static final String PAGE_NUMBER = "number";
	public static final String PAGE_THUMB = "thumb";
	public static final String PAGE_KEY = "key";
	public static final String PAGE_DOUBLE = "double";
	public static final String PAGE_IMAGE = "image";
	public static final String PAGE_PDF = "pdf";
	
	
	/**
	 * Replaces every stored tablet edition with those in the list at url and restores each
	 * edition's downloaded and classifieds-downloaded flags.
	 */
	public static boolean parse(Context context, String url){
		
		TabletsPaperDatabase paperDatabase = new TabletsPaperDatabase(context);
		paperDatabase.deleteAll();
		
		SharedPreferences preferences = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
		// The flag defaults to true and is set to false only after a parse that reaches the end of
		// the document, so a failed first run is repeated next time.
		boolean isFirstRun = preferences.getBoolean("firstParserRun", true);
		DownloadedDatabase downloadedDatabase = new DownloadedDatabase(context);
		
		TabletsEdition edition = null;
		InputStream input = null;
		
		try {
			URL u = new URL(url);
			XmlPullParser parser = Xml.newPullParser();
			input = u.openConnection().getInputStream();
			parser.setInput(input, null);

			int parserEvent = parser.getEventType();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();

				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(EDITION_TAG)){
						edition = new TabletsEdition();
					}
					
					if(name.equalsIgnoreCase(EDITION_DATE)){
						edition.setDate(parser.nextText());
						// On the first run the flags come from whether the edition's files exist,
						// checked through FileManager. Later runs copy them from
						// DownloadedDatabase, and an edition missing there keeps its default
						// flags.
						if(isFirstRun){
							edition.setDownloaded(FileManager.getInstance().fileExist(context, edition.getFileName(), false));
							edition.setClassifiedsDownloaded(FileManager.getInstance().fileExist(context, edition.getClassifiedsFileName(), false));
						} else {
							TabletsEdition temp = downloadedDatabase.selectEdition(edition.getPurchaseID());
							if(temp != null){
								edition.setDownloaded(temp.isDownloaded());
								edition.setClassifiedsDownloaded(temp.isClassifiedsDownloaded());
							}
						}
						
					} else if(name.equalsIgnoreCase(EDITION_XML)){
						edition.setXmlPath(parser.nextText());
						
					} else if(name.equalsIgnoreCase(EDITION_XML_CLASS)){
						edition.setXmlClassifiedPath(parser.nextText());
						
					} else if(name.equalsIgnoreCase(EDITION_FREE)){
						edition.setFree(parser.nextText().equalsIgnoreCase("true"));
						
					} else if(name.equalsIgnoreCase(EDITION_THUMB)){
						edition.setCoverThumb(parser.nextText());
						
					}
					
				} else if (parserEvent == XmlPullParser.END_TAG) {

					if(name.equalsIgnoreCase(EDITION_TAG)){
						paperDatabase.insertEdition(edition);
						
						//Atualizamos banco de baixados de Jornais Baixados
						if((edition.isDownloaded() || edition.isClassifiedsDownloaded()) && isFirstRun){
							downloadedDatabase.insertEdition(edition);
						}
					}
				}
				parserEvent = parser.next();
			}
			
			if(isFirstRun){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("firstParserRun", false);
				// commit writes the preference synchronously before the method goes on.
				editor.commit();
			}

			downloadedDatabase.close();
			paperDatabase.close();

		} catch (Exception e) {
			paperDatabase.close();
			downloadedDatabase.close();
			return false;
		} finally {
			IOUtilities.closeStream(input);
		}
		
		return true;
	}

	/**
	 * Reloads the supplements of one edition from its regular or classifieds XML, chosen by
	 * classified, and stores the zip path found there in the matching field of edition.
	 */
	public static boolean parse(Context context, TabletsEdition edition, boolean classified) {
		
		TabletsPaperDatabase db = new TabletsPaperDatabase(context);
		db.deleteEditionSupplements(edition, classified);
		TabletsSupplement supplement = null;
		InputStream input = null;
		
		try {
			
			String url = classified ? edition.getXmlClassifiedPath() : edition.getXmlPath();
			
			URL u = new URL(url);
			XmlPullParser parser = Xml.newPullParser();
			input = u.openConnection().getInputStream();
			parser.setInput(input, null);
			
			int parserEvent = parser.getEventType();
			String name = null;
			
			ArrayList<TabletsSupplement> supplements = new ArrayList<TabletsSupplement>();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				name = parser.getName();
				
				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(EDITION_ZIP)){
						if(classified){
							edition.setZipClassifiedPath(parser.nextText());
						} else {
							edition.setZipPath(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(SUPPLEMENT_TAG)){
						supplement = new TabletsSupplement();
						
					} else if(name.equalsIgnoreCase(SUPPLEMENT_KEY)){
						supplement.setKey(parser.nextText());
						// The classified flag is set only when the key is read, so a supplement
						// without a key tag keeps its default.
						supplement.setClassified(classified);
						
					} else if(name.equalsIgnoreCase(SUPPLEMENT_NAME)){
						supplement.setName(parser.nextText());
						
					} else if(name.equalsIgnoreCase(SUPPLEMENT_THUMB)){
						supplement.setThumb(parser.nextText());
						
					} else if(name.equalsIgnoreCase(SUPPLEMENT_THUMB_M)){
						supplement.setmThumb(parser.nextText());
						
					}
					
				} else if (parserEvent == XmlPullParser.END_TAG) {
					
					name = parser.getName();
					
					if(name.equalsIgnoreCase(SUPPLEMENT_TAG)){
						supplement.setEditionId(edition.getPurchaseID());
						// The ID joins the edition's purchase ID and the supplement key as strings
						// with no separator; for example, "E1" and "k2" give "E1k2".
						supplement.setId(edition.getPurchaseID()+supplement.getKey());
						supplements.add(supplement);
						db.insertSupplement(supplement, edition);
												
					} else if(name.equalsIgnoreCase(EDITION_TAG)){
						// The collected list is attached to edition only at the edition closing
						// tag. Supplements are written to the database one by one as they close,
						// whether or not that tag appears.
						if(classified){
							edition.setClassifiedsSupplements(supplements);
						} else {
							edition.setSupplements(supplements);
						}
					}
					
				}
				parserEvent = parser.next();
			}
			
			db.close();
			
		}catch (Exception e) {
			db.close();
			return false;
		} finally {
			IOUtilities.closeStream(input);
		}
		
		return true;
	}
	
	/**
	 * Parses a page list from a stream that the caller opens and closes, indexing pages from 0 in
	 * document order. Returns null on any exception and an empty list when there is no page tag.
	 */
	public static ArrayList<TabletsPage> loadPages(InputStream input){
		
		try {
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			
			int parserEvent = parser.getEventType();
			String name = null;
			
			ArrayList<TabletsPage> pages = new ArrayList<TabletsPage>();
			TabletsPage page = null;
			
			String key = null;
			
			int index = 0;
			
			while(parserEvent != XmlPullParser.END_DOCUMENT){
				if(parserEvent == XmlPullParser.START_TAG){
					name = parser.getName();
					
					if(name.equalsIgnoreCase(PAGE_KEY)){
						// The latest key text is remembered and copied onto each following page
						// when its number is read, so it applies to every page until another key
						// tag appears.
						key = parser.nextText();
						
					} else if(name.equalsIgnoreCase(PAGE_TAG)){
						page = new TabletsPage();
						
					} else if(name.equalsIgnoreCase(PAGE_NUMBER)){
						page.setNumber(parser.nextText());
						page.setKey(key);
						
					} else if(name.equalsIgnoreCase(PAGE_THUMB)){
						page.setThumb(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_IMAGE)){
						page.setImage(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_DOUBLE)){
						page.setDoublePage(parser.nextText().equalsIgnoreCase("true"));
						
					} 
					
				} else if (parserEvent == XmlPullParser.END_TAG) {
					
					name = parser.getName();
					
					if(name.equalsIgnoreCase(PAGE_TAG)){
						page.setIndex(index);
						pages.add(page);
						index++;
					}
					
				}
				parserEvent = parser.next();
			}
			return pages;
			
		}catch (Exception e) {
			return null;
		}

	}

	public static boolean parse(Context context, Page page, long suplementID, String editionID) {
		return false;
	}
}
