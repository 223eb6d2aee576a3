/*
 * Downloads one banner image from a URL into the "RB Image" folder under the app folder on
 * external storage, as an AsyncTask. onPreExecute takes a partial wake lock, and onPostExecute or
 * onCancelled releases it, so the lock is held for the whole background copy. doInBackground
 * returns null on success or cancellation and a text message on any failure; the callbacks here do
 * not read that message.
 */
package com.jalvara.bhaskar.function;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import com.jalvara.bhaskar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBannerImage extends AsyncTask<String, Integer, String> {
      private Context context;
      private PowerManager.WakeLock mWakeLock;
      String outputFile,imgName = "";
      int position;
      /**
       * imgName becomes the file name inside the folder. The URL to download is passed separately
       * as the first execute argument.
       */
      public DownloadBannerImage(Context context, String imgName) {
         this.context = context;
         this.imgName = imgName;
      }

      @Override
      protected String doInBackground(String... sUrl) {
         InputStream input = null;
         OutputStream output = null;
         HttpURLConnection connection = null;
         try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
               return "Server returned HTTP " + connection.getResponseCode()
                     + " " + connection.getResponseMessage();
            }
            // this will be useful to display download percentage might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
           
            String wallpaperDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.app_folder)+"/RB Image";
            outputFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.app_folder)+"/RB Image/"+imgName;
                       
            File wallpaperDirectory = new File(wallpaperDirectoryPath);
			// mkdirs creates any missing parent folders. Its result is not checked, so a failure
			// only shows up later, when the output stream is opened.
			wallpaperDirectory.mkdirs();
			String directoryPath = wallpaperDirectory.getCanonicalPath() + File.separator;
			// Canonical paths resolve any ".." or separators in imgName. A name that would land
			// outside the folder returns a message before any file is opened.
			if (!new File(outputFile).getCanonicalPath().startsWith(directoryPath)) {
               return "Invalid image name " + imgName;
			}
			
			
				
            output = new FileOutputStream(outputFile);
                 
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[4096];
            long total = 0;
              int count;
            while ((count = input.read(data)) != -1) {
               // allow canceling; the partial file is removed
               if (isCancelled()) {
                  input.close();
                  output.close();
                  
                  String nameCancel = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getString(R.string.app_folder)+"/RB Image/"+imgName;
    		      File file = new File(nameCancel);
    				  // The file is deleted by a rebuilt path equal to outputFile. Returning null
    				  // here ends the task without writing the rest of the data.
    				  if (file.delete()){
    					  System.out.println("File Deleted...");
    					
    				  }else{
    					  System.out.println("File not deleted");
    					  
    				  }
                  return null;
               }
               total += count;
               // publishing the progress....
                  // only if total length is known
               if (fileLength > 0)
                  publishProgress((int) (total * 100 / fileLength));
               output.write(data, 0, count);
                  
            }
         } catch (Exception e) {
            // Any exception, including a malformed URL, becomes the task result as its string. The
            // finally block still closes the streams and the connection.
            return e.toString();
         } finally {
            try {
               if (output != null)
                 output.close();
               if (input != null)
                  input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
               connection.disconnect();
         }
         return null;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // take CPU lock to prevent CPU from going off if the user  presses the power button during download
         PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         // The lock is tagged with this class name. A partial lock keeps the CPU running while the
         // screen may turn off.
         mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
         mWakeLock.acquire();
      }

      @Override
      protected void onProgressUpdate(Integer... progress) {
         super.onProgressUpdate(progress);
      }

      @Override
      protected void onPostExecute(String result) {
         // Releases the lock taken in onPreExecute, whether the download succeeded or returned an
         // error message.
         mWakeLock.release();
    };

      @Override
      protected void onCancelled(String result) {
         mWakeLock.release();
      }

  
}
