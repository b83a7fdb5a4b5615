package com.bridavik.weather;

import com.bridavik.weather.model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the current-weather answer that WeatherHttpClient fetches: the first entry of "weather"
 * gives the description and icon code, "main" the temperature (Kelvin) and humidity.
 */
public class JSONWeatherParser {

    public static Weather getWeather(String data) throws JSONException {
        Weather weather = new Weather();
        JSONObject jObj = new JSONObject(data);

        JSONObject jWeather = jObj.getJSONArray("weather").getJSONObject(0);
        weather.currentCondition.setDescr(jWeather.getString("description"));
        weather.currentCondition.setIcon(jWeather.getString("icon"));

        JSONObject mainObj = jObj.getJSONObject("main");
        weather.currentCondition.setHumidity((float) mainObj.getDouble("humidity"));
        weather.temperature.setTemp((float) mainObj.getDouble("temp"));
        return weather;
    }
}
