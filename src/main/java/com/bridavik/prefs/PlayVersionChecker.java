/*
 * Fetches the app's store listing page in the background and pulls the published version out of
 * its HTML. On the UI thread it fills two text views: the installed version, and whether a newer
 * one is available. doInBackground returns the scraped version or null, and onPostExecute compares
 * it with the installed versionName through compareVersions. A null version ends with an empty
 * status text.
 */
package com.bridavik.prefs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.TextView;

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

public class PlayVersionChecker extends AsyncTask<Void, Void, String> {

    private Context context;
    private TextView current_version, latest_version;

    public PlayVersionChecker(Context context, TextView current_version, TextView latest_version) {
        this.context = context;
        this.current_version = current_version;
        this.latest_version = latest_version;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        return getMarketVersionFast(context.getPackageName());
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The number in brackets is versionCode minus 999: a versionCode of 1012 is shown as
            // (13).
            String version = info.versionName + " (" + (info.versionCode - 999) + ")";

            current_version.setText(String.format(context.getString(R.string.update_08), version));
            // The comparison is numeric per dot-separated component of the version name: "2.3"
            // against "2.3" counts as current, while "2.10" is greater than "2.9". A null result
            // throws and is handled below by clearing the text.
            if (compareVersions(result, info.versionName) > 0) {
                latest_version.setText(context.getString(R.string.update_09));
            } else {
                latest_version.setText(context.getString(R.string.update_07));
            }

        } catch (Exception e) {
            e.printStackTrace();
            latest_version.setText("");
        }

        super.onPostExecute(result);
    }

    /**
     * Compares component by component after splitting on dots, and a missing component counts as
     * 0, so "2.3" equals "2.3.0". If a component reached before the first difference is not an
     * integer, the whole strings are compared lexicographically instead, as for "2.3b" against
     * "2.3".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (x != y) {
                    // Returns only the sign, -1 or 1, not the difference.
                    return x < y ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
        return 0;
    }

    /**
     * Looks for elements of class contentStr whose itemprop is softwareVersion and returns the
     * first one's trimmed text; it returns null when none matches or the fetch fails.
     */
    private String getMarketVersion(String packageName) {

        try {
            Document doc = Jsoup.connect("https://market.android.com/details?id=" + packageName).get();
            Elements elements = doc.select(".contentStr");
            for (Element e : elements) {
                if (e.attr("itemprop").equals("softwareVersion")) {
                    return e.text().trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getMarketVersionFast(String packageName) {
        String tempHTML = "";
        try {
            String url_str = "https://play.google.com/store/apps/details?id=" + packageName;
            URL url = new URL(url_str);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return null;

            // Only the connect step is bounded, at 5 seconds. Caching is off and no request body
            // is sent, so this is a plain GET.
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoOutput(false);

            // A non-200 reply leaves tempHTML empty, which finds no marker below and yields null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder output = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    String line = "";
                    // Lines are joined without separators, so the marker is searched in one
                    // continuous string.
                    while ((line = br.readLine()) != null) {
                        output.append(line);
                    }
                } finally {
                    try {
                        br.close();
                    } finally {
                        conn.disconnect();
                    }
                }
                tempHTML = output.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int bodyIndex = -1;
        // Takes the text right after the softwareVersion"> marker, within the next 100 characters,
        // up to the first '<', and trims it.
        if ((bodyIndex = tempHTML.indexOf("softwareVersion\">")) != -1) {
            String tempPrice = tempHTML.substring(bodyIndex + "softwareVersion\">".length(), bodyIndex + "softwareVersion\">".length() + 100);
            return tempPrice.substring(0, tempPrice.indexOf("<")).trim();
        }

        return null;
    }
}
