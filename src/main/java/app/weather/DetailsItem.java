package app.weather;

/**
 * The details row under a period: the "from" line, wind and humidity.
 */
public class DetailsItem implements WeatherItem {
    /**
     * period is the row this one sits under. The three strings may be null.
     */
    public PeriodItem period;
    public String more = null;
    public String wind = null;
    public String humidity = null;

    public DetailsItem(PeriodItem period, String more, String wind, String humidity) {
        this.period = period;
        this.more = more;
        this.wind = wind;
        this.humidity = humidity;
    }
}
