/*
 * Fetches weather for a location with a blocking HTTP GET and returns the whole response body as
 * text, or null when any step throws.
 */
package com.bridavik.weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherHttpClient {

    private static final String BASE_URL = "http://api.openweathermap.org/data/2.5/weather?";

    private static final String API_KEY = "&appid=YOUR_API_KEY";

    public String getWeatherData(String location) {
        HttpURLConnection con = null  ;
        InputStream is = null;

        try {
            // The location string goes into the query without encoding, between the base query and
            // the key parameter, and the joined string passes through ApiRoot.of before the
            // connection opens.
            con = (HttpURLConnection) ( new URL(com.bridavik.server.ApiRoot.of(BASE_URL + location + API_KEY))).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            con.connect();

            // Let's read the response
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while (  (line = br.readLine()) != null )
                buffer.append(line + "\r\n");

            is.close();
            con.disconnect();
            return buffer.toString();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        finally {
            // Errors from closing are swallowed, which also covers a failure before the stream or
            // connection was assigned.
            try{is.close();} catch(Throwable t) {}
            try{con.disconnect();} catch(Throwable t) {}
        }

        return null;

    }

}
