// Stand-in of the taxi backend, for the tests and the start command; not part of the app.
// This file: trip geometry and the Google geocoding and directions stand-ins.
package eu.syrelio.stubs.backend;

import eu.syrelio.stubs.backend.StubBackend.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The geometry the backend prices trips with, and stand-ins of Google's geocoding (by address:
 * /maps/api/geocode/json?address=, reverse: ?latlng=), directions (/maps/api/directions/json?origin=&destination=
 * [&waypoints=]) and nearby search (/maps/api/place/nearbysearch/json?location=&radius=) in
 * Google's JSON shape. Addresses come from a small street list of Vienna;
 * routes run along the meridian, then the parallel, between their points.
 */
final class Google {

    /** A street as a straight line from its first to its last house number. */
    private static final class Street {
        final String name;
        final String zip;
        final String city;
        final double[] from;
        final double[] to;
        final int numbers;

        Street(String name, String zip, String city, double[] from, double[] to, int numbers) {
            this.name = name;
            this.zip = zip;
            this.city = city;
            this.from = from;
            this.to = to;
            this.numbers = numbers;
        }
    }

    private static final List<Street> STREETS = Arrays.asList(
            new Street("Kärntner Straße", "1010", "Wien", point(48.2085, 16.3717), point(48.2006, 16.3698), 61),
            new Street("Graben", "1010", "Wien", point(48.2087, 16.3690), point(48.2086, 16.3718), 31),
            new Street("Stephansplatz", "1010", "Wien", point(48.2085, 16.3725), point(48.2080, 16.3738), 12),
            new Street("Praterstraße", "1020", "Wien", point(48.2126, 16.3805), point(48.2178, 16.3915), 78),
            new Street("Landstraßer Hauptstraße", "1030", "Wien", point(48.2053, 16.3858), point(48.1955, 16.3945), 180),
            new Street("Wiedner Hauptstraße", "1040", "Wien", point(48.1990, 16.3690), point(48.1880, 16.3600), 150),
            new Street("Mariahilfer Straße", "1070", "Wien", point(48.2009, 16.3596), point(48.1962, 16.3437), 200),
            new Street("Favoritenstraße", "1100", "Wien", point(48.1850, 16.3760), point(48.1740, 16.3780), 200),
            new Street("Flughafenstraße", "1300", "Schwechat", point(48.1190, 16.5630), point(48.1103, 16.5697), 10));

    /** Points of interest for the nearby search: name and point. */
    private static final Object[][] PLACES = {
            {"Stephansdom", point(48.2085, 16.3731)},
            {"Haas-Haus", point(48.2082, 16.3717)},
            {"Pestsäule", point(48.2086, 16.3700)},
            {"Wiener Staatsoper", point(48.2030, 16.3690)},
            {"Wiener Riesenrad", point(48.2166, 16.3960)},
            {"Flughafen Wien", point(48.1103, 16.5697)}};

    /** Farther than this from every street, a place has no address. */
    private static final double MAX_STREET_DISTANCE = 1500;

    Google(StubBackend backend) {
        // For reverse geocoding, Google returns several results, from the street address up to the
        // country; this stub returns at most one, for the nearest street in its list.
        backend.on("GET", "maps/api/geocode/json", call -> call.query("address") != null ? geocode(call.query("address")) : reverseGeocode(call));
        backend.on("GET", "maps/api/directions/json", this::directions);
        backend.on("GET", "maps/api/place/nearbysearch/json", this::nearbySearch);
    }

    static double[] point(double latitude, double longitude) {
        return new double[]{latitude, longitude};
    }

