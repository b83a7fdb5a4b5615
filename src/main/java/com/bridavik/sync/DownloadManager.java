/*
 * Streams one Google Drive file's content to a local file through the Drive client's own request
 * factory, so the GET carries that client's credentials. The constructor keeps only the download
 * URL from the metadata. download copies the body in 1 KB chunks and, if the copy fails, closes
 * the output and deletes the partial file. Every exception is swallowed, so the caller can't learn
 * from this class whether the file was written.
 */
package com.bridavik.sync;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadManager {

  private String donwloadUrl;
  private java.io.File toFile;


  public DownloadManager(com.google.api.services.drive.model.File file, java.io.File toFile) {
    this.donwloadUrl = file.getDownloadUrl();
    this.toFile = toFile;
  }

  public void download(Drive drive) {
    HttpResponse resp = null;
    try {
      resp = drive.getRequestFactory().buildGetRequest(new GenericUrl(donwloadUrl)).execute();
      InputStream iStream = resp.getContent();

      FileOutputStream outStream = null;
      try {
        outStream = new FileOutputStream(toFile) {
          @Override
          public void write(byte b[], int off, int len) throws IOException {
            super.write(b, off, len);
          }
        };
        byte[] buffer = new byte[1024];
        int len1 = 0;
        // read returns -1 at end of stream, which ends the loop.
        while ((len1 = iStream.read(buffer)) > 0) {
          outStream.write(buffer, 0, len1);
        }

        outStream.close();
      } catch (Exception e) {
        if (outStream != null) {
          try {
            outStream.close();
          } catch (IOException ioe) {
          }
        }
        // Deleting here keeps a truncated copy from being taken for a complete download.
        if (toFile.exists()) {
          toFile.delete();
        }
      }

    } catch (IOException e) {
    } finally {
      // Runs on success and on failure, releasing the HTTP connection either way.
      if (resp != null)
        try {
          resp.disconnect();
        } catch (IOException ioe) {
        } // closing quietly
    }
  }
}
