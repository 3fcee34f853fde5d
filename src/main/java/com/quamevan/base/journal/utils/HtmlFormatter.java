/*
 * Builds the HTML page for an article by filling marker strings in a template loaded from app
 * assets. Web-article templates come in through setTemplate and setTemplateNoPhoto, while
 * loadPaperTemplate reads the printed-edition pair itself; each pair must be in place before the
 * matching formatt overload runs. Each formatt picks the photo or no-photo template by whether the
 * article has an image. It then replaces each marker once with quoted, dollar-escaped article
 * text.
 */
package com.quamevan.base.journal.utils;

import android.content.Context;

import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.model.PaperArticle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

public class HtmlFormatter {
	private static final String MARKER_TAG = "@TAG@";
	private static final String MARKER_PHOTO = "@PHOTO@";
	private static final String MARKER_PHOTO_DESCRIPTION = "@PHOTO_DESCRIPTION@";
	private static final String MARKER_PHOTO_CREDIT = "@PHOTO_CREDIT@";
	private static final String MARKER_TITLE = "@TITLE@";
	private static final String MARKER_SUBTITLE = "@SUBTITLE@";
	private static final String MARKER_CONTENT = "@CONTENT@";
	private static final String MARKER_TIME = "@TIME@";
	private static final String MARKER_AUTHOR = "@AUTHOR_NAME@";
	private static final String MARKER_PRODUCT_VISIBILITY = "@PRODUCT_VISIBILITY@";
	
	/**
	 * Web-article templates; while they are null, formatt throws inside its try block and returns
	 * the error text.
	 */
	private static String template;
	private static String templateNoPhoto;
	
	/**
	 * Printed-edition templates, filled once by loadPaperTemplate.
	 */
	private static String paperTemplate;
	private static String paperTemplateNoPhoto;
	
	/**
	 * Returns null when the article has no content, the error text when any getter or template is
	 * null, and the filled page otherwise.
	 */
	public static String formatt(Article article)
	{
		try
		{
			if (article.getContent() != null && article.getContent().length() > 0)
			{
				String html;
				// se a not\u00edcia tem foto:
				if (article.getPhoto() != null && article.getPhoto().length() > 0)
				{
					// replaceFirst treats the marker as a regex, which works because '@', letters
					// and underscores have no special meaning there; only the first occurrence of
					// each marker is filled.
					html = template.replaceFirst(MARKER_TAG, Matcher.quoteReplacement(article.getTag()));
					html = html.replaceFirst(MARKER_PHOTO, Matcher.quoteReplacement(article.getThumb()));
					html = html.replaceFirst(MARKER_PHOTO_DESCRIPTION, Matcher.quoteReplacement(article.getPhotoTitle().replaceAll("\\$", "&#x24;")));
					html = html.replaceFirst(MARKER_PHOTO_CREDIT, Matcher.quoteReplacement(article.getPhotoCredit().replaceAll("\\$", "&#x24;")));
				}
				else
				{
					html = templateNoPhoto.replaceFirst(MARKER_TAG, Matcher.quoteReplacement(article.getTag()));
				}
				html = html.replaceFirst(MARKER_TIME, Matcher.quoteReplacement(article.getFullDate()));
				html = html.replaceFirst(MARKER_TITLE, Matcher.quoteReplacement(article.getTitle().replaceAll("\\$", "&#x24;")));
				html = html.replaceFirst(MARKER_SUBTITLE, Matcher.quoteReplacement(article.getSubtitle().replaceAll("\\$", "&#x24;")));
				// '$' becomes an entity and quoteReplacement keeps a '\' literal, so replaceFirst reads
				// no group reference or escape in the article's text
				html = html.replaceFirst(MARKER_CONTENT, Matcher.quoteReplacement(article.getContent().replaceAll("\\$", "&#x24;")));
				// The value is one of two fixed words with no '$' or backslash, so it needs no
				// quoting: a non-empty product link gives inherit, anything else gives hidden.
				html = html.replaceFirst(MARKER_PRODUCT_VISIBILITY,(article.getProductLink()!=null && !article.getProductLink().equals(""))?"inherit":"hidden");
				return html;
			}
		}
		catch (Exception e)
		{
			return "Erro ao formatar not\u00edcia";
		}
		return null;
	}
	
	/**
	 * Unlike the web-article overload, this fills an author marker instead of a time marker and
	 * never returns null, even for empty content.
	 */
	public static String formatt(PaperArticle article)
	{
		String html;
		try
		{
			// se a not\u00edcia tem foto:
			if (article.getImageUrl() != null && article.getImageUrl().length() > 0)
			{
				html = paperTemplate.replaceFirst(MARKER_TAG, Matcher.quoteReplacement(article.getTag()));
				html = html.replaceFirst(MARKER_PHOTO, Matcher.quoteReplacement(article.getImageUrl()));
				html = html.replaceFirst(MARKER_PHOTO_DESCRIPTION, Matcher.quoteReplacement(article.getImageHook().replaceAll("\\$", "&#x24;")));
				html = html.replaceFirst(MARKER_PHOTO_CREDIT, Matcher.quoteReplacement(article.getImageCredits().replaceAll("\\$", "&#x24;")));
			}
			else
			{
				html = paperTemplateNoPhoto.replaceFirst(MARKER_TAG, Matcher.quoteReplacement(article.getTag()));
			}
			html = html.replaceFirst(MARKER_TITLE, Matcher.quoteReplacement(article.getTitle().replaceAll("\\$", "&#x24;")));
			html = html.replaceFirst(MARKER_SUBTITLE, Matcher.quoteReplacement(article.getSubtitle().replaceAll("\\$", "&#x24;")));
			// '$' becomes an entity and quoteReplacement keeps a '\' literal, so replaceFirst reads
			// no group reference or escape in the article's text
			html = html.replaceFirst(MARKER_CONTENT, Matcher.quoteReplacement(article.getContent().replaceAll("\\$", "&#x24;")));
			html = html.replaceFirst(MARKER_AUTHOR, Matcher.quoteReplacement(article.getAuthor()));
			return html;
		}
		catch (Exception e)
		{
			return "Erro ao formatar not\u00edcia";
		}
	}
	
	public static String loadTemplate(Context context, String baseFile)
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			// Any failure while opening or reading is swallowed, and the method returns whatever
			// was read so far, which may be an empty string.
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(baseFile)));
			String output;
			while ((output = in.readLine()) != null)
			{
				// readLine strips line terminators, so the whole template ends up on one line.
				builder.append(output);
			}
			in.close();
		}
		catch (Exception e)
		{}
		return builder.toString();
	}
	
	public static void loadPaperTemplate(Context context)
	{
		// Each template loads only while it is null; an empty string from a failed read is not
		// null, so that load is not retried.
		if (paperTemplate == null)
		{
			paperTemplate = loadTemplate(context, "noticia_impressa.html");
		}
		if (paperTemplateNoPhoto == null)
		{
			paperTemplateNoPhoto = loadTemplate(context, "noticia_impressa_nophoto.html");
		}
	}

	public static String getTemplateNoPhoto() {
		return templateNoPhoto;
	}

	public static void setTemplateNoPhoto(String templateNoPhoto) {
		HtmlFormatter.templateNoPhoto = templateNoPhoto;
	}

	public static String getTemplate() {
		return template;
	}

	public static void setTemplate(String template) {
		HtmlFormatter.template = template;
	}

}
