/*
 * Stand-in for the weather server that the support library's weather screen
 * (de.syrero.android.core.weather.Weather) asks, which can't be had here: a small HTTP server on
 * loopback that speaks its protocol (a form POST of lat, lon and the product p to /current and
 * /forecast, answered in JSON) and works its answers out of the request, the place and the time,
 * with a plain climate model: a yearly mean and swing by latitude, a daily swing by local solar
 * time, weather that changes from place to place and from hour to hour, sunrise and sunset from
 * the sun's declination, and the time zone of the longitude.
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer {
    public static final String PRODUCT = "fc";
    public static final String ATTRIBUTION = "Weather server stand-in";
    public static final long HOUR = 3_600_000L;
    /**
     * Hours of the day at which the periods of a day start; the last one runs into the next day.
     */
    public static final int[] PERIOD_STARTS = {6, 12, 18, 22, 30};

    public final HttpServer server;

    /**
     * Starts on a free port of this machine's loopback.
     */
    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/current", exchange -> answer(exchange, true));
        server.createContext("/forecast", exchange -> answer(exchange, false));
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void answer(HttpExchange exchange, boolean current) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> form = readForm(exchange);
            double lat = Double.parseDouble(form.get("lat"));
            double lon = Double.parseDouble(form.get("lon"));
            if (!"POST".equals(exchange.getRequestMethod()) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw new IllegalArgumentException();
            }
            long now = System.currentTimeMillis();
            JSONObject answer = current ? current(lat, lon, now) : forecast(lat, lon, now);
            answer.put("a", ATTRIBUTION);
            // an unknown product is answered with the one served, which the client takes on
            if (!PRODUCT.equals(form.get("p"))) {
                answer.put("rp", PRODUCT);
            }
            body = answer.toString();
        } catch (RuntimeException | JSONException e) {
            code = 400;
            body = "bad request";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static JSONObject current(double lat, double lon, long now) throws JSONException {
        // observed at the last full ten minutes
        long observed = now - now % (10 * 60_000L);
        JSONObject answer = sample(lat, lon, observed);
        answer.put("t", observed);
        answer.put("te", temperature(lat, lon, observed));
        answer.put("tz", zoneId(lon));
        answer.put("s", String.format(java.util.Locale.ROOT, "%.1f°%s %.1f°%s", Math.abs(lat), lat < 0 ? "S" : "N",
                Math.abs(lon), lon < 0 ? "W" : "E"));
        return answer;
    }

    /**
     * The days from the one whose night still runs, each with its periods (from 6, 12, 18 and 22
     * local time) and their three-hour steps.
     */
    public static JSONObject forecast(double lat, double lon, long now) throws JSONException {
        TimeZone zone = TimeZone.getTimeZone(zoneId(lon));
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(now - 6 * HOUR);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONArray days = new JSONArray();
        for (int i = 0; i < 8; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            long midnight = day.getTimeInMillis();
            JSONArray periods = new JSONArray();
            for (int p = 0; p + 1 < PERIOD_STARTS.length; p++) {
                long from = midnight + PERIOD_STARTS[p] * HOUR;
                long to = midnight + PERIOD_STARTS[p + 1] * HOUR;
                JSONObject period = span(lat, lon, from, to);
                JSONArray steps = new JSONArray();
                for (long step = from; step < to; step += 3 * HOUR) {
                    steps.put(span(lat, lon, step, Math.min(step + 3 * HOUR, to)));
                }
                period.put("is", steps);
                periods.put(period);
            }
            JSONObject entry = span(lat, lon, midnight + 6 * HOUR, midnight + 22 * HOUR);
            entry.put("t", midnight + 12 * HOUR);
            long[] sun = sunriseSunset(lat, lon, midnight + 12 * HOUR);
            entry.put("sr", sun[0]);
            entry.put("ss", sun[1]);
            entry.put("is", periods);
            days.put(entry);
        }
        JSONObject answer = new JSONObject();
        answer.put("t", now - now % HOUR);
        answer.put("tz", zoneId(lon));
        answer.put("is", days);
        return answer;
    }

    /**
     * A span of time: its highest and lowest hourly temperature, and the weather in its middle.
     */
    public static JSONObject span(double lat, double lon, long from, long to) throws JSONException {
        JSONObject span = sample(lat, lon, from + (to - from) / 2);
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (long time = from; time < to; time += HOUR) {
            double temperature = temperature(lat, lon, time);
            max = Math.max(max, temperature);
            min = Math.min(min, temperature);
        }
        span.put("tf", from);
        span.put("tt", to);
        span.put("tmx", max);
        span.put("tmn", min);
        return span;
    }

    /**
     * The weather at a time: icon glyph c, condition ct, wind bearing wb (-1 when calm) and speed
     * ws in m/s, humidity h in percent.
     */
    public static JSONObject sample(double lat, double lon, long time) throws JSONException {
        double clouds = noise(lat, lon, time / (6 * HOUR));
        double wind = 14 * Math.pow(noise(lat, lon, time / (3 * HOUR) + 1_000_000), 2);
        String condition;
        String glyph;
        if (clouds < 0.3) {
            condition = "weather_clear";
            glyph = isDay(lat, lon, time) ? "☀" : "☾";
        } else if (clouds < 0.55) {
            condition = "weather_partlyCloudy";
            glyph = "☼";
        } else if (clouds < 0.8) {
            condition = "weather_cloudy";
            glyph = "☁";
        } else if (temperature(lat, lon, time) < 1) {
            condition = "weather_snow";
            glyph = "☃";
        } else {
            condition = "weather_rain";
            glyph = "☂";
        }
        JSONObject sample = new JSONObject();
        sample.put("c", glyph);
        sample.put("ct", condition);
        sample.put("ws", Math.round(wind * 10) / 10.0);
        sample.put("wb", wind < 0.3 ? -1 : Math.floor(360 * noise(lat, lon, time / (3 * HOUR) + 2_000_000)));
        sample.put("h", Math.round(35 + 60 * clouds));
        return sample;
    }

    /**
     * °C: the yearly mean falls with the latitude, the seasons swing more towards the poles (the
     * other way round in the south), the day is warmest at 3 pm solar time, and each day of each
     * place is a few degrees off.
     */
    public static double temperature(double lat, double lon, long time) {
        double days = time / (24.0 * HOUR);
        double season = Math.cos(2 * Math.PI * (days % 365.25 - 200) / 365.25) * Math.signum(lat);
        double solarHour = ((time / (double) HOUR + lon / 15) % 24 + 24) % 24;
        double daily = 4 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double weather = 6 * noise(lat, lon, (long) Math.floor(days)) - 3;
        return Math.round((27 - 0.45 * Math.abs(lat) + 0.3 * Math.abs(lat) * season + daily + weather) * 10) / 10.0;
    }

    /**
     * The cosine of the sun's hour angle at sunset on the day around the time: above 1 in polar
     * night, below -1 in polar day.
     */
    public static double sunsetCosine(double lat, long time) {
        double dayOfYear = (time / (24.0 * HOUR)) % 365.25;
        double declination = Math.toRadians(-23.44) * Math.cos(2 * Math.PI / 365.25 * (dayOfYear + 10));
        return -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
    }

    /**
     * Sunrise and sunset of the day around the time, in ms; -1 for both in polar day or night.
     */
    public static long[] sunriseSunset(double lat, double lon, long time) {
        double cos = sunsetCosine(lat, time);
        if (Math.abs(cos) > 1) {
            return new long[]{-1, -1};
        }
        double halfDay = Math.toDegrees(Math.acos(cos)) / 15 * HOUR;
        // the solar noon nearest the time
        double solarNoon = time - Math.floorMod(time, 24 * HOUR) + (12 - lon / 15) * HOUR;
        solarNoon += Math.round((time - solarNoon) / (24.0 * HOUR)) * 24 * HOUR;
        return new long[]{Math.round(solarNoon - halfDay), Math.round(solarNoon + halfDay)};
    }

    public static boolean isDay(double lat, double lon, long time) {
        long[] sun = sunriseSunset(lat, lon, time);
        return sun[0] == -1 ? sunsetCosine(lat, time) < -1 : time >= sun[0] && time < sun[1];
    }

    /**
     * The zone of whole hours nearest the longitude, e.g. Etc/GMT-1 (one hour ahead of UTC).
     */
    public static String zoneId(double lon) {
        int hours = (int) Math.max(-12, Math.min(14, Math.round(lon / 15)));
        return hours == 0 ? "UTC" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
    }

    /**
     * A number in [0, 1) of the place (to a tenth of a degree) and the step of time.
     */
    public static double noise(double lat, double lon, long step) {
        long seed = Math.round(lat * 10) * 31_000_003L + Math.round(lon * 10) * 1_000_003L + step;
        return new SplittableRandom(seed).nextDouble();
    }
}
