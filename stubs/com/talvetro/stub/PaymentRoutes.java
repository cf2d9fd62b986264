/* Stand-in for the game-centre server, a game's server outside this library: see the class comment. */
package com.talvetro.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game-centre server's payment routes, the billing service of the charge page:
 * the shop's products with what each player holds, the orders and their check. An order stays
 * unpaid (status 2) until a test's own call to {@link #markOrder} settles it; nothing else pays.
 */
public final class PaymentRoutes {

    /** A product of the shop; type 2 expires after duration days. */
    public static final class Product {
        final String id;
        final String identifier;
        final int type;
        final int duration;
        final float price;

        Product(String id, String identifier, int type, int duration, float price) {
            this.id = id;
            this.identifier = identifier;
            this.type = type;
            this.duration = duration;
            this.price = price;
        }

        Map<String, Object> json() {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("id", id);
            m.put("identifier", identifier);
            m.put("type", type);
            m.put("duration", duration);
            m.put("price", price);
            return m;
        }
    }

    private static final class Order {
        final String id;
        final String accountId;
        final String sessionId;
        final String checkpoint;
        int status = 2;
        Product product;
        boolean delivered;

        Order(String id, String accountId, String sessionId, String checkpoint) {
            this.id = id;
            this.accountId = accountId;
            this.sessionId = sessionId;
            this.checkpoint = checkpoint;
        }
    }

    private final Map<String, Product> products = new ConcurrentHashMap<String, Product>();
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    /** Per account id: product identifier to {count, expiry in seconds}. */
    private final Map<String, Map<String, long[]>> holdings = new ConcurrentHashMap<String, Map<String, long[]>>();

    PaymentRoutes(final GameCenterServer server) {
        server.route("GET", "payment/products", new GameCenterServer.Handler() {
            public Object handle(GameCenterServer.Request request) {
                Map<String, long[]> held = held(request.session().account.id);
                List<Object> list = new ArrayList<Object>();
                for (Product product : products.values()) {
                    long[] h = held.get(product.identifier);
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("product", product.json());
                    item.put("item_count", h == null ? 0 : h[0]);
                    item.put("expire_date", h == null ? 0 : h[1]);
                    list.add(item);
                }
                return list;
            }
        });
        server.route("POST", "payment/order", new GameCenterServer.Handler() {
            public Object handle(GameCenterServer.Request request) {
                String id = request.require("order_id");
                Order order = new Order(id, request.session().account.id, request.params.get("session_id"),
                        request.params.get("checkpoint"));
                if (orders.putIfAbsent(id, order) != null) {
                    throw new GameCenterServer.Fail(409, "order_exists", id);
                }
                return id;
            }
        });
        // the charge page the SDK's charge screen loads: the order and the shop; the billing
        // service behind it is the test's markOrder
        server.openRoute("GET", "payment/charge", new GameCenterServer.Handler() {
            public Object handle(GameCenterServer.Request request) {
                Order order = orders.get(request.require("order_id"));
                if (order == null) {
                    throw new GameCenterServer.Fail(404, "no_order", request.params.get("order_id"));
                }
                StringBuilder html = new StringBuilder("<html><body><h1>Order " + order.id + "</h1><ul>");
                for (Product product : products.values()) {
                    html.append("<li>").append(product.identifier).append(": ").append(product.price).append("</li>");
                }
                html.append("</ul></body></html>");
                return new GameCenterServer.Raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.route("POST", "payment/check", new GameCenterServer.Handler() {
            public Object handle(GameCenterServer.Request request) {
                String accountId = request.session().account.id;
                List<Object> list = new ArrayList<Object>();
                for (String id : request.require("order_ids").split(",")) {
                    Order order = orders.get(id);
                    if (order == null || !order.accountId.equals(accountId)) {
                        continue;
                    }
                    synchronized (order) {
                        if (order.status == 1 && order.product != null && !order.delivered) {
                            deliver(order);
                        }
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("order_id", order.id);
                        m.put("status", order.status);
                        m.put("pay_channel", "stand-in");
                        if (order.sessionId != null) {
                            m.put("session_id", order.sessionId);
                        }
                        if (order.checkpoint != null) {
                            m.put("checkpoint", order.checkpoint);
                        }
                        if (order.product != null) {
                            m.put("product", order.product.json());
                        }
                        list.add(m);
                    }
                }
                return list;
            }
        });
    }

    /** Adds a product to the shop. */
    public void addProduct(String id, String identifier, int type, int duration, float price) {
        products.put(identifier, new Product(id, identifier, type, duration, price));
    }

    /**
     * The test's own call that stands for the player's payment on the charge page: the order gets
     * the product and the status (1 paid, 2 pending, 3 or 4 failed). A paid product is added to
     * what the player holds when the check first reports it, as the SDK counts it then.
     */
    public void markOrder(String orderId, int status, String productIdentifier) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        Product product = productIdentifier == null ? null : products.get(productIdentifier);
        synchronized (order) {
            order.status = status;
            order.product = product;
        }
    }

    private void deliver(Order order) {
        order.delivered = true;
        long[] h = held(order.accountId).computeIfAbsent(order.product.identifier, k -> new long[2]);
        h[0]++;
        if (order.product.type == 2) {
            h[1] = System.currentTimeMillis() / 1000L + order.product.duration * 86400L;
        }
    }

    /** Whether the server has the order. */
    public boolean hasOrder(String orderId) {
        return orders.containsKey(orderId);
    }

    private Map<String, long[]> held(String accountId) {
        return holdings.computeIfAbsent(accountId, k -> new ConcurrentHashMap<String, long[]>());
    }
}
