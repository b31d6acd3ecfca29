package apiserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the print API's shop logic (part of the API replacement, see README.md): answers
 * every API call from the data files beside it (catalogue, countries, currencies, shipping, promos,
 * places), computing prices in the asked currency, shipping, tax and discounts. Orders are kept in
 * memory and stay unpaid; this is no billing service.
 */
class Shop {

    /**
     * A request the shop refuses: the HTTP status and the reason(s).
     */
    static class ApiException extends Exception {
        final int status;
        final List<String> reasons;

        ApiException(int status, String reason) {
            this(status, List.of(reason));
        }

        ApiException(int status, List<String> reasons) {
            super(String.join("; ", reasons));
            this.status = status;
            this.reasons = reasons;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final JSONObject catalogue;
    private final JSONArray countries;
    private final JSONArray currencies;
    private final JSONObject zones;
    private final JSONArray promos;
    private final JSONArray places;

    /** The server's own address, for the image URLs it hands out; ends with '/'. */
    String baseUrl = "";

    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Set<String> subscriptions = new LinkedHashSet<>();

    Shop(File dataDir) throws IOException, JSONException {
        catalogue = read(dataDir, "catalogue.json");
        countries = read(dataDir, "countries.json").getJSONArray("countries");
        currencies = read(dataDir, "currencies.json").getJSONArray("currencies");
        zones = read(dataDir, "shipping.json").getJSONObject("zones");
        promos = read(dataDir, "promos.json").getJSONArray("promos");
        places = read(dataDir, "places.json").getJSONArray("places");
    }

    private static JSONObject read(File dir, String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- catalogue

    synchronized JSONObject products(String countryCode, String currencyCode, String lang) throws JSONException, ApiException {
        JSONObject country = country(countryCode);
        JSONObject currency = currency(currencyCode);
        JSONArray result = new JSONArray();
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (!methods(country, product).isEmpty()) {
                result.put(productJson(product, currency, lang));
            }
        }
        return new JSONObject().put("products", result);
    }

    private JSONObject productJson(JSONObject product, JSONObject currency, String lang) throws JSONException {
        int id = product.getInt("id");
        BigDecimal price = null;
        BigDecimal retail = null;
        JSONArray variants = product.getJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            JSONObject variant = variants.getJSONObject(i);
            price = min(price, new BigDecimal(variant.getString("price")));
            if (variant.has("retailPrice")) {
                retail = min(retail, new BigDecimal(variant.getString("retailPrice")));
            }
        }
        JSONArray categories = new JSONArray();
        JSONArray ids = product.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject category = find(catalogue.getJSONArray("categories"), "id", ids.get(i));
            categories.put(new JSONObject().put("id", category.getInt("id")).put("name", text(category.getJSONObject("name"), lang)));
        }
        String image = baseUrl + "images/products/" + id + ".png?kind=";
        JSONArray images = new JSONArray()
                .put(new JSONObject().put("url", image + "detail1").put("types", new JSONArray().put("AppDetails")))
                .put(new JSONObject().put("url", image + "detail2").put("types", new JSONArray().put("AppDetails")));
        return new JSONObject().put("id", id).put("name", text(product.getJSONObject("name"), lang))
                .put("categories", categories).put("featuredImage", image + "featured").put("gridImage", image + "grid")
                .put("info", product.getJSONArray("info")).put("priceInfo", price(price, currency))
                .put("retailPrice", retail == null ? null : price(retail, currency)).put("images", images)
                .put("comingSoon", product.getBoolean("comingSoon")).put("featured", product.getBoolean("featured"));
    }

