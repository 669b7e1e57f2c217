/*
 * Works out names and file Uris for downloads in the public Downloads folder on external storage.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** Where downloads go. */
public class FileManager
{
    private File getDownloadFolder()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadFolder()
    {
        // mkdirs creates any missing parents and does nothing when the folder already exists.
        getDownloadFolder().mkdirs();
    }

    public String getDownloadFileName(String contentDisposition, String url, String mimeType)
    {
        // guessFileName takes the URL first, so its argument order differs from this method's.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName)
    {
        return Uri.fromFile(new File(getDownloadFolder(), fileName));
    }
}
