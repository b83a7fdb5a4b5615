/*
 * Looks up the app's latest version on its Play Store page and shows it next to the installed
 * version. The lookup method fetches the page HTML over HttpURLConnection and cuts the version
 * text after a "softwareVersion" marker, returning null on any failure. onPostExecute formats the
 * installed version, compares the two texts part by part, and sets the second TextView to one of
 * two update strings, or blanks it if anything throws.
 */
package com.bridavik.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.popdiary.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The String result is the version text from the store page, or null when the fetch or lookup
 * fails.
 */
public class PlayVersionChecker extends AsyncTaskExecutorService<Void, Void, String> {
    private Context context;
    private TextView current_version;
    private TextView latest_version;

    public PlayVersionChecker(final Context context, final TextView current_version, final TextView latest_version) {
        this.context = context;
        this.current_version = current_version;
        this.latest_version = latest_version;
    }

    @Override
    protected void onPreExecute() {}

    /**
     * @return 플레이스토어의 최신버전
     */
    @Override
    protected String doInBackground(Void v) {
        // Uses this app's own package name, so the lookup is always for the running app.
        return getMarketVersionFast(context.getPackageName());
    }

    @Override
    protected void onPostExecute(String latest_strAppVer) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            // Worked example: versionName "2.3.1" and versionCode 1005 give "2.3.1 (6)". The
            // parenthesised number then takes part in the comparison below.
            String strAppVer = packageInfo.versionName + " (" + (packageInfo.versionCode - 999) + ")";
            current_version.setText(String.format(context.getString(R.string.update_08), strAppVer));

            // This compares the numeric parts of both texts in order. A null lookup result
            // throws here, and the catch blanks the latest-version view.
            if (compareVersions(latest_strAppVer, strAppVer) > 0) {
                latest_version.setText(context.getString(R.string.update_09));
            } else {
                latest_version.setText(context.getString(R.string.update_07));
            }
        } catch (Exception e) {
            e.printStackTrace();
            latest_version.setText("");
        }
    }

    /**
     * Drops leading non-digits, splits on runs of non-digits, and compares the parts as longs. A
     * missing or empty part counts as -1. Example: "2.10" against "2.3.1 (6)" gives 10 > 3, so 1.
     * "2.3.1" against "2.3.1 (6)" reaches -1 < 6, so -1. A part too long for a long throws
     * NumberFormatException, which the caller's catch handles.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.replaceAll("^\\D+", "").split("\\D+");
        String[] pb = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : -1;
            long nb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : -1;
            if (na != nb) return na < nb ? -1 : 1;
        }
        return 0;
    }

    private String getMarketVersion(String packagename) {
        try {
            Document doc = Jsoup.connect("https://market.android.com/details?id=" + packagename).get();
            Elements Version = doc.select(".contentStr");
            for (Element mElement : Version) {
                if (mElement.attr("itemprop").equals("softwareVersion")) {
                    return mElement.text().trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private String getMarketVersionFast(String packagename) {
    	
    	String sRet = null;
    	String respStr;
    	try {
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packagename);
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            if (httpCon == null) return null;
            try {
            // Only the connect timeout is set; reading the body uses the connection's default read
            // timeout.
            httpCon.setConnectTimeout(5000);
            httpCon.setUseCaches(false);
            int respCode = httpCon.getResponseCode();
            respStr = "";
            // Any status other than 200 leaves respStr empty, so the marker search fails and null
            // is returned.
            if(respCode == HttpURLConnection.HTTP_OK) {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
	            try {
	            for(;;) {
	                String line = reader.readLine();
	                if(line == null) break;
	                // Lines are joined with no separator, so the marker search runs on one long
	                // string.
	                respStr += line;
	            }
	            } finally {
	            reader.close();
	            }
            }
            } finally {
            // The disconnect in finally runs whether the read succeeds or throws.
            httpCon.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int idx = respStr.indexOf("softwareVersion\">");
        if (idx != -1) {
            // Takes the 100 characters after the marker and cuts at the first '<'. For example,
            // softwareVersion"> 2.4.0 </div> gives "2.4.0".
            respStr = respStr.substring(idx + "softwareVersion\">".length(), idx + "softwareVersion\">".length() + 100);
            idx = respStr.indexOf("<");
            sRet = respStr.substring(0, idx).trim();
        }
    	return sRet;
    }

}
