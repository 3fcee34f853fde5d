/*
 * Static XmlPullParser routines that download XML through HttpManager and write the results to
 * ArticlesDatabase. parse(context, url, section) and parseData replace the article list of a
 * section. parse(context, article, ...) fills in one article's detail fields and updates its row.
 * parseSubjects inserts one Subject for each section element. Each routine creates an object at
 * its opening tag, fills it from the text of its child elements and stores it at the closing tag.
 * On success or on any exception it closes the database and the stream, and it returns false if an
 * exception occurred.
 */
package com.quamevan.base.journal.xml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.model.Subject;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

@SuppressLint("DefaultLocale")
public class ArticleXmlParser {

	private static final String TAG = "ArticleXmlParser"; 
	
	private static final String DATE = "date";
	private static final String SUBTITLE = "subtitle";
    private static final String TITLE = "title";
    private static final String LINK = "link";
    private static final String CONTENT = "content";
    private static final String THUMB = "thumb";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String PHOTO_TITLE = "photo-title";
    private static final String PHOTO = "photo";
    private static final String PHOTO_CREDIT = "photo-credit";
    private static final String SECTION = "section";
    private static final String ARTICLE = "article"; 
	private static final String ARTICLE_TAG = "tag";
	private static final String AD = "ad";
	private static final String AD_DESCRIPTION = "description";
    
	
	public static boolean parse(Context context, String url, String section){
		boolean isSuccess = true;
		ArticlesDatabase db = new ArticlesDatabase(context);
		InputStream input = null;
		
		try {
			// The section is cleared before the download, so a network or parse failure leaves it
			// empty or partly refilled.
			db.deleteSection(section);
			
			Article article = null;
			
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			// A null encoding lets the parser work out the encoding from the XML declaration.
			parser.setInput(input,null);
	
			int eventType = parser.getEventType();
			
		    while (eventType!=XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		            case XmlPullParser.START_TAG:
	                    String nodeName = parser.getName(); 
	                    // Child tags that appear before the first article element call into a null
	                    // article. The NullPointerException is caught and the whole call returns
	                    // false.
	                    if(nodeName.equalsIgnoreCase(ARTICLE)){
	                    	article = new Article();
	                    	article.setSection(section);
	                    }else if(nodeName.equalsIgnoreCase(ID)){
	                        // An id that is not numeric throws NumberFormatException, which also
	                        // makes the method return false.
	                        article.setId(Integer.parseInt(parser.nextText()));
	                    }else if(nodeName.equalsIgnoreCase(TITLE)){
	                    	article.setTitle(parser.nextText());
	                    }else if(nodeName.equalsIgnoreCase(SUBTITLE)){
	                    	article.setSubtitle(parser.nextText());
	                    }else if(nodeName.equalsIgnoreCase(ARTICLE_TAG)){
	                    	// nextText leaves the parser on the field's end tag, and next() then
	                    	// moves past it, so the END_TAG case sees only container elements such
	                    	// as article.
	                    	article.setTag(parser.nextText());
	                    }else if(nodeName.equalsIgnoreCase(THUMB)){
	                    	article.setThumb(parser.nextText());
	                    }else if(nodeName.equalsIgnoreCase(DATE)){
	                    	article.setDate(parser.nextText());
	                    }
		                break;
	                case XmlPullParser.END_TAG:
	                   nodeName = parser.getName(); 
	                   // The article is stored only when its closing tag arrives, with whatever
	                   // fields were read inside it.
	                   if(nodeName.equalsIgnoreCase(ARTICLE)){	                    	
	                	   db.insertArticle(article);
					   }
	                // END_TAG has no break and falls through into this empty case, which ends the
	                // switch.
	                case XmlPullParser.TEXT:
	                    
	                    break;
		        }
	            eventType = parser.next();
		    }
		    
		    db.close();
		    
		    IOUtilities.closeStream(input);
		}catch (Exception e) {
			db.close();
			IOUtilities.closeStream(input);
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	public static boolean parse(Context context, Article article, String urlDetail, String urlChannel){
		boolean isSuccess = true;

		// An article that already has content is not downloaded again, and the method returns
		// true.
		if(article.getContent() == null || article.getContent().length() <= 0){
			ArticlesDatabase db = null;
			InputStream input = null;
			try {
				db = new ArticlesDatabase(context);
				
				XmlPullParser parser = Xml.newPullParser();
				// The channel string is appended to the detail URL with no separator added.
				String url =  urlDetail.concat(urlChannel);
				input = HttpManager.getInstance().loadUrl(url);
				parser.setInput(input,null);
				
				int eventType;
				eventType = parser.getEventType();
				// Set by an ad tag, so the next link goes to productLink in lower case. Example:
				// ad, link "Shop/X" stores productLink "shop/x" and clears the flag, and a later
				// link fills setLink.
				boolean flagProductMsg = false;
				
		        while (eventType!=XmlPullParser.END_DOCUMENT){
		            switch (eventType) {
		                case XmlPullParser.START_TAG:
		                    String nodeName = parser.getName();
		                    if(nodeName.equalsIgnoreCase(CONTENT)){
		                    	article.setContent(parser.nextText());
		                    }else if(nodeName.equals(DATE)){
	                    		article.setDate(parser.nextText());
		                    }else if(nodeName.equalsIgnoreCase(PHOTO)){
		                    	article.setPhoto(parser.nextText());
		                    }else if(nodeName.equalsIgnoreCase(PHOTO_CREDIT)){
		                    	article.setPhotoCredit(parser.nextText());
		                    }else if(nodeName.equalsIgnoreCase(PHOTO_TITLE)){
		                    	article.setPhotoTitle(parser.nextText());
		                    }else if(nodeName.equalsIgnoreCase(LINK)){
		                    	if(flagProductMsg){
		                    		article.setProductLink(parser.nextText().toLowerCase());  
		                    		flagProductMsg = false;
		                    	}else{
			                    	article.setLink(parser.nextText());
		                    	}
			                }else if(nodeName.equalsIgnoreCase(AD)){
	                    		flagProductMsg = true;
		                    }else if(nodeName.equalsIgnoreCase(AD_DESCRIPTION)){
		                    	article.setProductMessage(parser.nextText());
		                    }
		                	break;
		                case XmlPullParser.END_TAG:
		                    break;
		            }
		            eventType = parser.next();
		        }
		        
		        // Runs only after the whole document has been read; any exception skips the update
		        // and the row stays unchanged.
		        db.updateArticle(article);
		        
		        db.close();
		        
		        IOUtilities.closeStream(input);
			} catch (Exception e) {
				isSuccess = false;
				if(db != null) db.close();
				IOUtilities.closeStream(input);
			}
		}
		
		return isSuccess;
	}
	    
	public static boolean parseSubjects(Context context, String url){
		boolean isSuccess = true;
		ArticlesDatabase db = null;
		InputStream input = null;
		try {
			db = new ArticlesDatabase(context);
			input = HttpManager.getInstance().loadUrl(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input,null);
	
			int eventType = parser.getEventType();
			Subject subject = null;
			
		    while (eventType!=XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		            case XmlPullParser.START_TAG:
		                    String nodeName = parser.getName(); 
		                    // Two separate ifs: a section tag starts a new Subject and also goes
		                    // through the id/name checks, which it never matches.
		                    if(nodeName.equalsIgnoreCase(SECTION))
		                    	subject = new Subject();
		                    if(nodeName.equalsIgnoreCase(ID)){
		                    	// An id or name tag before any section element calls into a null
		                    	// subject, and the method returns false.
		                    	subject.setId(Integer.parseInt(parser.nextText()));
		                    }else if(nodeName.equalsIgnoreCase(NAME))
		                    	subject.setName(parser.nextText());
		                   
		                    break;
		            
		                case XmlPullParser.END_TAG:
		                    nodeName = parser.getName(); 
		                    if(nodeName.equalsIgnoreCase(SECTION))
		                    	db.insertSubject(subject);
		                    
		                    break;
		                case XmlPullParser.TEXT:
		                    
		                    break;
		        }
		        eventType = parser.next();
		    }
		    
		    db.close();
		    
		    IOUtilities.closeStream(input);
		} catch (Exception e) {
			isSuccess = false;
			if(db != null) db.close();
			IOUtilities.closeStream(input);
		}
		
		return isSuccess;
	}
	    
	  
	
