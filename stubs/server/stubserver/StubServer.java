// A stand-in for the app's backend (which can't be had), written for this project: every call of
// ApiAskService and OtherApiService, the COS object store and the pay pages, with state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telririx.bklib.bean.AreaBean;
import com.telririx.bklib.bean.CloudOrderInfoBean;
import com.telririx.bklib.bean.ExpressBean;
import com.telririx.bklib.bean.IdphotoBean;
import com.telririx.bklib.bean.IdphotoColorBean;
import com.telririx.bklib.bean.IdphotoPrintBean;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.bean.OrderInfoBean;
import com.telririx.bklib.bean.PayUrlBean;
import com.telririx.bklib.bean.ProjectBean;
import com.telririx.bklib.bean.StrategyBean;
import com.telririx.bklib.bean.TakeAddrBean;
import com.telririx.bklib.bean.UserBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replies are {"stateCode":..,"msg":..,"data":..} with HTTP 200; stateCode 0 is success, the
 * others are below. Guest calls need header X-Photo-Id, user calls (user/...) a live X-Token.
 */
public final class StubServer {
    public static final int OK = 0, BAD_PARAMS = 1, NOT_FOUND = 2, REFUSED = 3, NO_LOGIN = 401, NO_PHOTO_ID = 403;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final String base;
    private final Seed seed;
    private long nextOrderId = 1001, nextLineId = 5001, nextUserId = 1;

    private final Map<Long, Order> orders = new ConcurrentHashMap<>();
    private final Map<Long, UserBean> users = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<Map<String, String>> starts = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private final Map<String, TakeAddrBean> addrs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** The facts of seed.json. */
    private static final class Seed {
        String projectName, codeId;
        ProjectBean project;
        List<IdphotoPrintBean> prints;
        List<IdphotoBean> specs;
        List<IdphotoColorBean> colors;
        List<StrategyBean> strategies;
        List<List<AreaBean>> cities;
        List<ExpressBean> carriers;
    }

    /** A refused call: its stateCode and message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        for (IdphotoBean spec : seed.specs) {
            for (IdphotoPrintBean print : seed.prints) {
                if (print.getId().equals(spec.getPId())) spec.setPrint(print);
            }
        }
        ProjectBean p = seed.project;
        p.setBaseUrl(base);
        p.setWxPayUrl(base + "pages/wxpay/wxpay");
        p.setPayStatusUrl(base + "pages/paystatus/paystatus");
        // COS names the bucket in the host name, while this stub takes it as the first path
        // segment after cos/ on its own address, so uploads and downloads reach the cos/(.+)
        // routes below.
        p.getTencentCloud().setCosBaseUrl(base + "cos/" + p.getTencentCloud().getCloundBucket() + "/");
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port given, or at a free one for port 0. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    /** Like http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Orders by id; a test sets an order paid by writing its status. */
    public Map<Long, Order> orders() {
        return orders;
    }

    public Map<Long, UserBean> users() {
        return users;
    }

    /** The form of each start report. */
    public List<Map<String, String>> starts() {
        return starts;
    }

    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    /** Pickup addresses by guest photo ID, or by "user:" + user id. */
    public Map<String, TakeAddrBean> addrs() {
        return addrs;
    }

    /** COS objects by "bucket/key". */
    public Map<String, byte[]> objects() {
        return objects;
    }

    /** One request: verb, path, query, form and the caller's headers. */
    private final class Req {
        final HttpExchange ex;
        final String method, path;
        final byte[] body;
        final Map<String, String> query, form;
        Matcher m;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring(1);
            body = ex.getRequestBody().readAllBytes();
            query = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        }

        boolean is(String verb, String regex) {
            m = Pattern.compile(regex).matcher(path);
            return method.equals(verb) && m.matches();
        }

        String g(int group) {
            return m.group(group);
        }

        String need(String key) {
            String v = form.get(key);
            if (v == null || v.isEmpty()) throw new Fail(BAD_PARAMS, "缺少参数 " + key);
            return v;
        }

        String photoId() {
            String id = ex.getRequestHeaders().getFirst("X-Photo-Id");
            if (id == null || id.isEmpty()) throw new Fail(NO_PHOTO_ID, "缺少照片ID");
            return id;
        }

        String token() {
            String token = ex.getRequestHeaders().getFirst("X-Token");
            if (token == null || !tokens.containsKey(token)) throw new Fail(NO_LOGIN, "请先登录");
            return token;
        }

