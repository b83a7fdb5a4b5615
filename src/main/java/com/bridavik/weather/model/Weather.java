/*
 * Plain holder for one current-weather reading, made of two nested value objects that have setters
 * and getters and no checks of their own.
 */
package com.bridavik.weather.model;

/**
 * Current weather at one place. Temperature is in Kelvin, humidity in percent.
 */
public class Weather {

    /**
     * Both parts are created with the holder and the fields are public, so neither starts null and
     * JSONWeatherParser can fill them through the setters right after new Weather().
     */
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();

    public static class CurrentCondition {
        private String descr;
        private String icon;
        private float humidity;

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public float getHumidity() {
            return humidity;
        }

        public void setHumidity(float humidity) {
            this.humidity = humidity;
        }
    }

    public static class Temperature {
        private float temp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }
    }
}