    synchronized JSONObject variants(int productId, String countryCode, String currencyCode) throws JSONException, ApiException {
        JSONObject product = product(productId);
        country(countryCode);
        JSONObject currency = currency(currencyCode);
        JSONObject optionValues = catalogue.getJSONObject("optionValues");
        JSONArray variants = new JSONArray();
        Map<String, Set<String>> options = new LinkedHashMap<>();
        JSONArray all = product.getJSONArray("variants");
        for (int i = 0; i < all.length(); i++) {
            JSONObject variant = all.getJSONObject(i);
            JSONArray variantOptions = new JSONArray();
            JSONObject chosen = variant.getJSONObject("options");
            for (Iterator<String> it = chosen.keys(); it.hasNext();) {
                String name = it.next();
                String value = chosen.getString(name);
                options.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(value);
                variantOptions.put(option(optionValues, name, value));
            }
            variants.put(new JSONObject().put("sku", variant.getString("sku")).put("maxImages", variant.getInt("maxImages"))
                    .put("options", variantOptions).put("priceInfo", price(new BigDecimal(variant.getString("price")), currency)));
        }
        JSONArray productOptions = new JSONArray();
        for (Map.Entry<String, Set<String>> entry : options.entrySet()) {
            List<JSONObject> values = new ArrayList<>();
            for (String value : entry.getValue()) {
                values.add(option(optionValues, entry.getKey(), value));
            }
            values.sort((a, b) -> Integer.compare(a.optInt("sortValue"), b.optInt("sortValue")));
            productOptions.put(new JSONObject().put("name", entry.getKey()).put("values", new JSONArray(values)));
        }
        return new JSONObject().put("productVariants", variants).put("productOptions", productOptions);
    }

    private JSONObject option(JSONObject optionValues, String name, String value) throws JSONException {
        JSONObject option = new JSONObject().put("name", name).put("value", value);
        JSONObject extra = optionValues.has(name) ? optionValues.getJSONObject(name).optJSONObject(value) : null;
        if (extra != null) {
            for (Iterator<String> it = extra.keys(); it.hasNext();) {
                String key = it.next();
                option.put(key, key.equals("imageUrl") ? baseUrl + extra.getString(key) : extra.get(key));
            }
        }
        return option;
    }

    synchronized JSONObject shippingEstimate(int productId, String countryCode, String currencyCode) throws JSONException, ApiException {
        JSONObject product = product(productId);
        JSONObject country = country(countryCode);
        JSONObject currency = currency(currencyCode);
        List<JSONObject> methods = methods(country, product);
        if (methods.isEmpty()) {
            throw new ApiException(400, product.getJSONObject("name").getString("en") + " does not ship to " + countryCode);
        }
        JSONObject cheapest = methods.get(0);
        for (JSONObject method : methods) {
            if (new BigDecimal(rate(method, product).getString("first")).compareTo(new BigDecimal(rate(cheapest, product).getString("first"))) < 0) {
                cheapest = method;
            }
        }
        int production = cheapest.getInt("productionDays");
        return new JSONObject().put("estShipDays", (production + cheapest.getInt("minDays")) + "-" + (production + cheapest.getInt("maxDays")))
                .put("minPrice", price(new BigDecimal(rate(cheapest, product).getString("first")), currency));
    }

