/*
 * Loads bitmaps for tablet editions through three layers: a soft-reference map keyed by URL, files
 * named by the MD5 hex of the URL, and HttpManager downloads. Edition artwork lives in a hidden
 * per-edition directory that FileManager builds from the purchase ID. cacheEdition fills that
 * directory and removeEditionCache deletes it, while other images go to the app cache directory.
 * setContext must be called first, since the file and network checks use the stored Context, even
 * inside loadEditionImage.
 */
package com.quamevan.base.journal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.model.TabletsSupplement;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

public class ResourcesManager {
	
	public static final String TAG = "ResourcesManager";
	
	private static Context context;

	/**
	 * Memory cache keyed by the full URL, unlike the disk files, which are keyed by its hash.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();
	
	private static Bitmap getCachedBitmap(String url)
	{
		Bitmap bmp = null;
		SoftReference<Bitmap> ref = bitmaps.get(url);
		if (ref != null)
		{
			bmp = ref.get();
			// The soft reference was cleared, so its stale entry is dropped and the caller loads
			// the image again.
			if (bmp == null)
			{
				bitmaps.remove(url);
			}
		}
		return bmp;
	}
	
	private static void cacheBitmap(String url, Bitmap bmp)
	{
		bitmaps.put(url, new SoftReference<Bitmap>(bmp));
	}
	
	private static void cacheBitmap(Bitmap bmp, File directory, String fileName)
	{
		Bitmap.CompressFormat format;
		// Names from generateHash are lowercase hex and cannot end in 'g', so those files are
		// always written as PNG; only a caller-given name ending in jpg gets JPEG.
		if (fileName.endsWith("jpg"))
			format = Bitmap.CompressFormat.JPEG;
		else
			format = Bitmap.CompressFormat.PNG;

		FileOutputStream fos = null;
		try {
			File temp = new File(directory, fileName);
			fos = new FileOutputStream(temp);
		} catch (FileNotFoundException e) {
			// No file to write to: the bitmap is not cached.
			return;
		}
		// Quality 100 only matters for JPEG; PNG is lossless and ignores it.
		bmp.compress(format, 100, fos);
		IOUtilities.flushStream(fos);
		IOUtilities.closeStream(fos);
	}
	
	public static Bitmap loadEditionImage(Context context, TabletsEdition edition, String url){
		Bitmap bmp = null;
		File directory = FileManager.getInstance().getCustomDirectory(context, "." + edition.getPurchaseID() + "/", false);
		// An undotted directory for the same purchase ID is moved into the dotted one and then
		// removed.
		File oldDirectory = FileManager.getInstance().getCustomDirectory(context, edition.getPurchaseID() + "/", false);
		if(oldDirectory.exists()){
			FileManager.getInstance().moveDirectory(oldDirectory, directory);
			FileManager.getInstance().deleteDirectory(oldDirectory);	
		}
		
		// Without an edition directory the image is still loaded and stored in the general cache,
		// but nothing is written for the edition.
		if(directory.exists()){
			String fileName = generateHash(url);
			File file = FileManager.getInstance().getAppFile(fileName, directory);
			if(file.exists())
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			else{
				try {
					// A missing file is fetched and then also written into the edition directory,
					// so the next call reads it from disk.
					bmp = loadImage(url);
					if(bmp!=null)
						downloadImage(url,directory);
				} catch (IOException e) {}
			}
		}
		else{
				try {
					bmp = loadImage(url);
				} catch (IOException e) {}
		}
		return bmp;
	}
	
	/**
	 * Uses the static Context and asks FileManager to create the directory, then stores the cover
	 * and every supplement and classifieds thumbnail in it.
	 */
	public static void cacheEdition(TabletsEdition edition){
		File directory = FileManager.getInstance().getCustomDirectory(context, "." + edition.getPurchaseID() + "/", true);
		downloadImage(edition.getCoverThumb(), directory);
		Iterator<TabletsSupplement> iterator;
		TabletsSupplement sup;
			iterator = edition.getSupplements().iterator();
			while(iterator.hasNext()){
				sup = iterator.next();
				downloadImage(sup.getThumb(), directory);
			}
			iterator = edition.getClassifiedsSupplements().iterator();
			while(iterator.hasNext()){
				sup = iterator.next();
				downloadImage(sup.getThumb(), directory);
			}
	}
	
	public static void downloadImage(String url, File directory){
		String fileName = generateHash(url);
		Bitmap bmp;
		try {
			bmp = loadImage(url, fileName, false);
			if (bmp != null)
			{
				cacheBitmap(bmp, directory, fileName);
			}
		} catch (IOException e) {}
	}
	
	/**
	 * Tries a stored file first, then the network only when HttpManager reports a connection;
	 * offline with no file, it returns null. With cache false, the download is not written to the
	 * cache directory, which leaves storage to the caller.
	 */
	private static Bitmap loadImage(String url, String fileName, boolean cache) throws IOException
	{
		Bitmap bmp = null;
		if (FileManager.getInstance().fileExist(context, fileName, true))
		{
			bmp = BitmapFactory.decodeFile(FileManager.getInstance().getAppFile(context, fileName, true).getAbsolutePath());
		}
		else
		if (HttpManager.getInstance().isConnected(context))
		{
			bmp = loadImageFromWeb(url);
			if (bmp != null)
			{
				if(cache)
					cacheBitmap(bmp, FileManager.getInstance().getCacheDirectory(context), fileName);
			}
		}
		return bmp;
	}
	
	public static Bitmap loadImage(String url) throws IOException
	{
		String imgFile = generateHash(url);
		return loadImage(url, imgFile, true);
	}
	
	public static Bitmap loadImageFromWeb(String url)
	{
		Bitmap bmp = getCachedBitmap(url);
		if (bmp == null)
		{
			bmp = HttpManager.getInstance().loadImage(url);
			if (bmp != null)
			{
				cacheBitmap(url, bmp);
			}
		}
		return bmp;
	}
	
	/**
	 * Deletes the same dotted per-edition directory that cacheEdition fills, removing every stored
	 * image for that edition.
	 */
	public static void removeEditionCache(TabletsEdition edition){
		File directory = FileManager.getInstance().getCustomDirectory(context, "." + edition.getPurchaseID() + "/", true);
		FileManager.getInstance().deleteDirectory(directory);
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, zero-padded so that 0x0A gives 0a, which
	 * makes 32 characters for MD5; if MD5 is unavailable the result is empty.
	 */
	public static String generateHash(String url) {
		String hashCode = "";
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5"); //$NON-NLS-1$
			digest.update(url.getBytes());

			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hashCode = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hashCode;
	}
	
	/**
	 * @return the context
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public static void setContext(Context context) {
		ResourcesManager.context = context;
	}
}
