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

/**
 * Reads the store page on a background thread and shows the installed version and whether a newer
 * one exists.
 */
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
            // The shown code is versionCode minus 999, e.g. versionName 2.3 with versionCode 1050
            // gives "2.3 (51)".
            String version = info.versionName + " (" + (info.versionCode - 999) + ")";

            current_version.setText(String.format(context.getString(R.string.update_08), version));
            // The comparison is lexical against the composed string: "2.3" against "2.3 (51)" is
            // smaller, so it counts as current, while "2.4" is greater. A null result throws and
            // is handled below by clearing the text.
            if (result.compareTo(version) > 0) {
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
        // Stays empty on any non-200 response, so the marker search below returns null.
        String tempHTML = "";
        try {
            String url_str = "https://play.google.com/store/apps/details?id=" + packageName;
            URL url = new URL(url_str);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn == null)
                return null;

            // The connect timeout is 5 s.
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder output = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                while ((line = br.readLine()) != null) {
                    output.append(line);
                }
                br.close();
                tempHTML = output.toString();
            }

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int bodyIndex = -1;
        if ((bodyIndex = tempHTML.indexOf("softwareVersion\">")) != -1) {
            // This assumes at least 100 characters follow the marker and a '<' within them. The
            // version is the trimmed text before that '<'.
            String tempPrice = tempHTML.substring(bodyIndex + "softwareVersion\">".length(), bodyIndex + "softwareVersion\">".length() + 100);
            return tempPrice.substring(0, tempPrice.indexOf("<")).trim();
        }

        return null;
    }
}
