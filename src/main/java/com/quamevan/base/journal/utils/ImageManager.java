package com.quamevan.base.journal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * The Class ImageManager. The ImageManager is a Singleton class responsible for
 * caching images in memory and in the cache directory. The image is downloaded
 * from the web only if necessary
 */
@SuppressLint("NewApi")
public class ImageManager
{
	private static final String LOG_TAG = "ImageManager";
	
	private static ImageManager instance;
	
	private Context context;
	private File cacheDirectory;
	
	private HashMap<String, SoftReference<Bitmap>> memory;
	
	private ImageManager()
	{
		this.memory = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public Bitmap getImage(String url)
	{
		String hash = generateHash(url);
		
		Bitmap bmp = getImageFromMemory(hash);
		if (bmp == null)
			bmp = getImageFromFile(hash);
		if (bmp == null)
			bmp = getImageFromWeb(url, hash);
		return bmp;
	}
	
	private Bitmap getImageFromMemory(String hash)
	{
		Bitmap bmp = null;
		SoftReference<Bitmap> reference = memory.get(hash);
		if (reference != null)
		{
			bmp = reference.get();
		}
		return bmp;
	}
	
	private Bitmap getImageFromFile(String hash)
	{
		Bitmap bmp = null;
		File file = new File(cacheDirectory, hash);
		if (file.exists())
		{
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			// Cache the image in memory
			cacheInMemory(hash, bmp);
		}
		return bmp;
	}
	
	private Bitmap getImageFromWeb(String url, String hash)
	{
		Bitmap bmp = HttpManager.getInstance().loadImage(url);
		// detect problems on download manager
		if (bmp != null)
		{
			try
			{
				cache(bmp, hash);
				cacheInMemory(hash, bmp);
			}
			catch (FileNotFoundException e)
			{}
		}
		return bmp;
	}
	
	/**
	 * Cache the bmp in the cache directory.
	 * 
	 * @param bmp
	 *            the bmp to be cached.
	 */
	private void cache(Bitmap bmp, String hash) throws FileNotFoundException
	{
		File destiny = new File(cacheDirectory, hash);
		FileOutputStream stream = new FileOutputStream(destiny);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		IOUtilities.closeStream(stream);
	}
	
	/**
	 * Cache the bmp on the memory.
	 * 
	 * @param hash
	 *            the hash for the image
	 * @param bmp
	 *            the bmp to be cached.
	 */
	private void cacheInMemory(String hash, Bitmap bmp)
	{
		if (bmp != null)
		{
			memory.put(hash, new SoftReference<Bitmap>(bmp));
		}
	}
	
	/**
	 * Generate hash.
	 * 
	 * @param url
	 *            the url
	 * @return the string
	 */
	private String generateHash(String url)
	{
		String hashCode = "";
		try
		{
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			digest.update(url.getBytes());
			
			byte[] messageDigest = digest.digest();
			
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hashCode = hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{}
		return hashCode;
	}
	
	/**
	 * Gets the single instance of ImageManager.
	 * 
	 * @return single instance of ImageManager
	 */
	public static ImageManager getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		else
		{
			instance = new ImageManager();
			return instance;
		}
	}
	
	/**
	 * @return the context
	 */
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context)
	{
		this.context = context;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			this.cacheDirectory = context.getExternalCacheDir();
		if (this.cacheDirectory == null)
			this.cacheDirectory = context.getCacheDir();
	}
}
