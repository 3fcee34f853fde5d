/*
 * Pull-parses gallery XML fetched through HttpManager. parse(context, url) replaces every gallery
 * in GalleryDatabase. parse(context, url, gallery) replaces one gallery's photos in the database
 * and also appends them to the gallery's in-memory list. parseSingleGallery builds a PhotoGallery
 * and its photos in memory without touching storage. Items are created at their opening tag,
 * filled from their children and committed at their closing tag. The storing variants return false
 * on any exception; parseSingleGallery returns null.
 */
package com.quamevan.base.journal.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.base.journal.db.GalleryDatabase;
import com.quamevan.base.journal.model.Photo;
import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class GalleryXmlParser {
	
	private static final String TAG = "GalleryXmlParser"; 
	
    public static final String GALLERY = "gallery";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String THUMB = "thumb";
    public static final String DATE = "date";
    public static final String GROUP = "group";
    public static final String PHOTO = "photo";
    public static final String URL = "url";
    public static final String CREDIT = "credit";
    
    public static boolean parse(Context context, String url) {
    	boolean isSuccess = true;
		GalleryDatabase db = new GalleryDatabase(context);
		// Runs before the try and before the download, so a failed fetch or parse leaves the table
		// empty or partly refilled.
		db.deleteAll();
		InputStream input = null;
		try {
			PhotoGallery gallery = null;
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input,null);
			
			int eventType = parser.getEventType();
			
		    while (eventType!=XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		            case XmlPullParser.START_TAG:
		                    String nodeName = parser.getName(); 
		                    if(nodeName.equalsIgnoreCase(GALLERY))
		                    	gallery = new PhotoGallery();
		                    // Any id tag updates the current gallery; one that appears before the
		                    // first gallery element calls into a null gallery and the method
		                    // returns false.
		                    if(nodeName.equalsIgnoreCase(ID)){
		                    	gallery.setId(Integer.parseInt(parser.nextText()));
		                    }else if(nodeName.equalsIgnoreCase(THUMB))
		                    	gallery.setThumb(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(TITLE))
		                    	gallery.setTitle(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(DESCRIPTION))
		                    	gallery.setDescription(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(DATE))
		                    	gallery.setDate(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(GROUP))
		                    	gallery.setGroup(Integer.parseInt(parser.nextText()));
		                    break;
		            
		                case XmlPullParser.END_TAG:
		                    nodeName = parser.getName(); 
		                    if(nodeName.equalsIgnoreCase(GALLERY))
		                    	db.insertGallery(gallery);
		                    break;
		                case XmlPullParser.TEXT:
		                    
		                    break;
		        }
		        eventType = parser.next();
		    }
		    
		    IOUtilities.closeStream(input);
		    db.close();
		} catch (Exception e) {
			IOUtilities.closeStream(input);
			db.close();
			isSuccess = false;
		}
		return isSuccess;
	}
    
    public static boolean parse(Context context, String url, PhotoGallery gallery) {
    	boolean isSuccess = true;
		GalleryDatabase db = new GalleryDatabase(context);
		// Only the stored rows are cleared; gallery.getPhotos() is not emptied, so parsed photos
		// are added after whatever it already holds.
		db.deletePhotos(gallery.getId());
		InputStream input = null;
		try {
			Photo photo = null;
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input,null);
	
			int eventType = parser.getEventType();
			
		    while (eventType!=XmlPullParser.END_DOCUMENT) {
		        switch (eventType) {
		            case XmlPullParser.START_TAG:
		                    String nodeName = parser.getName(); 
		                    if(nodeName.equalsIgnoreCase(PHOTO))
		                    	photo = new Photo();
		                    // thumb, url or credit before the first photo calls into a null photo
		                    // and the method returns false. photo is not reset after it is stored,
		                    // so these tags go to the most recent photo.
		                    if(nodeName.equalsIgnoreCase(THUMB))
		                    	photo.setThumb(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(URL))                    
		                    		photo.setUrl(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(CREDIT))
		                    	photo.setCredit(parser.nextText());
		                    else if(nodeName.equalsIgnoreCase(TITLE)){
		                        // The null check lets a title or date before the first photo, such
		                        // as the gallery's own, be skipped instead of failing.
		                        if(photo != null)
		                            photo.setTitle(parser.nextText());
		                    }else if(nodeName.equalsIgnoreCase(DATE)){
		                        if(photo != null)
		                            photo.setDate(parser.nextText());
		                    }
		                    break;
		            
		                case XmlPullParser.END_TAG:
		                    nodeName = parser.getName(); 
		                    if(nodeName.equalsIgnoreCase(PHOTO)){
		                    	// Each photo goes both into the caller's gallery object and into
		                    	// the database under that gallery's id.
		                    	gallery.getPhotos().add(photo);
		                    	db.insertPhoto(gallery.getId(), photo);
		                    }
		                    break;
		                case XmlPullParser.TEXT:
		                    
		                    break;
		        }
		        eventType = parser.next();
		    }
		    
		    IOUtilities.closeStream(input);
		    db.close();
		    
		} catch (Exception e) {
			IOUtilities.closeStream(input);
			db.close();
			isSuccess = false;
		}
		return isSuccess;
	}
    
    public static PhotoGallery parseSingleGallery(Context context, String url) {

		PhotoGallery gallery = new PhotoGallery();
		Photo photo = null;

		boolean isPhotoNode = false;
		InputStream input = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName returns null for text and document events; only the tag cases
				// dereference it.
				String nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:

					// isPhotoNode separates a photo's title and date from the gallery's own title
					// and date that sit outside any photo element.
					if (nodeName.equalsIgnoreCase(PHOTO)) {
						photo = new Photo();
						isPhotoNode = true;
					} else if (nodeName.equalsIgnoreCase(THUMB))
						photo.setThumb(parser.nextText());
					
					else if (nodeName.equalsIgnoreCase(URL))
						photo.setUrl(parser.nextText());
					
					else if (nodeName.equalsIgnoreCase(CREDIT))
						photo.setCredit(parser.nextText());
					
					else if (nodeName.equalsIgnoreCase(TITLE)) {
						if(isPhotoNode)
							photo.setTitle(parser.nextText());
						else
							gallery.setTitle(parser.nextText());
						
					} else if (nodeName.equalsIgnoreCase(DATE)) {
						if(isPhotoNode)
							photo.setDate(parser.nextText());
						else
							gallery.setDate(parser.nextText());							
					}
					break;

				case XmlPullParser.END_TAG:
					if (nodeName.equalsIgnoreCase(PHOTO)) {
						gallery.getPhotos().add(photo);
						// Cleared so that title and date tags after this photo go to the gallery
						// again.
						isPhotoNode = false;
					}
					break;
				case XmlPullParser.TEXT:

					break;
				}
				eventType = parser.next();
			}
			
			// The gallery is returned even when it has no photos or title.
			IOUtilities.closeStream(input);

		} catch (Exception e) {
			IOUtilities.closeStream(input);
			// Any failure, including a thumb, url or credit tag before the first photo, discards
			// the partial gallery and returns null.
			return null;
		}

		return gallery;
	}
}
