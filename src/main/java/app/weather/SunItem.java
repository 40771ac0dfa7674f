/*
 * Sunrise and sunset row placed under an expanded day, holding its day and both display texts.
 */
package app.weather;

public class SunItem implements WeatherItem {
    public DayItem day;
    public String sunriseText = null;
    public String sunsetText = null;

    public SunItem() {
    }

    public SunItem(DayItem day, String sunriseText, String sunsetText) {
        this.day = day;
        this.sunriseText = sunriseText;
        this.sunsetText = sunsetText;
    }
}