	public static boolean parseData(Context context, String url, String subject){
		boolean isSuccess = true;
		ArticlesDatabase db = new ArticlesDatabase(context);
		InputStream input = null;
		try {
			// Same pattern as parse(context, url, section), but only the date is read for each
			// article.
			db.deleteSection(subject);
			
			Article article = null;
			
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input,null);
	
			int eventType = parser.getEventType();
			
		    while (eventType!=XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		            case XmlPullParser.START_TAG:
		                    String nodeName = parser.getName(); 
		                    // Fields other than date are left unset on these rows.
		                    if(nodeName.equalsIgnoreCase(ARTICLE)){
		                    	article = new Article();
		                    	article.setSection(subject);
		                    }else if(nodeName.equalsIgnoreCase(DATE)){
		                        article.setDate(parser.nextText());
		                    }
		                
		                    break;
		            
		                case XmlPullParser.END_TAG:
		                	nodeName = parser.getName(); 
		                	if(nodeName.equalsIgnoreCase(ARTICLE)){	                    	
		                		db.insertArticle(article);
		                	}
		                    break;
		                case XmlPullParser.TEXT:
		                    
		                    break;
		        }
		        eventType = parser.next();
		    }
		    
		    db.close();
		    
		    IOUtilities.closeStream(input);
		}catch (Exception e) {
			db.close();
			IOUtilities.closeStream(input);
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	/**
	 * Instance method that writes a fixed message to the log at error level under TAG.
	 */
	public void whatever() {
		Log.e(TAG, "QUALQUER TRACE INUTIL");
	}
	
}