    /**
     * The layout templates of the variant with the SKU, or of the product's first variant when
     * the SKU is null.
     */
    synchronized JSONObject buildInfo(String sku, Integer productId) throws JSONException, ApiException {
        JSONObject variant = productId != null ? product(productId).getJSONArray("variants").getJSONObject(0) : variant(sku);
        JSONArray options = new JSONArray(catalogue.getJSONObject("templates").getJSONArray(variant.getString("template")).toString());
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            absolute(option, "imageUrl");
            JSONArray spaces = option.getJSONArray("spaces");
            for (int j = 0; j < spaces.length(); j++) {
                JSONArray layers = spaces.getJSONObject(j).getJSONArray("layers");
                for (int k = 0; k < layers.length(); k++) {
                    absolute(layers.getJSONObject(k), "backgroundImageUrl");
                    absolute(layers.getJSONObject(k), "overlayImageUrl");
                }
            }
        }
        return new JSONObject().put("options", options);
    }

    private void absolute(JSONObject json, String key) throws JSONException {
        if (json.has(key)) {
            json.put(key, baseUrl + json.getString(key));
        }
    }

    // ---------------------------------------------------------------- countries and currencies

    synchronized JSONObject countries(String lang) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            String code = country.getString("code");
            list.add(new JSONObject().put("code", code).put("name", text(country.getJSONObject("name"), lang))
                    .put("flagUrl", baseUrl + "images/flags/" + code + ".png"));
        }
        list.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        return new JSONObject().put("countries", new JSONArray(list));
    }

    synchronized JSONObject currencies(String lang) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < currencies.length(); i++) {
            JSONObject currency = currencies.getJSONObject(i);
            list.add(new JSONObject().put("code", currency.getString("code"))
                    .put("name", text(currency.getJSONObject("name"), lang)).put("format", currency.getString("format")));
        }
        list.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        return new JSONObject().put("currencies", new JSONArray(list));
    }

    /**
     * The first country whose languages include the asked one (else the first country) and its
     * currency.
     */
    synchronized JSONObject userInfo(String lang) throws JSONException {
        JSONObject match = countries.getJSONObject(0);
        for (int i = countries.length() - 1; i >= 0; i--) {
            if (countries.getJSONObject(i).getJSONArray("languages").toString().contains('"' + String.valueOf(lang) + '"')) {
                match = countries.getJSONObject(i);
            }
        }
        return new JSONObject().put("countryCode", match.getString("code")).put("currencyCode", match.getString("currency"));
    }

    // ---------------------------------------------------------------- shipping, orders, payments

    synchronized JSONObject shippingPrices(JSONObject request) throws JSONException, ApiException {
        JSONObject country = country(request.optString("countryCode", null));
        JSONObject currency = currency(request.optString("currencyCode", null));
        JSONArray items = request.optJSONArray("items");
        if (items == null || items.length() == 0) {
            throw new ApiException(400, "items missing");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String sku = item.optString("sku", null);
            int quantity = quantity(item);
            JSONObject product = productOf(sku);
            JSONArray options = new JSONArray();
            for (JSONObject method : methods(country, product)) {
                options.put(new JSONObject().put("id", method.getInt("id")).put("name", method.getString("name"))
                        .put("price", price(shipping(method, product, quantity), currency)));
            }
            result.put(new JSONObject().put("sku", sku).put("shipOptions", options));
        }
        return new JSONObject().put("items", result);
    }

    /**
     * Subtotal, shipping, discount, tax and total of an order, each in the order's currency.
     */
    synchronized JSONObject estimate(JSONObject order) throws JSONException, ApiException {
        List<String> errors = new ArrayList<>();
        JSONObject currency = currency(order.optString("currencyCode", null));
        JSONObject address = order.optJSONObject("shippingAddress");
        JSONObject country = country(address == null ? null : address.optString("countryCode", null));
        JSONArray items = order.optJSONArray("items");
        if (items == null || items.length() == 0) {
            throw new ApiException(400, "items missing");
        }
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal shipping = BigDecimal.ZERO;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            try {
                String sku = item.optString("sku", null);
                int quantity = quantity(item);
                JSONObject product = productOf(sku);
                subtotal = subtotal.add(new BigDecimal(variant(sku).getString("price")).multiply(BigDecimal.valueOf(quantity)));
                JSONObject method = null;
                for (JSONObject candidate : methods(country, product)) {
                    if (candidate.getInt("id") == item.optInt("shipCarrierMethodId", -1)) {
                        method = candidate;
                    }
                }
                if (method == null) {
                    throw new ApiException(400, "item " + (i + 1) + ": shipping method " + item.opt("shipCarrierMethodId")
                            + " does not ship " + sku + " to " + country.getString("code"));
                }
                shipping = shipping.add(shipping(method, product, quantity));
            } catch (ApiException e) {
                errors.addAll(e.reasons);
            }
        }
        BigDecimal discount = BigDecimal.ZERO;
        String code = order.optString("promoCode", "");
        if (code.length() > 0) {
            try {
                discount = discount(code, subtotal);
            } catch (ApiException e) {
                errors.addAll(e.reasons);
            }
        }
        if (!errors.isEmpty()) {
            throw new ApiException(400, errors);
        }
        BigDecimal subtotalC = convert(subtotal, currency);
        BigDecimal shippingC = convert(shipping, currency);
        BigDecimal discountC = convert(discount, currency);
        BigDecimal taxC = subtotalC.subtract(discountC).multiply(new BigDecimal(country.getString("taxRate")))
                .setScale(currency.getInt("decimals"), RoundingMode.HALF_UP);
        BigDecimal totalC = subtotalC.add(shippingC).subtract(discountC).add(taxC);
        return new JSONObject().put("subtotal", formatted(subtotalC, currency)).put("shipping", formatted(shippingC, currency))
                .put("discount", formatted(discountC, currency)).put("tax", formatted(taxC, currency))
                .put("total", formatted(totalC, currency));
    }

    private BigDecimal discount(String code, BigDecimal subtotal) throws JSONException, ApiException {
        JSONObject promo = find(promos, "code", code.trim().toUpperCase(Locale.US));
        if (promo == null) {
            throw new ApiException(400, "unknown promo code " + code);
        }
        LocalDate today = LocalDate.now();
        if (today.isBefore(LocalDate.parse(promo.getString("validFrom"))) || today.isAfter(LocalDate.parse(promo.getString("validTo")))) {
            throw new ApiException(400, "promo code " + code + " is not valid today");
        }
        if (promo.has("percentOff")) {
            return subtotal.multiply(new BigDecimal(promo.getString("percentOff"))).divide(BigDecimal.valueOf(100), 6, RoundingMode.HALF_UP);
        }
        return subtotal.min(new BigDecimal(promo.getString("amountOffUsd")));
    }

    /**
     * Checks an address for the country it names: required fields, state, postal code. Answers
     * the normalised address and one error per field.
     */
    synchronized JSONObject validateAddress(JSONObject address) throws JSONException {
        JSONObject normal = new JSONObject();
        for (Iterator<String> it = address.keys(); it.hasNext();) {
            String key = it.next();
            normal.put(key, address.get(key) instanceof String ? address.getString(key).trim() : address.get(key));
        }
        JSONArray errors = new JSONArray();
        for (String field : new String[] {"firstName", "lastName", "line1", "city", "postalCode", "countryCode"}) {
            if (normal.optString(field).isEmpty()) {
                errors.put(error(field, field + " is required"));
            }
        }
        JSONObject country = find(countries, "code", normal.optString("countryCode").toUpperCase(Locale.US));
        if (country == null) {
            if (!normal.optString("countryCode").isEmpty()) {
                errors.put(error("countryCode", "we do not ship to " + normal.optString("countryCode")));
            }
        } else {
            normal.put("countryCode", country.getString("code"));
            String postalCode = normal.optString("postalCode").toUpperCase(Locale.US);
            normal.put("postalCode", postalCode);
            if (!postalCode.isEmpty() && !Pattern.matches(country.getString("postalCodePattern"), postalCode)) {
                errors.put(error("postalCode", postalCode + " is not a postal code of " + country.getJSONObject("name").getString("en")));
            }
            if (country.getBoolean("stateRequired")) {
                String state = normal.optString("state").toUpperCase(Locale.US);
                normal.put("state", state);
                if (state.isEmpty()) {
                    errors.put(error("state", "state is required"));
                } else if (!country.getJSONArray("states").toString().contains('"' + state + '"')) {
                    errors.put(error("state", state + " is not a state of " + country.getJSONObject("name").getString("en")));
                }
            }
        }
        return new JSONObject().put("valid", errors.length() == 0).put("errors", errors).put("address", normal);
    }

    private static JSONObject error(String field, String message) throws JSONException {
        return new JSONObject().put("field", field).put("message", message);
    }

    /**
     * Stores an order that prices, ships and addresses correctly and whose images are either
     * uploads of this server or http(s) URLs. The order stays unpaid.
     */
    synchronized JSONObject placeOrder(JSONObject order, Set<String> uploads) throws JSONException, ApiException {
        JSONObject totals = estimate(order);
        JSONObject address = validateAddress(order.getJSONObject("shippingAddress"));
        List<String> errors = new ArrayList<>();
        JSONArray addressErrors = address.getJSONArray("errors");
        for (int i = 0; i < addressErrors.length(); i++) {
            errors.add(addressErrors.getJSONObject(i).getString("message"));
        }
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            for (String url : imageUrls(items.getJSONObject(i))) {
                boolean ours = url.startsWith(baseUrl + "uploads/");
                if (ours ? !uploads.contains(url.substring((baseUrl + "uploads/").length())) : !url.matches("^https?://.+")) {
                    errors.add("item " + (i + 1) + ": image " + url + " is not an uploaded image");
                }
            }
        }
        if (!errors.isEmpty()) {
            throw new ApiException(400, errors);
        }
        String orderId = String.format(Locale.US, "PIO-%06d", orders.size() + 1);
        orders.put(orderId, new JSONObject(order.toString()).put("status", "UNPAID").put("totals", totals)
                .put("shippingAddress", address.getJSONObject("address")));
        return new JSONObject().put("orderId", orderId).put("status", "UNPAID").put("total", totals.getJSONObject("total"));
    }

    /**
     * The preview URLs and the URLs inside the render recipes of an order item.
     */
    private static List<String> imageUrls(JSONObject item) throws JSONException {
        List<String> urls = new ArrayList<>();
        JSONArray images = item.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            if (!image.optString("productPreviewUrl").isEmpty()) {
                urls.add(image.getString("productPreviewUrl"));
            }
            if (!image.optString("imgManip").isEmpty()) {
                JSONArray commands = new JSONObject(image.getString("imgManip")).optJSONArray("commands");
                for (int j = 0; commands != null && j < commands.length(); j++) {
                    JSONObject args = commands.getJSONObject(j).optJSONObject("args");
                    if (args != null && args.has("url")) {
                        urls.add(args.getString("url"));
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Payments are never confirmed here: a known order is declined, an unknown one not found.
     */
    synchronized JSONObject paymentValidation(String eventId) throws JSONException {
        boolean known = orders.containsKey(eventId);
        return new JSONObject().put("paid", false).put("status", known ? "DECLINED" : "NOT_FOUND");
    }

    synchronized List<JSONObject> getOrders() {
        return new ArrayList<>(orders.values());
    }

    // ---------------------------------------------------------------- places and notifications

    /**
     * Up to five places whose address contains the input (case and accents ignored), those that
     * start with it first.
     */
    synchronized JSONObject autocomplete(String input) throws JSONException, ApiException {
        String needle = plain(input);
        if (needle.isEmpty()) {
            throw new ApiException(400, "input missing");
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String description = describe(place);
            int at = plain(description).indexOf(needle);
            if (at >= 0) {
                found.add(new JSONObject().put("description", description).put("reference", place.getString("reference")).put("at", at));
            }
        }
        found.sort((a, b) -> a.optInt("at") != b.optInt("at") ? Integer.compare(a.optInt("at"), b.optInt("at"))
                : a.optString("description").compareTo(b.optString("description")));
        JSONArray predictions = new JSONArray();
        for (JSONObject place : found.subList(0, Math.min(5, found.size()))) {
            place.remove("at");
            predictions.put(place);
        }
        return new JSONObject().put("predictions", predictions);
    }

    private String describe(JSONObject place) throws JSONException {
        JSONObject country = find(countries, "code", place.getString("countryCode"));
        return place.getString("line1") + ", " + place.getString("city") + ", "
                + (place.has("state") ? place.getString("state") + " " : "") + place.getString("postalCode") + ", "
                + country.getJSONObject("name").getString("en");
    }

    private static String plain(String text) {
        String decomposed = Normalizer.normalize(text == null ? "" : text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace("ß", "ss").toLowerCase(Locale.ROOT);
    }

    synchronized JSONObject placeDetails(String reference) throws JSONException, ApiException {
        JSONObject place = find(places, "reference", reference);
        if (place == null) {
            throw new ApiException(404, "unknown place " + reference);
        }
        JSONObject address = new JSONObject(place.toString());
        address.remove("reference");
        return address;
    }

    /**
     * Records that the address wants to hear when the coming-soon product can be ordered.
     */
    synchronized JSONObject notifyWhenReady(int productId, String email) throws JSONException, ApiException {
        JSONObject product = product(productId);
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new ApiException(400, "not an e-mail address: " + email);
        }
        if (!product.getBoolean("comingSoon")) {
            throw new ApiException(400, "product " + productId + " can already be ordered");
        }
        subscriptions.add(productId + " " + email.trim().toLowerCase(Locale.ROOT));
        return new JSONObject().put("productId", productId);
    }

    synchronized List<String> getSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    // ---------------------------------------------------------------- lookups and money

    JSONObject product(int id) throws JSONException, ApiException {
        JSONObject product = find(catalogue.getJSONArray("products"), "id", id);
        if (product == null) {
            throw new ApiException(404, "unknown product " + id);
        }
        return product;
    }

    private JSONObject variant(String sku) throws JSONException, ApiException {
        return find(productOf(sku).getJSONArray("variants"), "sku", sku);
    }

    private JSONObject productOf(String sku) throws JSONException, ApiException {
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (find(products.getJSONObject(i).getJSONArray("variants"), "sku", sku) != null) {
                return products.getJSONObject(i);
            }
        }
        throw new ApiException(sku == null ? 400 : 404, "unknown SKU " + sku);
    }

    JSONObject country(String code) throws JSONException, ApiException {
        JSONObject country = code == null ? null : find(countries, "code", code.toUpperCase(Locale.US));
        if (country == null) {
            throw new ApiException(400, "unknown country " + code);
        }
        return country;
    }

    JSONObject currency(String code) throws JSONException, ApiException {
        JSONObject currency = code == null ? null : find(currencies, "code", code.toUpperCase(Locale.US));
        if (currency == null) {
            throw new ApiException(400, "unknown currency " + code);
        }
        return currency;
    }

    JSONObject flag(String code) throws JSONException, ApiException {
        return country(code).getJSONObject("flag");
    }

    JSONObject art(String name) throws JSONException, ApiException {
        JSONObject art = catalogue.getJSONObject("art").optJSONObject(name);
        if (art == null) {
            throw new ApiException(404, "unknown image " + name);
        }
        return art;
    }

    private static int quantity(JSONObject item) throws ApiException {
        int quantity = item.optInt("quantity", 0);
        if (quantity < 1) {
            throw new ApiException(400, "quantity of " + item.optString("sku") + " must be at least 1");
        }
        return quantity;
    }

    /**
     * The shipping methods of the country's zone that carry the product's shipping class.
     */
    private List<JSONObject> methods(JSONObject country, JSONObject product) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray methods = zones.getJSONArray(country.getString("zone"));
        for (int i = 0; i < methods.length(); i++) {
            if (rate(methods.getJSONObject(i), product) != null) {
                list.add(methods.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject rate(JSONObject method, JSONObject product) throws JSONException {
        return method.getJSONObject("prices").optJSONObject(product.getString("shippingClass"));
    }

    /**
     * First item at the full rate, each further one at the additional rate (USD).
     */
    private static BigDecimal shipping(JSONObject method, JSONObject product, int quantity) throws JSONException {
        JSONObject rate = rate(method, product);
        return new BigDecimal(rate.getString("first"))
                .add(new BigDecimal(rate.getString("additional")).multiply(BigDecimal.valueOf(quantity - 1)));
    }

    private static BigDecimal convert(BigDecimal usd, JSONObject currency) throws JSONException {
        return usd.multiply(new BigDecimal(currency.getString("ratePerUsd"))).setScale(currency.getInt("decimals"), RoundingMode.HALF_UP);
    }

    /**
     * A USD amount as the beans' price object in the currency: the number and its text.
     */
    static JSONObject price(BigDecimal usd, JSONObject currency) throws JSONException {
        return formatted(convert(usd, currency), currency);
    }

    private static JSONObject formatted(BigDecimal amount, JSONObject currency) throws JSONException {
        String number = amount.toPlainString().replace(".", currency.getString("decimalSeparator"));
        return new JSONObject().put("price", amount.doubleValue()).put("formattedPrice", currency.getString("format").replace("{1}", number));
    }

    private static BigDecimal min(BigDecimal a, BigDecimal b) {
        return a == null || b.compareTo(a) < 0 ? b : a;
    }

    private static String text(JSONObject names, String lang) {
        return names.optString(String.valueOf(lang), names.optString("en"));
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.has(key) && String.valueOf(item.get(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }
}
