/*
 * Extra row model holding its owning item and adapter-supplied data, filled lazily.
 */
package app.weather;

public class ExtraItem implements WeatherItem {
    public WeatherItem owner;
    public Object data = null;

    public ExtraItem(WeatherItem owner) {
        this.owner = owner;
    }
}
