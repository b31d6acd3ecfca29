/*
 * Serves every request from one handler. It decodes the query string and answers /image/ and
 * /thumb/ straight from the folder with no token check. Other paths take the token from an
 * oauth_token, Bearer or OAuth Authorization header, or else from the access_token parameter. A
 * request is refused when any credential passed to refuse appears in its Authorization header, raw
 * query or path, and it then gets that service's error body. Otherwise the first path segment
 * picks the service method, which lists name-sorted subfolders and jpg, jpeg, png or bmp files and
 * builds image URLs from getUrl, so start must run first.
 */
package photoservice;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online photo services (Facebook Graph, Dropbox, Picasa, Photobucket, Flickr):
 * a loopback HTTP server listing one local picture folder (albums = its subfolders, Dropbox also
 * sees the root's files) in the shapes each source's code parses, with full images under
 * /image/ and thumbnails (at most 96 px) under /thumb/. Point the sources at
 * {@code getUrl() + "graph" | "dropbox" | "picasa" | "photobucket" | "flickr"}. Listings need a
 * token (any, as the sign-in stand-ins grant local ones); a token or user id given to
 * {@link #refuse} is answered as each service answers an invalid token.
 */
public class PhotoService {

    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"|^(?:Bearer|OAuth) (\\S+)$|access_token=([^&]+)");

    private final File folder;
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public PhotoService(File folder) {
        this.folder = folder;
    }

    public PhotoService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * From now on refuses requests carrying this token (or for this user id).
     */
    public void refuse(String credential) {
        refused.add(credential);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String[] parts = path.substring(1).split("/", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        try {
            if (parts[0].equals("image") || parts[0].equals("thumb")) {
                File file = new File(folder, rest);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", parts[0].equals("image") ? Files.readAllBytes(file.toPath()) : thumbnail(file));
                }
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization") + " " + rawQuery;
            Matcher matcher = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            String token = matcher.find() ? (matcher.group(1) != null ? matcher.group(1) : matcher.group(2)) : query.get("access_token");
            boolean valid = token != null && !token.isEmpty() && !token.equals("null");
            for (String credential : refused) {
                valid &= !auth.contains(credential) && !path.contains(credential);
            }
            switch (parts[0]) {
            case "graph":
                graph(exchange, rest, query, valid);
                break;
            case "dropbox":
                dropbox(exchange, rest, valid);
                break;
            case "picasa":
                picasa(exchange, rest, valid);
                break;
            case "photobucket":
                photobucket(exchange, rest, query, valid);
                break;
            case "flickr":
                flickr(exchange, query, valid);
                break;
            default:
                json(exchange, 404, new JSONObject().put("error", "Unknown service"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void graph(HttpExchange exchange, String path, Map<String, String> query, boolean valid) throws IOException, JSONException {
        if (!valid) {
            json(exchange, 400, new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.").put("code", 190)
                    .put("error_user_msg", "Please log in to Facebook again.")));
            return;
        }
        JSONArray data = new JSONArray();
        if (path.equals("me/albums")) {
            for (File album : albums()) {
                data.put(new JSONObject().put("id", album.getName()).put("name", album.getName()).put("count", photos(album).size())
                        .put("cover_photo", photos(album).isEmpty() ? "" : album.getName() + ":" + photos(album).get(0).getName()));
            }
        } else if (path.endsWith("/photos")) {
            List<File> photos = photos(new File(folder, path.substring(0, path.length() - "/photos".length())));
            int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            for (File photo : photos.subList(Math.min(offset, photos.size()), Math.min(offset + limit, photos.size()))) {
                int[] size = size(photo);
                data.put(new JSONObject().put("id", photo.getName()).put("picture", url("thumb", photo)).put("source", url("image", photo))
                        .put("width", size[0]).put("height", size[1]));
            }
            JSONObject page = new JSONObject().put("data", data);
            if (offset + limit < photos.size()) {
                page.put("paging", new JSONObject().put("next", getUrl() + "graph/" + path + "?limit=" + limit + "&offset=" + (offset + limit)
                        + "&fields=" + query.getOrDefault("fields", "") + "&access_token=" + query.get("access_token")));
            }
            json(exchange, 200, page);
            return;
        } else {
            json(exchange, 200, new JSONObject().put("id", path).put("picture", url("thumb", new File(folder, path.replace(':', '/')))));
            return;
        }
        json(exchange, 200, new JSONObject().put("data", data));
    }

    private void dropbox(HttpExchange exchange, String path, boolean valid) throws IOException, JSONException {
        String[] route = { "1/metadata/dropbox", "1/files/dropbox", "1/thumbnails/auto" };
        int kind = 0;
        while (kind < route.length && !path.startsWith(route[kind])) {
            kind++;
        }
        File file = kind < route.length ? new File(folder, path.substring(route[kind].length())) : null;
        if (!valid) {
            json(exchange, 401, new JSONObject().put("error", "Access token is disabled."));
        } else if (file == null || !file.exists()) {
            json(exchange, 404, new JSONObject().put("error", "Path not found"));
        } else if (kind > 0) {
            send(exchange, 200, "image/jpeg", kind == 1 ? Files.readAllBytes(file.toPath()) : thumbnail(file));
        } else {
            JSONArray contents = new JSONArray();
            for (File entry : sorted(file.listFiles())) {
                String entryPath = "/" + folder.toURI().relativize(entry.toURI()).getPath().replaceAll("/$", "");
                contents.put(new JSONObject().put("path", entryPath).put("is_dir", entry.isDirectory())
                        .put("thumb_exists", entry.isFile() && isImage(entry)));
            }
            json(exchange, 200, new JSONObject().put("is_dir", true).put("contents", contents));
        }
    }

    private void picasa(HttpExchange exchange, String path, boolean valid) throws IOException, JSONException {
        if (!valid) {
            send(exchange, 403, "text/plain", "Token invalid - Invalid token: Token not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray entries = new JSONArray();
        if (path.startsWith("user/default/albumid/")) {
            for (File photo : photos(new File(folder, path.substring("user/default/albumid/".length())))) {
                int[] size = size(photo);
                entries.put(new JSONObject().put("content", new JSONObject().put("src", url("image", photo)))
                        .put("gphoto$width", textNode(size[0])).put("gphoto$height", textNode(size[1])).put("media$group", thumbnails(url("thumb", photo))));
            }
        } else {
            for (File album : albums()) {
                List<File> photos = photos(album);
                entries.put(new JSONObject().put("title", textNode(album.getName())).put("gphoto$id", textNode(album.getName()))
                        .put("gphoto$numphotos", textNode(photos.size())).put("media$group", thumbnails(photos.isEmpty() ? "" : url("thumb", photos.get(0)))));
            }
        }
        json(exchange, 200, new JSONObject().put("feed", new JSONObject().put("entry", entries)));
    }

    private void photobucket(HttpExchange exchange, String path, Map<String, String> query, boolean valid) throws IOException, JSONException {
        // v2/users/<user>/albums[/<album>/media]
        String[] parts = path.split("/");
        if (!valid) {
            json(exchange, 401, new JSONObject().put("error", "invalid_token"));
        } else if (parts.length == 4) {
            JSONArray albums = new JSONArray();
            for (File album : albums()) {
                List<File> photos = photos(album);
                albums.put(new JSONObject().put("id", album.getName()).put("title", album.getName())
                        .put("thumbnailUrl", photos.isEmpty() ? "" : url("thumb", photos.get(0)))
                        .put("stats", new JSONObject().put("imageCount", photos.size())));
            }
            json(exchange, 200, new JSONObject().put("albums", albums));
        } else {
            JSONArray media = new JSONArray();
            for (File photo : page(photos(new File(folder, parts[4])), query.get("offset"), query.get("limit"))) {
                media.put(new JSONObject().put("thumbnailUrl", url("thumb", photo)).put("originalUrl", url("image", photo)));
            }
            json(exchange, 200, new JSONObject().put("media", media));
        }
    }

    private void flickr(HttpExchange exchange, Map<String, String> query, boolean valid) throws IOException, JSONException {
        if (!valid) {
            json(exchange, 200, new JSONObject().put("stat", "fail").put("code", 98).put("message", "Invalid auth token"));
            return;
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        String offset = String.valueOf((Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage);
        JSONObject answer = new JSONObject().put("stat", "ok");
        if ("flickr.photosets.getList".equals(query.get("method"))) {
            JSONArray sets = new JSONArray();
            for (File album : page(albums(), offset, String.valueOf(perPage))) {
                List<File> photos = photos(album);
                sets.put(new JSONObject().put("id", album.getName()).put("title", new JSONObject().put("_content", album.getName()))
                        .put("photos", photos.size())
                        .put("primary_photo_extras", new JSONObject().put("url_m", photos.isEmpty() ? "" : url("thumb", photos.get(0)))));
            }
            answer.put("photosets", new JSONObject().put("photoset", sets));
        } else {
            List<File> photos = new ArrayList<>();
            for (File album : albums()) {
                if (album.getName().equals(query.getOrDefault("photoset_id", album.getName()))) {
                    photos.addAll(photos(album));
                }
            }
            JSONArray list = new JSONArray();
            for (File photo : page(photos, offset, String.valueOf(perPage))) {
                int[] size = size(photo);
                list.put(new JSONObject().put("url_o", url("image", photo)).put("url_m", url("thumb", photo)).put("width_o", size[0])
                        .put("height_o", size[1]));
            }
            answer.put(query.containsKey("photoset_id") ? "photoset" : "photos", new JSONObject().put("photo", list));
        }
        json(exchange, 200, answer);
    }

    private List<File> albums() {
        List<File> albums = new ArrayList<>();
        for (File file : sorted(folder.listFiles())) {
            if (file.isDirectory()) {
                albums.add(file);
            }
        }
        return albums;
    }

    private static List<File> photos(File album) {
        List<File> photos = new ArrayList<>();
        for (File file : sorted(album.listFiles())) {
            if (file.isFile() && isImage(file)) {
                photos.add(file);
            }
        }
        return photos;
    }

    private static <T> List<T> page(List<T> list, String offset, String limit) {
        int from = Math.min(offset == null ? 0 : Integer.parseInt(offset), list.size());
        return list.subList(from, Math.min(from + (limit == null ? list.size() : Integer.parseInt(limit)), list.size()));
    }

    private static List<File> sorted(File[] files) {
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static boolean isImage(File file) {
        return file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp)");
    }

    private String url(String kind, File photo) throws IOException {
        StringBuilder url = new StringBuilder(getUrl()).append(kind);
        for (String segment : folder.toURI().relativize(photo.toURI()).getPath().split("/")) {
            url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return url.toString();
    }

    private static JSONObject textNode(Object value) throws JSONException {
        return new JSONObject().put("$t", value);
    }

    private static JSONObject thumbnails(String url) throws JSONException {
        return new JSONObject().put("media$thumbnail", new JSONArray().put(new JSONObject().put("url", url)));
    }

    private static int[] size(File photo) throws IOException {
        BufferedImage image = ImageIO.read(photo);
        return new int[] { image.getWidth(), image.getHeight() };
    }

    private static byte[] thumbnail(File photo) throws IOException {
        BufferedImage image = ImageIO.read(photo);
        double scale = Math.min(1, 96.0 / Math.max(image.getWidth(), image.getHeight()));
        BufferedImage thumb = new BufferedImage((int) Math.max(1, image.getWidth() * scale), (int) Math.max(1, image.getHeight() * scale),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