        UserBean user() {
            return users.get(tokens.get(token()));
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (this) {
                route(r);
            }
        } catch (Fail f) {
            json(ex, f.code, f.getMessage(), null);
        } catch (NumberFormatException e) {
            json(ex, BAD_PARAMS, "参数错误", null);
        } catch (RuntimeException e) {
            json(ex, 500, String.valueOf(e), null);
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        HttpExchange ex = r.ex;
        // users
        if (r.is("POST", "user/start/([^/]+)")) {
            project(r.g(1));
            starts.add(r.form);
            UserBean u = findUser(r.form.get("userType"), r.form.get("unionid"));
            json(ex, OK, "ok", u == null ? null : withToken(u));
        } else if (r.is("POST", "user/login/([^/]+)")) {
            project(r.g(1));
            json(ex, OK, "登录成功", login(r));
        } else if (r.is("POST", "user/feedback")) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("contactUs", r.need("contactUs"));
            f.put("description", r.need("description"));
            feedbacks.add(f);
            json(ex, OK, "提交成功", null);
        } else if (r.is("POST", "user/mobile")) {
            UserBean u = r.user();
            UserBean.UserBinding binding = new UserBean.UserBinding();
            binding.setMobile(r.need("mobile"));
            u.setUserBinding(binding);
            json(ex, OK, "绑定成功", u);
        } else if (r.is("POST", "user/withdraw")) {
            UserBean u = r.user();
            tokens.remove(r.token());
            users.remove(u.getId());
            json(ex, OK, "账号已注销", null);
        } else if (r.is("POST", "user/signout")) {
            UserBean u = r.user();
            tokens.remove(r.token());
            u.setToken(null);
            json(ex, OK, "已退出登录", null);
        // seed lists and project config
        } else if (r.is("GET", "idphoto/lists")) {
            json(ex, OK, "ok", seed.specs);
        } else if (r.is("GET", "idphoto/colors")) {
            json(ex, OK, "ok", seed.colors);
        } else if (r.is("GET", "idphoto/strategys")) {
            json(ex, OK, "ok", seed.strategies);
        } else if (r.is("GET", "city/lists")) {
            json(ex, OK, "ok", seed.cities);
        } else if (r.is("GET", "express/lists")) {
            json(ex, OK, "ok", seed.carriers);
        } else if (r.is("GET", "app/info/([^/]+)")) {
            if (!seed.codeId.equals(r.g(1))) throw new Fail(NOT_FOUND, "项目不存在");
            json(ex, OK, "ok", seed.project);
        // pickup address
        } else if (r.is("POST", "addr/take")) {
            String key = r.photoId();
            json(ex, OK, "地址已保存", putAddr(r, key));
        } else if (r.is("POST", "user/addr/take")) {
            String key = "user:" + r.user().getId();
            json(ex, OK, "地址已保存", putAddr(r, key));
        // orders
        } else if (r.is("POST", "order/create/([^/]+)")) {
            project(r.g(1));
            json(ex, OK, "下单成功", bean(create(r, "T", r.photoId(), null)));
        } else if (r.is("POST", "user/order/create")) {
            json(ex, OK, "下单成功", bean(create(r, "U", null, r.user().getId())));
        } else if (r.is("GET", "order/(\\d+)")) {
            json(ex, OK, "ok", bean(guestOrder(r, r.g(1))));
        } else if (r.is("GET", "user/order/(\\d+)")) {
            json(ex, OK, "ok", bean(userOrder(r, r.g(1), r.query.get("no"))));
        } else if (r.is("POST", "order/(\\d+)/status/(\\d+)")) {
            json(ex, OK, "订单已取消", bean(cancel(guestOrder(r, r.g(1)), r.g(2))));
        } else if (r.is("POST", "user/order/(\\d+)/status/(\\d+)")) {
            json(ex, OK, "订单已取消", bean(cancel(userOrder(r, r.g(1), r.query.get("no")), r.g(2))));
        } else if (r.is("POST", "order/(\\d+)/comType/(\\d+)")) {
            json(ex, OK, "ok", bean(comType(guestOrder(r, r.g(1)), r.g(2))));
        } else if (r.is("POST", "user/order/(\\d+)/comType/(\\d+)")) {
            json(ex, OK, "ok", bean(comType(userOrder(r, r.g(1), r.query.get("no")), r.g(2))));
        } else if (r.is("POST", "order/info")) {
            json(ex, OK, "ok", lines(r, guestOrder(r, r.need("orderId"))));
        } else if (r.is("POST", "user/order/info")) {
            json(ex, OK, "ok", lines(r, userOrder(r, r.need("orderId"), r.need("no"))));
        } else if (r.is("POST", "order/addr")) {
            json(ex, OK, "地址已修改", orderAddr(r, guestOrder(r, r.need("orderId"))));
        } else if (r.is("POST", "user/order/addr")) {
            json(ex, OK, "地址已修改", orderAddr(r, userOrder(r, r.need("orderId"), r.need("no"))));
        // billing: a pay page that takes no money
        } else if (r.is("POST", "pay/([^/]+)")) {
            String way = r.g(1), no = r.need("no");
            if (!way.equals("ali") && !way.equals("wx")) throw new Fail(BAD_PARAMS, "不支持的支付方式");
            Order o = no.startsWith("U") ? userOrder(r, r.need("orderId"), no) : guestOrder(r, r.need("orderId"));
            if (!o.no.equals(no)) throw new Fail(NOT_FOUND, "订单不存在");
            if (o.status == Order.PAID) throw new Fail(REFUSED, "订单已支付");
            PayUrlBean.PayUrl url = new PayUrlBean.PayUrl();
            url.setUrl(base + "paypage/" + way + "?orderId=" + o.id + "&no=" + o.no);
            json(ex, OK, "ok", url);
        } else if (r.is("GET", "paypage/(ali|wx)")) {
            Order o = orders.get(Long.valueOf(r.query.getOrDefault("orderId", "0")));
            if (o == null || !o.no.equals(r.query.get("no"))) {
                html(ex, 404, "订单支付", "<p>订单不存在</p>");
                return;
            }
            boolean ali = r.g(1).equals("ali");
            html(ex, 200, "订单支付", "<p>" + (ali ? "支付宝" : "微信") + "支付</p><p>订单号：" + o.no + "</p>"
                    + "<p>金额：¥" + String.format(java.util.Locale.ROOT, "%.2f", o.total) + "</p>"
                    + "<p>此处不能付款：这是替身服务器，不收款。</p>"
                    + "<p><a href=\"" + (ali ? "alipays://platformapi/startapp?no=" : "weixin://wap/pay?no=") + o.no + "\">打开"
                    + (ali ? "支付宝" : "微信") + "</a></p>"
                    + "<p><a href=\"" + seed.project.getPayStatusUrl() + "?no=" + o.no + "\">查看支付结果</a></p>");
        } else if (r.is("GET", "pages/wxpay/wxpay")) {
            String payUrl = r.query.get("payUrl");
            html(ex, 200, "微信支付", payUrl == null ? "<p>正在确认支付结果</p>"
                    : "<p><a href=\"" + esc(payUrl) + "\">继续微信支付</a></p>");
        } else if (r.is("GET", "pages/paystatus/paystatus")) {
            Order o = null;
            for (Order each : orders.values()) if (each.no.equals(r.query.get("no"))) o = each;
            String[] names = {"未支付", "已支付", "已取消"};
            html(ex, 200, "支付结果", o == null ? "<p>订单不存在</p>"
                    : "<p>订单号：" + o.no + "</p><p>状态：" + names[o.status] + "</p>");
        // the COS object store, and an avatar picture
        } else if (r.is("PUT", "cos/(.+)")) {
            // Only the bucket prefix is checked: unlike COS, which verifies the request signature
            // on a private bucket, this stub reads no Authorization header and stores any PUT
            // under the bucket, and a wrong bucket gets a plain-text 404 where COS answers with an
            // XML error body.
            if (!r.g(1).startsWith(seed.project.getTencentCloud().getCloundBucket() + "/")) {
                send(ex, 404, "text/plain", "no such bucket".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Only the raw body is kept under the key; the PUT's Content-Type and other headers
            // are dropped, where COS stores them as object metadata.
            objects.put(r.g(1), r.body);
            // COS answers a successful upload with an ETag header; this stub sends none, and the
            // empty body goes out with no content.
            send(ex, 200, "text/plain", new byte[0]);
        } else if (r.is("GET", "cos/(.+)")) {
            byte[] object = objects.get(r.g(1));
            // The type is guessed from the key's file name on each GET, where COS returns the
            // Content-Type recorded at upload; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(r.g(1));
            // A missing key gives a plain-text 404, where COS answers with an XML error body;
            // Range and conditional headers are ignored and the whole object is always sent, where
            // COS honours them.
            if (object == null) send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type == null ? "application/octet-stream" : type, object);
        } else if (r.is("GET", "avatar.png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 96 * 96; i++) img.setRGB(i % 96, i / 96, 0x438EDB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such call: " + r.method + " " + r.path, null));
        }
    }

    private void project(String name) {
        if (!seed.projectName.equals(name)) throw new Fail(NOT_FOUND, "项目不存在");
    }

    private UserBean findUser(String userType, String unionid) {
        for (UserBean u : users.values()) {
            if (u.getUserType().equals(userType) && u.getUnionid().equals(unionid)) return u;
        }
        return null;
    }

    private UserBean withToken(UserBean u) {
        if (u.getToken() == null) {
            u.setToken(UUID.randomUUID().toString().replace("-", ""));
            tokens.put(u.getToken(), u.getId());
        }
        return u;
    }

    /** WeChat sends a code (the stand-in takes "wx-" + code as the union id), QQ its union id. */
    private UserBean login(Req r) {
        String userType = r.need("userType");
        String unionid;
        if (userType.equals("WX")) unionid = "wx-" + r.need("code");
        else if (userType.equals("QQ")) unionid = r.need("unionid");
        else throw new Fail(BAD_PARAMS, "不支持的登录方式");
        UserBean u = findUser(userType, unionid);
        if (u == null) {
            u = new UserBean();
            u.setId(nextUserId++);
            u.setStatus(1);
            u.setUserType(userType);
            u.setUnionid(unionid);
            String nickname = r.form.get("nickname"), imgUrl = r.form.get("imgUrl");
            u.setNickname(nickname == null || nickname.isEmpty() ? (userType.equals("WX") ? "微信用户" : "QQ用户") : nickname);
            UserBean.UserAvatar avatar = new UserBean.UserAvatar();
            avatar.setImgUrl(imgUrl == null || imgUrl.isEmpty() ? base + "avatar.png" : imgUrl);
            u.setUserAvatar(avatar);
            users.put(u.getId(), u);
        }
        return withToken(u);
    }

    private TakeAddrBean putAddr(Req r, String key) {
        TakeAddrBean addr = addr(r);
        addrs.put(key, addr);
        return addr;
    }

    /** name, mobile and addr ("area&039details") as sent. */
    private static TakeAddrBean addr(Req r) {
        TakeAddrBean addr = new TakeAddrBean();
        addr.setName(r.need("name"));
        addr.setMobile(r.need("mobile"));
        addr.setAddr(r.need("addr"));
        return addr;
    }

    private IdphotoBean spec(long id) {
        for (IdphotoBean spec : seed.specs) if (spec.getId() == id) return spec;
        throw new Fail(BAD_PARAMS, "规格不存在");
    }

    private static float cents(float f) {
        return Math.round(f * 100) / 100f;
    }

    /** The e-photo total: the spec's price (keyId 0: spec 1's, as the app does) + the multi-colour price for comType 1. */
    private float ephotoTotal(long keyId, int comType) {
        return cents(spec(keyId == 0 ? 1 : keyId).getPrice() + (comType == 1 ? seed.project.getMultiPrice() : 0));
    }

    private Order create(Req r, String prefix, String photoId, Long userId) {
        int type = Integer.parseInt(r.need("type")), comType = Integer.parseInt(r.need("comType"));
        long keyId = Long.parseLong(r.need("keyId"));
        if (comType != 0 && comType != 1) throw new Fail(BAD_PARAMS, "comType 只能是 0 或 1");
        float total;
        if (type == 1) {
            total = ephotoTotal(keyId, comType);
        } else if (type == 3) {
            IdphotoPrintBean print = spec(keyId).getPrint();
            if (print == null) throw new Fail(REFUSED, "该规格不能冲印");
            total = print.getPPrice();
        } else {
            throw new Fail(BAD_PARAMS, "订单类型错误");
        }
        long id = nextOrderId++;
        Order o = new Order(id, prefix + id, type, keyId, comType, total, r.need("source"), photoId, userId);
        orders.put(id, o);
        return o;
    }

    private Order guestOrder(Req r, String id) {
        String photoId = r.photoId();
        Order o = orders.get(Long.valueOf(id));
        if (o == null || o.userId != null || !o.photoId.equals(photoId)) throw new Fail(NOT_FOUND, "订单不存在");
        return o;
    }

    private Order userOrder(Req r, String id, String no) {
        UserBean u = r.user();
        Order o = orders.get(Long.valueOf(id));
        if (o == null || !u.getId().equals(o.userId) || !o.no.equals(no)) throw new Fail(NOT_FOUND, "订单不存在");
        return o;
    }

    private OrderBean bean(Order o) {
        OrderBean b = new OrderBean();
        b.setId(o.id);
        b.setNo(o.no);
        b.setType(o.type);
        b.setKeyId(o.keyId);
        b.setComType(o.comType);
        b.setTotal(o.total);
        b.setStatus(o.status);
        b.setCreateTime(o.createTime);
        b.setExpress_no(o.expressNo);
        b.setExpress_type(o.expressType);
        for (ExpressBean e : seed.carriers) if (e.getId().equals(o.expressType)) b.setExpress(e);
        return b;
    }

    /** The only status change a caller may ask for is 2 (cancel), and not of a paid order. */
    private Order cancel(Order o, String status) {
        if (Integer.parseInt(status) != Order.CANCELLED) throw new Fail(REFUSED, "只能取消订单");
        if (o.status == Order.PAID) throw new Fail(REFUSED, "订单已支付，不能取消");
        o.status = Order.CANCELLED;
        return o;
    }

    private Order comType(Order o, String value) {
        int comType = Integer.parseInt(value);
        if (comType != 0 && comType != 1) throw new Fail(BAD_PARAMS, "comType 只能是 0 或 1");
        if (o.type != 1) throw new Fail(REFUSED, "只有电子照订单能选多底色");
        if (o.status == Order.PAID) throw new Fail(REFUSED, "订单已支付，不能修改");
        o.comType = comType;
        o.total = ephotoTotal(o.keyId, comType);
        return o;
    }

    /**
     * The sent lines replace the order's lines position by position: a line keeps its id (the app
     * updates its own copy by that id), and its cover and colour when the new one has none.
     */
    private List<OrderInfoBean> lines(Req r, Order o) {
        if (o.status == Order.PAID) throw new Fail(REFUSED, "订单已支付，不能修改");
        List<CloudOrderInfoBean> sent = GSON.fromJson(r.need("orderInfoJson"), new TypeToken<List<CloudOrderInfoBean>>() {}.getType());
        if (sent == null || sent.isEmpty()) throw new Fail(BAD_PARAMS, "缺少参数 orderInfoJson");
        long now = System.currentTimeMillis() / 1000;
        while (o.lines.size() > sent.size()) o.lines.remove(o.lines.size() - 1);
        int sheets = 0;
        for (int i = 0; i < sent.size(); i++) {
            CloudOrderInfoBean in = sent.get(i);
            if (i == o.lines.size()) {
                OrderInfoBean line = new OrderInfoBean();
                line.setId(nextLineId++);
                line.setOrderId(o.id);
                o.lines.add(line);
            }
            OrderInfoBean line = o.lines.get(i);
            line.setType(in.getType());
            line.setKeyId(in.getKeyId());
            line.setpNum(in.getpNum());
            if (in.getCoverUrl() != null) line.setCoverUrl(in.getCoverUrl());
            if (in.getExtendId() != null) line.setExtendId(in.getExtendId());
            if (r.form.containsKey("name")) line.setName(r.form.get("name"));
            if (r.form.containsKey("mobile")) line.setMobile(r.form.get("mobile"));
            if (r.form.containsKey("addr")) line.setAddr(r.form.get("addr"));
            line.setUpdateTime(now);
            sheets += in.getpNum();
        }
        if (o.type == 3) {
            // As IdphotoPrintActivity shows it: 2 sheets at 80%, 3 or more at 70%.
            float rate = sheets >= 3 ? 0.7f : sheets == 2 ? 0.8f : 1f;
            o.total = cents(spec(o.keyId).getPrint().getPPrice() * sheets * rate);
        }
        return o.lines;
    }

    private TakeAddrBean orderAddr(Req r, Order o) {
        TakeAddrBean addr = addr(r);
        long now = System.currentTimeMillis() / 1000;
        for (OrderInfoBean line : o.lines) {
            line.setName(addr.getName());
            line.setMobile(addr.getMobile());
            line.setAddr(addr.getAddr());
            line.setUpdateTime(now);
        }
        return addr;
    }

    private static byte[] envelope(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("stateCode", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, int code, String msg, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", envelope(code, msg, data));
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
