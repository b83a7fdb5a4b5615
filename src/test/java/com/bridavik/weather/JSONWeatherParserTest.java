/*
 * JSONWeatherParser.getWeather reads a current-weather answer into a Weather whose
 * currentCondition holds description, icon and humidity, and whose temperature stays in kelvin. An
 * error answer without those fields must throw JSONException instead of giving an empty Weather.
 */
package com.bridavik.weather;

import static org.junit.Assert.assertEquals;

import com.bridavik.weather.model.Weather;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONWeatherParserTest {

    // The shape of a current-weather answer for a lat/lon query
    private static final String SAMPLE = "{\"coord\":{\"lon\":126.98,\"lat\":37.57},"
            + "\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\"}],"
            + "\"base\":\"stations\",\"main\":{\"temp\":293.15,\"feels_like\":292.8,\"pressure\":1012,\"humidity\":64},"
            + "\"wind\":{\"speed\":3.1,\"deg\":240},\"name\":\"Seoul\",\"cod\":200}\r\n";

    @Test
    public void readsConditionTemperatureAndHumidity() throws JSONException {
        Weather w = JSONWeatherParser.getWeather(SAMPLE);
        assertEquals("light rain", w.currentCondition.getDescr());
        assertEquals("10d", w.currentCondition.getIcon());
        assertEquals(64, (int) w.currentCondition.getHumidity());
        // 293.15 K minus 273.15 is 20 °C, rounded.
        assertEquals(20, Math.round(w.temperature.getTemp() - 273.15));
    }

    @Test(expected = JSONException.class)
    public void errorAnswerThrows() throws JSONException {
        // This answer has only cod and message, so reading the weather fields fails.
        JSONWeatherParser.getWeather("{\"cod\":401,\"message\":\"Invalid API key\"}");
    }
}
