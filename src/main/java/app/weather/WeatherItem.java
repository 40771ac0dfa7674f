package app.weather;

/**
 * A row of the weather list: a day, its sun row, a period, a period's details or an extra row.
 */
public interface WeatherItem {
}