    /** Great-circle distance in metres. */
    static double meters(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The route through the points: to each next point along the meridian, then the parallel. */
    static List<double[]> route(List<double[]> points) {
        List<double[]> route = new ArrayList<>();
        for (double[] point : points) {
            if (!route.isEmpty()) {
                double[] last = route.get(route.size() - 1);
                route.add(point(point[0], last[1]));
            }
            route.add(point);
        }
        return route;
    }

    static double length(List<double[]> route) {
        double length = 0;
        for (int i = 1; i < route.size(); i++) {
            length += meters(route.get(i - 1), route.get(i));
        }
        return length;
    }

    /** Driving time in seconds, at 30 km/h in town. */
    static int seconds(double meters) {
        return (int) Math.round(meters / (30 / 3.6));
    }

    /** Google's encoded polyline: 1e-5 degree steps, zig-zag signed, in 5-bit groups plus 63. */
    static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** "48.2,16.37" as a point; null when it is not one. */
    static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? point(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The nearest street address: street, house number, zip, city and the point on the street. */
    static Map<String, Object> address(double[] place) {
        Street nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        double nearestShare = 0;
        for (Street street : STREETS) {
            double share = share(street, place);
            double distance = meters(place, along(street, share));
            if (distance < nearestDistance) {
                nearest = street;
                nearestDistance = distance;
                nearestShare = share;
            }
        }
        if (nearestDistance > MAX_STREET_DISTANCE) {
            return null;
        }
        double[] onStreet = along(nearest, nearestShare);
        return Json.object("street", nearest.name, "number", String.valueOf(1 + Math.round(nearestShare * (nearest.numbers - 1))),
                "zip", nearest.zip, "city", nearest.city, "y", onStreet[0], "x", onStreet[1]);
    }

    /** Where along the street (0 to 1) the place is nearest, in a flat local projection. */
    private static double share(Street street, double[] place) {
        double scale = Math.cos(Math.toRadians(place[0]));
        double dx = (street.to[1] - street.from[1]) * scale;
        double dy = street.to[0] - street.from[0];
        double px = (place[1] - street.from[1]) * scale;
        double py = place[0] - street.from[0];
        double share = (px * dx + py * dy) / (dx * dx + dy * dy);
        return Math.max(0, Math.min(1, share));
    }

    private static double[] along(Street street, double share) {
        return point(street.from[0] + share * (street.to[0] - street.from[0]),
                street.from[1] + share * (street.to[1] - street.from[1]));
    }

    static List<String> zips() {
        List<String> zips = new ArrayList<>();
        for (Street street : STREETS) {
            if (!zips.contains(street.zip + " " + street.city)) {
                zips.add(street.zip + " " + street.city);
            }
        }
        return zips;
    }

    private Object reverseGeocode(Call call) {
        double[] place = parsePoint(call.query("latlng"));
        if (place == null) {
            return Json.object("results", new ArrayList<>(), "status", "INVALID_REQUEST",
                    "error_message", "latlng must be given as lat,lng");
        }
        Map<String, Object> address = address(place);
        if (address == null) {
            return Json.object("results", new ArrayList<>(), "status", "ZERO_RESULTS");
        }
        return Json.object("results", Arrays.asList(result(address)), "status", "OK");
    }

    /**
     * The streets whose name holds every word of [query] (ignoring case); a number in it is the
     * house number; without one the result is the street itself (no street_number, at its start).
     * E.g. "mariahilfer 20" finds Mariahilfer Straße 20.
     */
    private Object geocode(String query) {
        List<String> words = new ArrayList<>();
        Integer number = null;
        for (String word : query.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (word.matches("\\d+")) {
                number = Integer.parseInt(word);
            } else if (!word.isEmpty()) {
                words.add(word);
            }
        }
        List<Object> results = new ArrayList<>();
        for (Street street : STREETS) {
            String name = street.name.toLowerCase(Locale.ROOT);
            // Every word that is not a number must occur in a street name, unlike Google, which
            // parses whole addresses: "Graben, Wien" finds nothing, since "wien" is in no street
            // name, and in "Graben 1010" the zip is taken as the house number, clamped to 31 at
            // the street's end.
            if (!words.isEmpty() && words.stream().allMatch(name::contains)) {
                double share = number == null || street.numbers < 2 ? 0 : Math.min(1, (number - 1) / (double) (street.numbers - 1));
                double[] at = along(street, share);
                results.add(result(Json.object("street", street.name, "number", number == null ? null : String.valueOf(Math.min(number, street.numbers)),
                        "zip", street.zip, "city", street.city, "y", at[0], "x", at[1])));
            }
        }
        return Json.object("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** One result in Google's shape for an address of [address]. */
    private static Map<String, Object> result(Map<String, Object> address) {
        String street = (String) address.get("street");
        String number = (String) address.get("number");
        String zip = (String) address.get("zip");
        String city = (String) address.get("city");
        List<Object> components = new ArrayList<>(Arrays.asList(
                component(number, "street_number"),
                component(street, "route"),
                component(zip, "postal_code"),
                component(city, "locality", "political"),
                Json.object("long_name", "Austria", "short_name", "AT", "types", Arrays.asList("country", "political"))));
        if (number == null) {
            components.remove(0);
        }
        Map<String, Object> result = Json.object(
                "address_components", components,
                "formatted_address", street + (number == null ? "" : " " + number) + ", " + zip + " " + city + ", Austria",
                "geometry", Json.object("location", Json.object("lat", address.get("y"), "lng", address.get("x"))),
                "place_id", "stub:" + street.replace(' ', '_') + ":" + number,
                "types", Arrays.asList(number == null ? "route" : "street_address"));
        return result;
    }

    /** The places within radius metres of location, nearest first. */
    private Object nearbySearch(Call call) {
        double[] center = parsePoint(call.query("location"));
        if (center == null) {
            return Json.object("results", new ArrayList<>(), "status", "INVALID_REQUEST",
                    "error_message", "location must be given as lat,lng");
        }
        // Google's nearby search requires a radius unless rankby=distance is given, and caps it at
        // 50000 m; here a missing radius means 1000 m and no cap applies.
        int radius = call.query("radius", 1000);
        List<Object[]> near = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (meters(center, (double[]) place[1]) <= radius) {
                near.add(place);
            }
        }
        // Google ranks nearby results by prominence unless rankby=distance is given; this stub
        // ignores rankby and always sorts by distance.
        near.sort(Comparator.comparingDouble(place -> meters(center, (double[]) place[1])));
        List<Object> results = new ArrayList<>();
        for (Object[] place : near) {
            double[] point = (double[]) place[1];
            results.add(Json.object("name", place[0], "place_id", "stub:" + ((String) place[0]).replace(' ', '_'),
                    "geometry", Json.object("location", Json.object("lat", point[0], "lng", point[1]))));
        }
        return Json.object("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static Map<String, Object> component(String name, String... types) {
        return Json.object("long_name", name, "short_name", name, "types", Arrays.asList(types));
    }

    private Object directions(Call call) {
        List<double[]> points = new ArrayList<>();
        points.add(parsePoint(call.query("origin")));
        String waypoints = call.query("waypoints");
        if (waypoints != null) {
            // Google treats a via: waypoint as a pass-through that does not end a leg; here the
            // prefix is only dropped, so origin, one via: point and destination give two legs
            // where Google gives one.
            for (String waypoint : waypoints.split("\\|")) {
                points.add(parsePoint(waypoint.replace("via:", "")));
            }
        }
        points.add(parsePoint(call.query("destination")));
        // Google also takes text addresses and place IDs as origin, destination and waypoints, and
        // answers a missing origin or destination with INVALID_REQUEST; this stub takes only
        // lat,lng and answers any missing or other point with NOT_FOUND.
        if (points.contains(null)) {
            return Json.object("routes", new ArrayList<>(), "status", "NOT_FOUND",
                    "error_message", "origin, destination and waypoints must be given as lat,lng");
        }
        List<Object> legs = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            double meters = length(route(points.subList(i - 1, i + 1)));
            int seconds = seconds(meters);
            legs.add(Json.object(
                    "distance", Json.object("value", Math.round(meters), "text", String.format(Locale.US, "%.1f km", meters / 1000)),
                    "duration", Json.object("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins"),
                    "start_location", Json.object("lat", points.get(i - 1)[0], "lng", points.get(i - 1)[1]),
                    "end_location", Json.object("lat", points.get(i)[0], "lng", points.get(i)[1])));
        }
        Map<String, Object> route = Json.object("legs", legs,
                "overview_polyline", Json.object("points", polyline(route(points))),
                "summary", "Stand-in route");
        return Json.object("routes", Arrays.asList(route), "status", "OK");
    }
}
