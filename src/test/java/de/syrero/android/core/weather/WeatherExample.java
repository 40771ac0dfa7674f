package de.syrero.android.core.weather;

import android.content.Intent;
import android.graphics.Color;

import com.zalteno.PrivacyFragment;
import com.zalteno.StartScreen;

import app.billing.IconRenderer;
import de.syrero.android.core.widget.SimpleFragmentActivity;

/**
 * The README's library example: a caller's weather screen. It asks the weather server that the
 * setting "weather.server" names; the launcher and the tests start the stand-in under stubs/ on
 * this machine and point the setting at it.
 */
public class WeatherExample extends Weather {

    /**
     * A missing "weather.server" property would make the URLs "null/current" and "null/forecast"
     * by string concatenation, so callers must set it before the screen is created.
     */
    @Override
    public void initValues() {
        String server = System.getProperty("weather.server");
        urlCurrent = server + "/current";
        urlForecast = server + "/forecast";
        origin = "weather-example";
        // Colours are ARGB with alpha 0xff, so all of them are opaque.
        color = 0xff3e2723;
        colorDark = 0xff6d4c41;
        accent = 0xffd81b60;
        colorOnPrimaryDark = Color.WHITE;
        primaryDark = 0xff4e342e;
        // The expand and chevron icons are drawn from single characters rather than resources.
        drawableExpandMore = IconRenderer.createWeatherIcon(this, "▾", null, colorDark);
        drawableExpandLess = IconRenderer.createWeatherIcon(this, "▴", null, colorDark);
        drawableChevronLeft = IconRenderer.createWeatherIcon(this, "‹", null, Color.WHITE);
        drawableChevronRight = IconRenderer.createWeatherIcon(this, "›", null, Color.WHITE);
    }

    @Override
    public void startMainActivity() {
        startActivity(new Intent(this, StartScreen.class));
    }

    @Override
    public void openPrivacyPolicy() {
        startActivity(new Intent(this, SimpleFragmentActivity.class).putExtra(SimpleFragmentActivity.KEY_CLASS, PrivacyFragment.class));
    }
}
