/*
 * Stand-in for the shop's backend (Utils.webURL) and its image CDN (Utils.CLOUDINARY), which can't
 * be had here: a small working server on the JDK's HTTP server, bound to 127.0.0.1. Its catalogue
 * comes from a data file (stubs/catalogue.json); device tokens, users and orders are kept in memory.
 * Errors answer a 4xx status with {"errors":["message"]}.
 *
 * Start: java -cp <classes and gson> com.seltavan.stub.ShopBackend PORT [CATALOGUE_FILE]
 */
package com.seltavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopBackend {

    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final List<String> deviceTokens = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private byte[] placeholderImage;

    /** An answer with a 4xx status and one error message. */
    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * @param port 0 takes a free port
     */
    public ShopBackend(int port, String catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(catalogueFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            for (JsonElement product : category.getAsJsonObject().getAsJsonArray("products")) {
                products.put(product.getAsJsonObject().get("id").getAsInt(), product.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ShopBackend backend = new ShopBackend(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/catalogue.json");
        backend.start();
        System.out.println("Shop backend on http://127.0.0.1:" + backend.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> getDeviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    public synchronized List<JsonObject> getOrders() {
        return new ArrayList<>(orders);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        List<String> parts = Arrays.asList(path.replaceAll("^/+|/+$", "").split("/"));
        try {
            // Every GET under /image/upload/ gets 200 and the same plain grey 64 by 64 PNG,
            // whatever picture, size or transformation the rest of the path names, whereas the
            // image CDN this stands in for serves the stored picture that the path asks for.
            if (method.equals("GET") && path.startsWith("/image/upload/")) {
                send(exchange, 200, "image/png", placeholderImage());
                return;
            }
            JsonObject answer;
            if (method.equals("GET") && path.equals("/categories")) {
                answer = categories();
            } else if (method.equals("GET") && parts.size() == 3 && parts.get(0).equals("categories")
                    && parts.get(2).equals("products")) {
                answer = products(parts.get(1));
            } else if (method.equals("POST") && path.equals("/devices")) {
                answer = device(body(exchange));
            } else if (method.equals("POST") && path.equals("/users")) {
                answer = register(body(exchange));
            } else if (method.equals("POST") && path.equals("/login")) {
                answer = login(body(exchange));
            } else if (method.equals("POST") && path.equals("/cart")) {
                answer = verifyCart(body(exchange));
            } else if (method.equals("POST") && path.equals("/orders")) {
                answer = placeOrder(body(exchange));
            } else if (method.equals("GET") && path.equals("/orders")) {
                answer = orderList(exchange.getRequestHeaders().getFirst("user_id"));
            } else {
                throw new ApiError(404, "Not found");
            }
            sendJson(exchange, 200, answer);
        } catch (ApiError e) {
            sendJson(exchange, e.status, errors(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 400, errors("Bad request"));
        }
    }

    private JsonObject categories() {
        JsonArray results = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", category.get("id"));
            row.add("name", category.get("name"));
            row.add("icon", category.get("icon"));
            results.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("offers", catalogue.getAsJsonArray("offers"));
        answer.add("results", results);
        return answer;
    }

    private JsonObject products(String categoryId) throws ApiError {
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsString().equals(categoryId)) {
                JsonObject answer = new JsonObject();
                answer.add("results", category.getAsJsonArray("products"));
                return answer;
            }
        }
        throw new ApiError(404, "Category not found");
    }

    private JsonObject device(JsonObject request) {
        deviceTokens.add(request.get("token").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("device", request);
        return answer;
    }

    private JsonObject register(JsonObject request) throws ApiError {
        String phone = request.get("phone").getAsString();
        for (JsonObject user : users) {
            if (user.get("phone").getAsString().equals(phone)) {
                throw new ApiError(422, "This mobile number is already registered");
            }
        }
        JsonObject user = request.deepCopy();
        user.addProperty("id", users.size() + 1);
        user.addProperty("is_member", 0);
        users.add(user);
        return userAnswer(user);
    }

    private JsonObject login(JsonObject request) throws ApiError {
        for (JsonObject user : users) {
            if (user.get("phone").equals(request.get("phone")) && user.get("code").equals(request.get("code"))) {
                return userAnswer(user);
            }
        }
        throw new ApiError(422, "Invalid mobile number or code");
    }

    private JsonObject userAnswer(JsonObject user) {
        JsonObject id = new JsonObject();
        id.add("id", user.get("id"));
        JsonObject answer = new JsonObject();
        answer.add("user", id);
        return answer;
    }

    /**
     * Lists each cart line whose price or member price differs from the catalogue's now.
     */
    private JsonObject verifyCart(JsonObject request) throws ApiError {
        user(request.get("user_id").getAsString());
        JsonArray updates = new JsonArray();
        for (JsonElement element : cartLines(request)) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = product(line.get("id").getAsInt());
            if (differs(line.get("price"), product.get("price"))
                    || differs(line.get("memberPrice"), product.get("member_price"))) {
                JsonObject update = new JsonObject();
                update.add("id", product.get("id"));
                update.add("price", product.get("price"));
                update.add("member_price", product.get("member_price"));
                updates.add(update);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("updates", updates);
        answer.addProperty("msg", "Your order will be delivered within two days. ");
        return answer;
    }

    /**
     * Stores the order at catalogue prices, each line rounded up to a whole amount as Cart shows it.
     */
    private JsonObject placeOrder(JsonObject request) throws ApiError {
        JsonObject user = user(request.get("user_id").getAsString());
        JsonArray items = new JsonArray();
        long amount = 0, amountMember = 0;
        for (JsonElement element : cartLines(request)) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = product(line.get("id").getAsInt());
            int qty = line.get("qty").getAsInt();
            long total = (long) Math.ceil(qty * Float.parseFloat(product.get("price").getAsString()));
            long memberTotal = (long) Math.ceil(qty * Float.parseFloat(product.get("member_price").getAsString()));
            String weight = product.get("product_type").getAsString().equals("packing")
                    ? String.valueOf(qty) : String.valueOf(qty * product.get("weight").getAsInt());
            amount += total;
            amountMember += memberTotal;

            JsonObject item = new JsonObject();
            item.addProperty("quantity", qty);
            item.add("product_name", product.get("name"));
            item.add("product_type", product.get("product_type"));
            item.addProperty("total_weight", weight);
            item.addProperty("changed_total_weight", weight);
            item.addProperty("total_amount", String.valueOf(total));
            item.addProperty("member_total_amount", String.valueOf(memberTotal));
            item.addProperty("changed_total_amount", String.valueOf(total));
            item.addProperty("changed_member_total_amount", String.valueOf(memberTotal));
            item.add("unit", product.get("unit"));
            items.add(item);
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", orders.size() + 1);
        order.add("user_id", user.get("id"));
        order.add("is_member", user.get("is_member"));
        order.addProperty("amount_member", String.valueOf(amountMember));
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("total_items", String.valueOf(items.size()));
        order.addProperty("is_completed", "0");
        order.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        order.addProperty("changed_amount_member", String.valueOf(amountMember));
        order.addProperty("changed_amount", String.valueOf(amount));
        order.add("order_items", items);
        orders.add(order);

        JsonObject answer = new JsonObject();
        answer.add("order", order);
        return answer;
    }

    /** The user's orders, newest first. */
    private JsonObject orderList(String userId) throws ApiError {
        JsonObject user = user(userId);
        JsonArray results = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("user_id").equals(user.get("id"))) {
                results.add(orders.get(i));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private JsonObject user(String userId) throws ApiError {
        for (JsonObject user : users) {
            if (user.get("id").getAsString().equals(userId)) {
                return user;
            }
        }
        throw new ApiError(401, "Please sign in to continue");
    }

    private JsonObject product(int id) throws ApiError {
        JsonObject product = products.get(id);
        if (product == null) {
            throw new ApiError(422, "Product " + id + " is no longer available");
        }
        return product;
    }

    /** order_items is the cart as one JSON text of products. */
    private static JsonArray cartLines(JsonObject request) {
        return JsonParser.parseString(request.get("order_items").getAsString()).getAsJsonArray();
    }

    private static boolean differs(JsonElement cartPrice, JsonElement cataloguePrice) {
        return cartPrice == null
                || new BigDecimal(cartPrice.getAsString()).compareTo(new BigDecimal(cataloguePrice.getAsString())) != 0;
    }

    private static JsonObject errors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private byte[] placeholderImage() throws IOException {
        if (placeholderImage == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, 0x9E9E9E);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            placeholderImage = png.toByteArray();
        }
        return placeholderImage;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
