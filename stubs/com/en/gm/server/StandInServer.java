// Stand-in for the SDK's server (EnGMHouUrl.HOST) and the sign-in service behind it: in memory, on 127.0.0.1.
package com.en.gm.server;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.x.utils.EncodeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the game's server (EnGMHouUrl.HOST) and for the sign-in service behind its Google
 * and Facebook logins. Runs on 127.0.0.1 with the JDK's HttpServer; accounts and orders are kept
 * in memory and every answer is made from them and from the request.
 * <p>
 * Protocol: POST {url}/default/conf answers plain JSON with the iv and key ("domain") of this
 * server. Every other request posts to {url}/ + the URL-encoded
 * EncodeUtils.aes128EcbEncryptor(path, EnGMHouUrl.KEY) with the form field izXki =
 * TJEncrypt.encryptDInfo(domain, iv, request JSON); the answer is
 * TJEncrypt.encryptDInfo(domain, iv, {"state":..,"data":..,"msg":..}) with data as JSON text.
 * <p>
 * Use: {@code new StandInServer()}, {@link #start()}, point the client at {@link #getUrl()},
 * change {@link #settings} at any time, read {@link #received(String)}, {@link #stop()}.
 */
public class StandInServer {

    /** Path of the key request, as it is recorded. */
    public static final String CONF = "default/conf";

    private static final String[] PATHS = {
            EnGMHouUrl.INIT, EnGMHouUrl.PREINIT, EnGMHouUrl.LOGIN_INIT, EnGMHouUrl.LOGIN_REG,
            EnGMHouUrl.ACCOUNT_REG, EnGMHouUrl.ACCOUNT_LOGIN, EnGMHouUrl.ALERT_PWD,
            EnGMHouUrl.VISITOR_REG, EnGMHouUrl.VISITOR_BIND,
            EnGMHouUrl.M_PAY_ORDER, EnGMHouUrl.S_PAY_ORDER, EnGMHouUrl.GOOGLE_PAY, EnGMHouUrl.MPAY_QUERY,
            EnGMHouUrl.EVENT_POST, EnGMHouUrl.THIRD_PARTY_POST,
    };

    private static final String BIND_GOOGLE = "1";
    private static final String BIND_FACEBOOK = "2";
    private static final String LOGIN_PASSWORD = "4";

    public final StandInSettings settings = new StandInSettings();

    private final SecureRandom random = new SecureRandom();
    private final String iv = randomText(16);
    private final String domain = randomText(16);
    /** Encrypted path as the client sends it -> path. */
    private final Map<String, String> paths = new HashMap<>();

    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> googleAccounts = new HashMap<>();
    private final Map<String, Account> facebookAccounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Order> ordersByUuid = new HashMap<>();
    private final Map<String, String> duids = new HashMap<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    private HttpServer server;

    public StandInServer() {
        for (String path : PATHS) {
            paths.put(EncodeUtils.aes128EcbEncryptor(path, EnGMHouUrl.KEY), path);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** "http://127.0.0.1:PORT", for EnGMHouUrl.HOST and CommonParamBuilder.setHost. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The decrypted request JSON objects a path received, oldest first (a copy). The path is the
     * EnGMHouUrl constant, or {@link #CONF} (empty objects) for the key request.
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The last request a path received, or null. */
    public synchronized JSONObject lastReceived(String path) {
        List<JSONObject> list = received.get(path);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Makes a name-and-password account, as user/reg would; returns its uid. */
    public synchronized String addAccount(String uname, String upwd) {
        if (accounts.containsKey(uname)) {
            throw new IllegalStateException("account exists: " + uname);
        }
        return newAccount(uname, upwd, false).uid;
    }

    public synchronized boolean hasAccount(String uname) {
        return accounts.containsKey(uname);
    }

    /** The password the account has now, or null when there is no such account. */
    public synchronized String passwordOf(String uname) {
        Account account = accounts.get(uname);
        return account == null ? null : account.upwd;
    }

    /** True once answer/index/google accepted a purchase for the order. */
    public synchronized boolean isOrderPaid(String moid) {
        Order order = orders.get(moid);
        return order != null && order.paid;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "method not allowed");
                return;
            }
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
            if (CONF.equals(name)) {
                record(CONF, new JSONObject());
                JSONObject data = new JSONObject().put("iv", iv).put("domain", domain);
                send(exchange, 200, new JSONObject().put("state", 1).put("data", data).put("msg", "ok").toString());
                return;
            }
            String path = paths.get(name);
            if (path == null) {
                send(exchange, 404, "not found");
                return;
            }
            String json = TJEncrypt.decryptDInfo(domain, iv, readForm(exchange).get("izXki"));
            JSONObject request;
            try {
                request = new JSONObject(json);
            } catch (JSONException e) {
                send(exchange, 400, "cannot read the request");
                return;
            }
            record(path, request);
            Answer answer = answer(path, request);
            JSONObject body = new JSONObject()
                    .put("state", answer.state)
                    .put("data", answer.data)
                    .put("msg", answer.msg);
            send(exchange, 200, TJEncrypt.encryptDInfo(domain, iv, body.toString()));
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private Answer answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case EnGMHouUrl.INIT:
                return init(request);
            case EnGMHouUrl.PREINIT:
            case EnGMHouUrl.LOGIN_INIT:
                return Answer.ok("");
            case EnGMHouUrl.ACCOUNT_REG:
                return register(request);
            case EnGMHouUrl.ACCOUNT_LOGIN:
                return passwordLogin(request);
            case EnGMHouUrl.ALERT_PWD:
                return changePassword(request);
            case EnGMHouUrl.VISITOR_REG:
                return loginAnswer(newAccount(freeName("yk"), randomText(8), true), true);
            case EnGMHouUrl.LOGIN_REG:
                return loginReg(request);
            case EnGMHouUrl.VISITOR_BIND:
                return bind(request);
            case EnGMHouUrl.M_PAY_ORDER:
                return mBuy(request);
            case EnGMHouUrl.S_PAY_ORDER:
                return sBuy(request);
            case EnGMHouUrl.GOOGLE_PAY:
                return googlePay(request);
            case EnGMHouUrl.MPAY_QUERY:
                return search(request);
            case EnGMHouUrl.EVENT_POST:
                return event();
            case EnGMHouUrl.THIRD_PARTY_POST:
                return Answer.ok(new JSONObject().put("push", "1").toString());
            default:
                return Answer.error("unknown request");
        }
    }

    private Answer init(JSONObject request) throws JSONException {
        StandInSettings s = settings;
        if (s.initErrorMsg != null) {
            return Answer.error(s.initErrorMsg);
        }
        // One device id per client id, so a device keeps its duid across starts.
        String clientId = request.optString("clientid");
        String duid = clientId.isEmpty() ? null : duids.get(clientId);
        if (duid == null) {
            duid = "DU" + UUID.randomUUID().toString().replace("-", "");
            if (!clientId.isEmpty()) {
                duids.put(clientId, duid);
            }
        }
        JSONObject data = new JSONObject()
                .put("duid", duid)
                .put("is_fb_login", s.isFbLogin ? 1 : 0)
                .put("is_google_login", s.isGoogleLogin ? 1 : 0)
                .put("is_yk_login", s.isYkLogin ? 1 : 0)
                .put("is_xfc", s.isXfc ? "1" : "0")
                .put("gsy", s.gsy);
        data.put("fbid", s.fbid);
        data.put("ftoken", s.ftoken);
        data.put("ggid", s.ggid);
        if (s.mptguide) {
            data.put("mptguide", 1);
            data.put("mptguide_content", s.mptguideContent);
            data.put("mptguide_url", s.mptguideUrl);
        }
        if (s.utype != null) {
            data.put("utype", s.utype);
            data.put("uurl", s.uurl == null ? "" : s.uurl);
            data.put("uct", s.uct == null ? "" : s.uct);
        }
        data.put("extraData", s.extraData);
        data.put("modifypwd_url", s.modifypwdUrl);
        if (s.initState != null) {
            data.put("state", s.initState.intValue());
        }
        return Answer.ok(data.toString());
    }

    private Answer register(JSONObject request) throws JSONException {
        String uname = request.optString("uname");
        String upwd = request.optString("upwd");
        if (uname.isEmpty() || upwd.isEmpty()) {
            return Answer.error("account and password are required");
        }
        if (accounts.containsKey(uname)) {
            return Answer.error("account exists");
        }
        return loginAnswer(newAccount(uname, upwd, false), true);
    }

    private Answer passwordLogin(JSONObject request) throws JSONException {
        String uname = request.optString("uname");
        String upwd = request.optString("upwd");
        if (uname.isEmpty() || upwd.isEmpty()) {
            return Answer.error("account and password are required");
        }
        Account account = accounts.get(uname);
        if (account == null) {
            return Answer.error("account does not exist");
        }
        if (!account.upwd.equals(upwd)) {
            return Answer.error("wrong password");
        }
        return loginAnswer(account, false);
    }

    private Answer changePassword(JSONObject request) throws JSONException {
        Account account = accounts.get(request.optString("uname"));
        if (account == null) {
            return Answer.error("account does not exist");
        }
        if (!account.upwd.equals(request.optString("old_upwd"))) {
            return Answer.error("wrong password");
        }
        String upwd = request.optString("upwd");
        if (upwd.isEmpty()) {
            return Answer.error("the new password is empty");
        }
        account.upwd = upwd;
        return Answer.ok(userJson(account, false).toString());
    }

    /**
     * btype 4 signs in with uname and upwd; btype 1 (Google) and 2 (Facebook) with the profile in
     * bdata, making the account the first time that profile is seen.
     */
    private Answer loginReg(JSONObject request) throws JSONException {
        String btype = request.optString("btype");
        if (LOGIN_PASSWORD.equals(btype)) {
            return passwordLogin(request);
        }
        if (!BIND_GOOGLE.equals(btype) && !BIND_FACEBOOK.equals(btype)) {
            return Answer.error("unsupported login type");
        }
        String profileId = profileId(btype, request.optString("bdata"));
        if (profileId == null) {
            return Answer.error("the sign-in profile is missing");
        }
        Map<String, Account> byProfile = BIND_GOOGLE.equals(btype) ? googleAccounts : facebookAccounts;
        Account account = byProfile.get(profileId);
        if (account != null) {
            return loginAnswer(account, false);
        }
        account = newAccount(freeName(BIND_GOOGLE.equals(btype) ? "gp" : "fb"), randomText(8), false);
        account.bid = profileId;
        account.btype = btype;
        byProfile.put(profileId, account);
        return loginAnswer(account, true);
    }

    /** Binds a Google or Facebook profile to the account of uname and token. */
    private Answer bind(JSONObject request) throws JSONException {
        Account account = signedIn(request);
        if (account == null) {
            return Answer.error("please sign in again");
        }
        String btype = request.optString("btype");
        if (!BIND_GOOGLE.equals(btype) && !BIND_FACEBOOK.equals(btype)) {
            return Answer.error("unsupported bind type");
        }
        String profileId = profileId(btype, request.optString("bdata"));
        if (profileId == null) {
            return Answer.error("the sign-in profile is missing");
        }
        if (!account.bid.isEmpty()) {
            return Answer.error("this account is already bound");
        }
        Map<String, Account> byProfile = BIND_GOOGLE.equals(btype) ? googleAccounts : facebookAccounts;
        if (byProfile.containsKey(profileId)) {
            return Answer.error("this profile is already bound to another account");
        }
        account.bid = profileId;
        account.btype = btype;
        byProfile.put(profileId, account);
        return Answer.ok(userJson(account, false).toString());
    }

    private Answer mBuy(JSONObject request) throws JSONException {
        Account account = accounts.get(request.optString("uname"));
        if (account == null || !account.uid.equals(request.optString("uid"))) {
            return Answer.error("please sign in first");
        }
        if (settings.visitorBindMsg != null && account.visitor && account.bid.isEmpty()) {
            return new Answer(2, "", settings.visitorBindMsg);
        }
        String money = request.optString("money");
        if (money.isEmpty()) {
            return Answer.error("the amount is missing");
        }
        Order order = new Order();
        order.moid = "MO" + String.format("%08d", nextOrder++);
        order.uid = account.uid;
        order.money = money;
        order.payid = request.optString("payid");
        orders.put(order.moid, order);

        JSONObject data = new JSONObject().put("moid", order.moid).put("money", order.money);
        String tips = settings.webPayTips;
        if (tips != null && !tips.isEmpty()) {
            order.pway = "web";
            data.put("tips", tips);
            if (settings.webPayCode != null) {
                data.put("code", settings.webPayCode.intValue());
            }
            return new Answer(-1, data.toString(), "ok");
        }
        return Answer.ok(data.toString());
    }

    private Answer sBuy(JSONObject request) throws JSONException {
        Account account = signedIn(request);
        if (account == null) {
            return Answer.error("please sign in again");
        }
        Order order = orders.get(request.optString("moid"));
        if (order == null || !order.uid.equals(account.uid)) {
            return Answer.error("order not found");
        }
        if (order.paid) {
            return Answer.error("the order is already paid");
        }
        if (order.uuid != null) {
            ordersByUuid.remove(order.uuid);
        }
        order.uuid = UUID.randomUUID().toString().replace("-", "");
        order.pway = request.optString("pway");
        ordersByUuid.put(order.uuid, order);
        return Answer.ok(new JSONObject().put("productid", order.payid).put("uuid", order.uuid).toString());
    }

    /** The purchase report: verify is the purchase's JSON, echoed back so the client consumes it. */
    private Answer googlePay(JSONObject request) throws JSONException {
        String verify = request.optString("verify");
        Order order = ordersByUuid.get(request.optString("uuid"));
        if (order == null || verify.isEmpty()) {
            return Answer.error("order not found");
        }
        if (!purchaseMatches(verify, order)) {
            return Answer.error("the purchase does not match the order");
        }
        JSONObject data = new JSONObject().put("verify", verify);
        if (settings.refusePurchaseMsg != null && !settings.refusePurchaseMsg.isEmpty()) {
            return new Answer(0, data.toString(), settings.refusePurchaseMsg);
        }
        order.paid = true;
        return Answer.ok(data.toString());
    }

    /** The current order: money and pway for EnGMCallback, vbk_fopgu and htje_sb for UploadpayTask. */
    private Answer search(JSONObject request) throws JSONException {
        Order order = orders.get(request.optString("moid"));
        if (order == null) {
            return Answer.error("order not found");
        }
        String uid = request.optString("uid");
        if (!uid.isEmpty() && !uid.equals(order.uid)) {
            return Answer.error("order not found");
        }
        JSONObject data = new JSONObject()
                .put("moid", order.moid)
                .put("money", order.money)
                .put("pway", order.pway)
                .put("vbk_fopgu", order.money)
                .put("htje_sb", order.pway);
        return Answer.ok(data.toString());
    }

    private Answer event() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("nurl", settings.nurl);
        data.put("pkg", settings.pkg);
        return Answer.ok(data.toString());
    }

    private Answer loginAnswer(Account account, boolean isNew) throws JSONException {
        JSONObject user = userJson(account, isNew);
        user.put("xfc", settings.xfc);
        return Answer.ok(user.toString());
    }

    private static JSONObject userJson(Account account, boolean isNew) throws JSONException {
        return new JSONObject()
                .put("uid", account.uid)
                .put("uname", account.uname)
                .put("token", account.token)
                .put("upwd", account.upwd)
                .put("bid", account.bid)
                .put("btype", account.btype)
                .put("utype", isNew ? "0" : "1");
    }

    private Account newAccount(String uname, String upwd, boolean visitor) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.uname = uname;
        account.upwd = upwd;
        account.visitor = visitor;
        account.token = newToken();
        accounts.put(uname, account);
        return account;
    }

    /** A name made of the prefix and a number that no account has yet. */
    private String freeName(String prefix) {
        int number = nextUid;
        while (accounts.containsKey(prefix + number)) {
            number++;
        }
        return prefix + number;
    }

    /** The account of the request's uname when its token is the account's current one. */
    private Account signedIn(JSONObject request) {
        Account account = accounts.get(request.optString("uname"));
        if (account == null || !account.token.equals(request.optString("token"))) {
            return null;
        }
        return account;
    }

    /** The Google playerID or Facebook userID in bdata, or null. */
    private static String profileId(String btype, String bdata) {
        try {
            String id = new JSONObject(bdata).optString(BIND_GOOGLE.equals(btype) ? "playerID" : "userID");
            return id.isEmpty() ? null : id;
        } catch (JSONException e) {
            return null;
        }
    }

    /** A purchase JSON that names a product or an account id must name this order's. */
    private static boolean purchaseMatches(String verify, Order order) {
        try {
            JSONObject purchase = new JSONObject(verify);
            String productId = purchase.optString("productId");
            if (!productId.isEmpty() && !productId.equals(order.payid)) {
                return false;
            }
            String accountId = purchase.optString("obfuscatedAccountId");
            return accountId.isEmpty() || accountId.equals(order.uuid);
        } catch (JSONException e) {
            return false;
        }
    }

    private synchronized void record(String path, JSONObject request) {
        List<JSONObject> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(request);
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One answer: state 1 ok, 0 an error with its msg, 2 a visitor who must bind first, -1 web pay. */
    private static final class Answer {
        final int state;
        final String data;
        final String msg;

        Answer(int state, String data, String msg) {
            this.state = state;
            this.data = data;
            this.msg = msg;
        }

        static Answer ok(String data) {
            return new Answer(1, data, "ok");
        }

        static Answer error(String msg) {
            return new Answer(0, "", msg);
        }
    }

    private static final class Account {
        String uid;
        String uname;
        String upwd;
        /** Given when the account is made; the client sends it back with bind and order/sbuy. */
        String token;
        /** Bound Google playerID or Facebook userID, "" when unbound. */
        String bid = "";
        /** "1" Google, "2" Facebook, "0" unbound. */
        String btype = "0";
        boolean visitor;
    }

    private static final class Order {
        String moid;
        String uid;
        String money;
        String payid;
        /** The pay way: "web" for web pay, otherwise what order/sbuy named; "" until then. */
        String pway = "";
        String uuid;
        boolean paid;
    }
}
