/*
 * Downloads a JSON feed from a fixed address and replaces the stored articles of one section with
 * an Article for each entry of its "news-list" array. It opens an ArticlesDatabase at the start
 * and closes it on success and in each caught failure, returning true only after every entry has
 * been inserted. The static fields jsonStr and newsListJsonArray keep the last response and array
 * between calls. Each text field is turned back into its ISO-8859-1 bytes and decoded again as
 * UTF-8.
 */
package com.quamevan.base.journal.xml;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.model.Article;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ArticleJsonParser {
		
	/**
	 * Static, so every call shares it and each call replaces the value left by the previous call.
	 */
	static String jsonStr = null;
    private static final String TAG_NEWSLIST = "news-list";
    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_SUBTITLE = "subtitle";
    private static final String TAG_TAG = "tag";
    private static final String TAG_THUMB = "thumb";
	 
    
	private static JSONArray newsListJsonArray = null;

	ArticlesDatabase db = null;
	
	
	public static boolean parseJson(Context context, String path, String section) {
		
		boolean status = false;
        
		// This local variable hides the instance field of the same name inside this static method.
		final ArticlesDatabase db = new ArticlesDatabase(context);
		
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The feed address is fixed; the path argument is not used
	        HttpGet httpGet = new HttpGet("http://journal.example/it/site/mobile/capa.json");
	 
	        HttpResponse httpResponse = httpClient.execute(httpGet);  
	        HttpEntity httpEntity = httpResponse.getEntity();
	        
	        jsonStr = EntityUtils.toString(httpEntity);
	         
	        if (jsonStr != null) {
				try {
					
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					newsListJsonArray = jsonObj.getJSONArray(TAG_NEWSLIST);
					
					// The section is cleared only once the news list has been read, so malformed
					// JSON or a missing list keeps the stored articles.
					db.deleteSection(section);
					
					for(int i = 0; i < newsListJsonArray.length(); i++) {
						
						// One row is inserted for each array index, even when the entry is not an
						// object; such a row has only its section set.
						Article article = new Article();
						
						article.setSection(section);
						
						// Retrieve each JSON object located on Array
						JSONObject newsJsonObject = newsListJsonArray.optJSONObject(i);
												
						if(newsJsonObject != null) {
							
							// News ID
							article.setId(newsJsonObject.optInt(TAG_ID));
							
							// News Title
							String titleString = newsJsonObject.optString(TAG_TITLE);
							// optString gives "" for a missing key. The round trip repairs UTF-8
							// text that was read as Latin-1: "Ã©" (bytes C3 A9) decodes to "é".
							String encodedTitle = new String (titleString.getBytes("ISO-8859-1"), "UTF-8");
							article.setTitle(encodedTitle);
							
							// News Subtitle
							String subtitleString = newsJsonObject.optString(TAG_SUBTITLE);
							String encodedSubtitle = new String (subtitleString.getBytes("ISO-8859-1"), "UTF-8");
							article.setSubtitle(encodedSubtitle);
							
							// News Tag
							String tagString = newsJsonObject.optString(TAG_TAG);
							String encodedTag = new String (tagString.getBytes("ISO-8859-1"), "UTF-8");
							article.setTag(encodedTag);
							
							// News Thumb
							String thumbString = newsJsonObject.optString(TAG_THUMB);
							String encodedThumb = new String (thumbString.getBytes("ISO-8859-1"), "UTF-8");
							article.setThumb(encodedThumb);
									
							// When the key exists, the raw value replaces the re-decoded one. The
							// re-decoded thumb therefore remains only when the key is absent, and
							// then it is an empty string.
							if(newsJsonObject.has(TAG_THUMB)){
								article.setThumb(newsJsonObject.optString(TAG_THUMB));
							}
						}
						
						db.insertArticle(article);
									        
					} // end of for loop that inserts values on database
					
					status = true;
					db.close();
					return status;
					
				} catch (JSONException e) {
					e.printStackTrace();
					status = false;
					db.close();
					return status;
				}
	        } else {
	        	status = false;
	        	db.close();
	        	return status;
			}
		} catch (UnsupportedEncodingException e) {
			status = false;
			db.close();
			e.printStackTrace();
			return status;
		} catch (ClientProtocolException e) {
			status = false;
			db.close();
			e.printStackTrace();
			return status;
		} catch (IOException e) {
			status = false;
			db.close();
			e.printStackTrace();
			return status;
		}
	}
}
