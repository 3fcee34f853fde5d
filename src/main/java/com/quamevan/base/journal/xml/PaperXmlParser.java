/*
 * Fetches XML feeds over HTTP with a pull parser and stores their contents in PaperDatabase at
 * three levels: the edition list, the supplements and pages of one edition, and the articles of
 * one page. Each parse overload opens its own database and clears the rows it is about to rebuild.
 * It then walks start and end tags in a single pass, filling the object currently open from child
 * tags and inserting it when its closing tag arrives. Tags are matched case-insensitively by name
 * alone, whatever their nesting depth. Each overload returns true on reaching the end of the
 * document and false on any exception, closing its database and stream in both cases.
 */
package com.quamevan.base.journal.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.base.journal.db.PaperDatabase;
import com.quamevan.base.journal.model.ColumnNote;
import com.quamevan.base.journal.model.Component;
import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.model.PaperArticle;
import com.quamevan.base.journal.model.Supplement;
import com.quamevan.common.billing.PurchaseDatabase;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PaperXmlParser {

	private static final String TAG = "PaperXmlParser";

	private static final String EDITION_TAG = "edition";
	private static final String EDITION_DATE_TAG = "date";
	private static final String EDITION_XML_TAG = "xml";
	private static final String EDITION_THUMB_TAG = "thumb";
	private static final String EDITION_FREE_TAG = "free";
	
	private static final String SUPLEMENT_TAG = "supplement";	
	private static final String SUPLEMENT_NAME_TAG = "name";
	private static final String SUPLEMENT_KEY_TAG = "key";

	private static final String PAGE_TAG = "page";
	private static final String PAGE_NUMBER_TAG = "number";
	private static final String PAGE_THUMB_TAG = "thumb";
	private static final String PAGE_PUBLICITY_TAG = "publicity";
	private static final String PAGE_TOTAL_ARTICLES_TAG = "totalArticles";
	private static final String PAGE_XML_TAG = "xmlLink";
	private static final String PAGE_DOUBLE_TAG = "double";
	private static final String PAGE_UNAVAIABLE_TAG = "unavailable";

	private static final String ARTICLE_TAG = "article";
	private static final String ARTICLE_ID_TAG = "id";
	private static final String ARTICLE_TYPE_TAG = "type";
	private static final String ARTICLE_THEME_TAG = "theme";
	private static final String ARTICLE_TITLE_TAG = "title";
	private static final String ARTICLE_SUBTITLE_TAG = "subtitle";
	private static final String ARTICLE_AUTHOR_TAG = "author";
	private static final String ARTICLE_EMAIL_TAG = "email";
	private static final String ARTICLE_PDF_TAG = "pdfUrl";
	private static final String ARTICLE_PDF_SIZE_TAG = "pdfSize";
	private static final String ARTICLE_GALLERY_TAG = "galleryUrl";
	private static final String ARTICLE_TABLES_TAG = "tables";
	private static final String ARTICLE_LOCATION_TAG = "location";

	private static final String COMPONENT_TAG = "component";
	private static final String COMPONENT_TYPE_TAG = "type";
	private static final String COMPONENT_LINK_TAG = "link";
	private static final String COMPONENT_SIZE_TAG = "size";

	private static final String TEXT_TAG = "text";

	private static final String IMAGE_URL_TAG = "url";
	private static final String IMAGE_HOOK_TAG = "hook";
	private static final String IMAGE_CREDITS_TAG = "credits";
	
	private static final String NOTE_TAG = "note";
	private static final String NOTE_TITLE_TAG = "noteTitle";
	
	/**
	 * Rebuilds the whole edition table from the list at url, taking each edition's bought flag
	 * from PurchaseDatabase. Nothing is rolled back, so rows deleted or inserted before a failure
	 * stay as they are.
	 */
	public static boolean parse(Context context, String url){
		
		PaperDatabase paperDatabase = new PaperDatabase(context);
		paperDatabase.deleteEditions();
		PurchaseDatabase purchaseDatabase = new PurchaseDatabase(context);
		Edition item = null;
		
		InputStream input = null;
		
		try {
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input, null);

			int parserEvent = parser.getEventType();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();

				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(EDITION_TAG)){
						item = new Edition();
						
					} else if(name.equalsIgnoreCase(EDITION_DATE_TAG)){
						// The stored row with this edition's purchase ID is removed as soon as the
						// date has been read, and the edition is reinserted at its closing tag. A
						// date, xml, thumb or free tag before any edition tag leaves item null,
						// and the resulting exception ends the parse with false.
						item.setDate(parser.nextText());
						paperDatabase.deleteEdition(item.getPurchaseID());
						
					} else if(name.equalsIgnoreCase(EDITION_XML_TAG)){
						item.setXmlPath(parser.nextText());
						
					} else if(name.equalsIgnoreCase(EDITION_THUMB_TAG)){
						item.setThumb(parser.nextText());
						
					} else if(name.equalsIgnoreCase(EDITION_FREE_TAG)){
						// Only the text "true", in any letter case, marks the edition free;
						// anything else, including empty text, gives false.
						item.setFree(parser.nextText().equalsIgnoreCase("true"));
						
					}
					
				} else if (parserEvent == XmlPullParser.END_TAG) {

					if(name.equalsIgnoreCase(EDITION_TAG)){
						// The purchase state is looked up at the closing tag, so it uses the
						// purchase ID of the fully read edition.
						item.setBought(purchaseDatabase.isItemPurchased(item.getPurchaseID()));
						paperDatabase.insertEdition(item);
												
					}
				}
				parserEvent = parser.next();
			}

			// There is no finally block, so the same cleanup is repeated in the catch branch.
			purchaseDatabase.close();
			paperDatabase.close();
			IOUtilities.closeStream(input);

		}catch (Exception e) {
			purchaseDatabase.close();
			paperDatabase.close();
			IOUtilities.closeStream(input);
			return false;
		}
		
		return true;
	}

	/**
	 * Reloads the supplements and pages of one edition from its xml path, assigning IDs by
	 * counting opening tags rather than taking them from the feed.
	 */
	public static boolean parse(Context context, Edition edition){
		
		PaperDatabase db = new PaperDatabase(context);
		Supplement suplement = null;
		Page page = null;
		
		// Both counters start at 0 on every call and grow by one per opening tag, and pages are
		// numbered across the whole edition, not per supplement. For example, supplements holding
		// 3 and 2 pages get IDs 1 and 2, and their pages get 1 to 3 and 4 to 5.
		long suplementCounter = 0;
		long pageCounter = 0;
		
		InputStream input = null;
		
		try {
			
			// All supplements and pages stored for this edition are removed before the fetch and
			// rebuilt under the same IDs.
			db.deleteSuplements(edition.getPurchaseID());
			
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(edition.getXmlPath());
			parser.setInput(input, null);

			int parserEvent = parser.getEventType();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();
				
				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(SUPLEMENT_TAG)){
						suplement = new Supplement();
						suplementCounter += 1;
						suplement.setId(suplementCounter);
						
					} else if(name.equalsIgnoreCase(SUPLEMENT_KEY_TAG)){
						suplement.setKey(parser.nextText());
						
					} else if(name.equalsIgnoreCase(SUPLEMENT_NAME_TAG)){
						suplement.setName(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_TAG)){
						page = new Page();
						pageCounter += 1;
						page.setId(pageCounter);
						
					} else if(name.equalsIgnoreCase(PAGE_NUMBER_TAG)){
						page.setNumber(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_THUMB_TAG)){
						page.setThumb(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_TOTAL_ARTICLES_TAG)){
						page.setTotalArticles(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_DOUBLE_TAG)){
						// Here and in the other boolean fields, only the text "true" in any letter
						// case gives true.
						page.setDoublePage(parser.nextText().equalsIgnoreCase("true"));
						
					} else if(name.equalsIgnoreCase(PAGE_UNAVAIABLE_TAG)){
						page.setUnavaiable(parser.nextText().equalsIgnoreCase("true"));
						
					} else if(name.equalsIgnoreCase(PAGE_XML_TAG)){
						page.setXmlPath(parser.nextText());
						
					} else if(name.equalsIgnoreCase(PAGE_PUBLICITY_TAG)){
						page.setPublicity(parser.nextText().equalsIgnoreCase("true"));
						
					}
					
				} else if (parserEvent == XmlPullParser.END_TAG) {

					if(name.equalsIgnoreCase(SUPLEMENT_TAG)){
						// A supplement is stored only at its closing tag, after its key and name
						// have been read.
						db.insertSuplement(edition.getPurchaseID(), suplement);
												
					} else if(name.equalsIgnoreCase(PAGE_TAG)){
						// A page is linked to whichever supplement was opened last, so a page
						// element must come inside or after a supplement. A page before any
						// supplement leaves suplement null and ends the parse with false.
						db.insertPage(edition.getPurchaseID(), suplement.getId(), page);
					}
					
				}
				parserEvent = parser.next();
			}
			
			db.close();
			IOUtilities.closeStream(input);
			
		}catch (Exception e) {
			db.close();
			IOUtilities.closeStream(input);
			return false;
		}
		
		return true;

	}

	/**
	 * Loads the articles of one page, with their notes and components, and stores them under the
	 * given edition and supplement and under the page's own ID.
	 */
	public static boolean parse(Context context, Page page, long suplementID, String editionID){
		
		PaperDatabase db = new PaperDatabase(context);
		
		// Only one article, one note and one component are open at a time, and each is replaced
		// when its opening tag appears again.
		PaperArticle article = null;
		ColumnNote note = null;
		Component component = null;
		
		// Shared tags are routed to the note or component currently open
		boolean isNote = false;
		boolean isComponent = false;
		
		InputStream input = null;
		
		try {
			
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(page.getXmlPath());
			parser.setInput(input, null);
			
			int parserEvent = parser.getEventType();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();

				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(ARTICLE_TAG)){
						article = new PaperArticle();
						
					} else if(name.equalsIgnoreCase(ARTICLE_ID_TAG)){
						// Article IDs come from the feed and must parse as long, so a non-numeric
						// ID throws and the method returns false. The stored article with this ID
						// is deleted at once, so the one rebuilt below replaces it.
						article.setId(Long.parseLong(parser.nextText()));						
						db.deleteArticle(article.getId());
						
					} else if(name.equalsIgnoreCase(ARTICLE_TYPE_TAG)){
						// Inside a component, type goes to the component; everywhere else,
						// including inside a note, it goes to the article.
						if(isComponent){
							component.setType(parser.nextText());
						} else {
							article.setType(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(ARTICLE_THEME_TAG)){
						article.setTheme(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_TITLE_TAG)){
						if(isComponent){
							component.setTitle(parser.nextText());
						} else {
							article.setTitle(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(ARTICLE_SUBTITLE_TAG)){
						article.setSubtitle(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_AUTHOR_TAG)){
						article.setAuthor(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_EMAIL_TAG)){
						article.setEmail(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_PDF_TAG)){
						article.setPdf(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_PDF_SIZE_TAG)){
						article.setPdfSize(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_GALLERY_TAG)){
						article.setGalleryUrl(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_TABLES_TAG)){
						article.setTablesContent(parser.nextText());
						
					} else if(name.equalsIgnoreCase(ARTICLE_LOCATION_TAG)){
						article.setLocation(parser.nextText());
						
					} else if(name.equalsIgnoreCase(NOTE_TAG)){
						note = new ColumnNote();
						isNote = true;
						
					} else if(name.equalsIgnoreCase(NOTE_TITLE_TAG)){
						note.setTitle(parser.nextText());
						
					} else if(name.equalsIgnoreCase(TEXT_TAG)){
						// Text and image fields go to the note while one is open and to the
						// article otherwise; components never receive them.
						if(isNote){
							note.setText(parser.nextText());
						} else {
							article.setText(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(IMAGE_URL_TAG)){
						if(isNote){
							note.setImageUrl(parser.nextText());
						} else {
							article.setImageUrl(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(IMAGE_HOOK_TAG)){
						if(isNote){
							note.setImageHook(parser.nextText());
						} else {
							article.setImageHook(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(IMAGE_CREDITS_TAG)){
						if(isNote){
							note.setImageCredits(parser.nextText());
						} else {
							article.setImageCredits(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(COMPONENT_TAG)){
						component = new Component();
						isComponent = true;
						
					} else if(name.equalsIgnoreCase(COMPONENT_TYPE_TAG)){
						component.setType(parser.nextText());
						
					} else if(name.equalsIgnoreCase(COMPONENT_LINK_TAG)){
						component.setLink(parser.nextText());
						
					} else if(name.equalsIgnoreCase(COMPONENT_SIZE_TAG)){
						component.setSize(parser.nextText());
						
					}
				} else if (parserEvent == XmlPullParser.END_TAG) {

					if(name.equalsIgnoreCase(ARTICLE_TAG)){
						// An article is inserted only at its closing tag, after its notes and
						// components have already been stored under its ID.
						db.insertArticle(editionID, suplementID, page.getId(), article);
						
					} else if(name.equalsIgnoreCase(NOTE_TAG)){
						// Notes and components are keyed by the article's ID, so the article's id
						// tag must come before them. The flag is cleared so that later shared tags
						// go back to the article.
						db.insertNote(article.getId(), note);
						isNote = false;
						
					} else if(name.equalsIgnoreCase(COMPONENT_TAG)){
						db.insertComponent(article.getId(), component);
						isComponent = false;
						
					}
				}
				parserEvent = parser.next();
			}
			
			db.close();
			IOUtilities.closeStream(input);
			
		}catch (Exception e) {
			db.close();
			IOUtilities.closeStream(input);
			return false;
		}
		
		return true;
	}

}
