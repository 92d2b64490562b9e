package com.lorrera.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's HTTP backend (appcom.xingcheng.example?…&apiname=NAME…, m.xingcheng.example, image hosts),
 * which cannot be had. Reached through the JVM proxy setting (http.proxyHost/http.proxyPort), so the request line
 * carries the absolute URL. One dispatcher on the apiname query value, driven by stubs/server/backend.json:
 * "tables" holds the seed records, "apis" says per apiname whether it reads, saves, deletes, logs in or only
 * acknowledges, and the reply's shape. Requests without apiname get a small PNG (images, and as the body of an .apk download) or 404.
 */
public class BackendStandIn {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII=");

    private final File dataFile;
    private JSONObject config;
    private JSONObject tables;
    private JSONObject apis;
    private int serial = 5000;
    private ServerSocket server;

    public BackendStandIn() throws IOException, JSONException {
        this(new File("stubs/server/backend.json"));
    }

    public BackendStandIn(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        reset();
    }

    /** Goes back to the seed records of the data file, dropping what the app saved since. */
    public synchronized void reset() throws IOException, JSONException {
        config = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        tables = config.getJSONObject("tables");
        apis = config.getJSONObject("apis");
    }

    /** Starts the stand-in with its data file, and points the JVM's http proxy at it. */
    public static BackendStandIn startAsProxy() throws IOException, JSONException {
        BackendStandIn backend = new BackendStandIn();
        int port = backend.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return backend;
    }

    /** Listens on 127.0.0.1, a free port, in a daemon thread; returns the port. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread loop = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "backend-stand-in-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-stand-in");
        loop.setDaemon(true);
        loop.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(method.length() + 1, Math.max(method.length() + 1, line.lastIndexOf(' ')));
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String type = headers.containsKey("content-type") ? headers.get("content-type") : "";

            // absolute URL (proxy form) or origin form
            String rest = target.contains("://") ? target.substring(target.indexOf("://") + 3) : target;
            int q = rest.indexOf('?');
            String path = q < 0 ? rest : rest.substring(0, q);
            Map<String, String> params = new LinkedHashMap<>();
            if (q >= 0) parseQuery(rest.substring(q + 1), params);
            if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8), params);
            if (type.startsWith("multipart/form-data")) parseParts(body, type.substring(type.indexOf("boundary=") + 9), params);

            OutputStream out = s.getOutputStream();
            String apiname = params.get("apiname");
            if (apiname != null) {
                String json;
                synchronized (this) {
                    json = dispatch(apiname, params).toString();
                }
                respond(out, "200 OK", "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp|apk)$")) {
                respond(out, "200 OK", "image/png", PNG);
            } else {
                respond(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("backend stand-in: " + e);
        }
    }

    private JSONObject dispatch(String name, Map<String, String> p) throws JSONException {
        JSONObject api = findApi(name, p);
        if (api == null) return error("对不起，没找到您要的信息！(" + name + ")");
        String kept = tables.toString();
        JSONObject reply = run(api, p);
        if (!reply.optBoolean("success")) {
            // a refused request keeps nothing it changed (a charge, the items before a refused one)
            tables = new JSONObject(kept);
            config.put("tables", tables);
        }
        return reply;
    }

    /** Runs one apiname's entry; a "then" entry runs after it on the same params (after a read, with its first record's fields), its answer unused. */
    private JSONObject run(JSONObject api, Map<String, String> p) throws JSONException {
        String each = api.optString("each");
        if (!each.isEmpty()) {
            // once for each item of the JSON list in that param, its fields joined to the params; a refused one answers
            JSONObject once = new JSONObject(api.toString()), reply = error(api.optString("fail", "对不起，没找到您要的信息！"));
            once.remove("each");
            JSONArray items = new JSONArray(isEmpty(p.get(each)) ? "[]" : p.get(each));
            for (int i = 0; i < items.length() && (i == 0 || reply.optBoolean("success")); i++) {
                Map<String, String> next = new LinkedHashMap<>(p);
                for (Iterator<String> it = items.getJSONObject(i).keys(); it.hasNext(); ) {
                    String k = it.next();
                    next.put(k, items.getJSONObject(i).optString(k));
                }
                reply = run(once, next);
            }
            return reply;
        }
        String kind = api.optString("kind", "ack");
        String tableName = fill(api.optString("table"), p);
        JSONArray table = tableName.isEmpty() ? new JSONArray() : table(tableName);
        String owner = api.optBoolean("mine") ? p.get("token") : null;
        if (!isEmpty(owner) && !knownToken(owner)) return expired();
        Map<String, Object> found = new LinkedHashMap<>();
        String key = api.optString("key");
        String keyParam = key.contains(">") ? key.substring(0, key.indexOf('>')) : key;
        String keyField = fill(key.contains(">") ? key.substring(key.indexOf('>') + 1) : key, p);

        if (kind.equals("read")) {
            List<JSONObject> hits = select(table, api.optJSONArray("filter"), p, owner);
            for (String mode : new String[]{"except", "only"}) {
                JSONArray specs = api.optJSONArray(mode);
                for (int i = 0; specs != null && i < specs.length(); i++) {
                    // "table.field[;filter…]": the field's values in the account's records there (those the filters select)
                    String[] parts = specs.getString(i).split(";"), tf = parts[0].split("\\.");
                    List<String> values = new ArrayList<>();
                    for (JSONObject r : select(table(tf[0]), where(parts, 1), p, owner)) values.add(r.optString(tf[1]));
                    for (int j = hits.size() - 1; j >= 0; j--) {
                        if (values.contains(hits.get(j).optString(tf[1])) == mode.equals("except")) hits.remove(j);
                    }
                }
            }
            JSONObject join = api.optJSONObject("join");
            for (Iterator<String> it = join == null ? new ArrayList<String>().iterator() : join.keys(); it.hasNext(); ) {
                String k = it.next(), spec = join.getString(k);
                // "[#]table.field>own field[;filter…]": the matching records there (those the filters select); with '#', how many
                boolean count = spec.startsWith("#");
                String[] parts = spec.substring(count ? 1 : 0).split(";");
                String[] tf = parts[0].substring(0, parts[0].indexOf('>')).split("\\.");
                for (int i = 0; i < hits.size(); i++) {
                    JSONArray joined = new JSONArray();
                    for (JSONObject r : select(table(tf[0]), where(parts, 1), p, owner)) {
                        if (r.optString(tf[1]).equals(hits.get(i).optString(parts[0].substring(parts[0].indexOf('>') + 1)))) joined.put(r);
                    }
                    hits.set(i, new JSONObject(hits.get(i).toString()).put(k, count ? (Object) joined.length() : joined));
                }
            }
            String own = api.optString("own");
            for (int i = hits.size() - 1; !own.isEmpty() && owner != null && i >= 0; i--) {
                // a shared record gives way to the account's own one with the same value there
                if (!hits.get(i).optString("owner").isEmpty()) continue;
                for (JSONObject r : hits) {
                    if (owner.equals(r.optString("owner")) && r.optString(own).equals(hits.get(i).optString(own))) {
                        hits.remove(i);
                        break;
                    }
                }
            }
            if (hits.isEmpty() && api.optBoolean("required")) return error(api.optString("fail", "对不起，没找到您要的信息！"));
            int size = number(p.get("page_pagesize"), hits.size());
            int from = Math.max(0, number(p.get("offset"), 0) + (number(p.get("page_pageno"), 1) - 1) * size);
            List<JSONObject> rows = new ArrayList<>();
            for (int i = from; i < hits.size() && i < from + size; i++) rows.add(hits.get(i));
            JSONArray page = new JSONArray(rows);
            for (int i = table.length() - 1; api.optBoolean("consume") && i >= 0; i--) {
                if (rows.contains(table.get(i))) table.remove(i);
            }
            // "shape": the records hold templates, filled for the account that reads them
            found.put("$list", api.optBoolean("shape") ? shape(page, found, p, owner) : page);
            JSONObject one = hits.isEmpty() ? new JSONObject() : hits.get(0);
            found.put("$one", api.optBoolean("shape") ? shape(one, found, p, owner) : one);
            found.put("$rows", rows);
            found.put("$count", hits.size());
        } else if (kind.equals("save")) {
            JSONObject record = null;
            for (JSONObject r : select(table, null, p, owner)) {
                if (key.isEmpty() || (!isEmpty(p.get(keyParam)) && p.get(keyParam).equals(r.optString(keyField)))) {
                    record = r;
                    break;
                }
            }
            if (record == null && api.optBoolean("required")) return error(api.optString("fail", "对不起，没找到您要的信息！"));
            JSONObject check = api.optJSONObject("check");
            for (Iterator<String> it = check == null ? new ArrayList<String>().iterator() : check.keys(); it.hasNext(); ) {
                String param = it.next(), field = check.getString(param);
                // Every SMS check here compares with the one fixed sms_code of the data file, for
                // any phone and any request, whereas a real SMS service checks the code it texted
                // to that phone.
                String expected = field.equals("$sms_code") ? config.optString("sms_code") : record == null ? null : record.optString(field);
                if (expected == null || !expected.equals(p.get(param))) return error(api.optString("fail", "验证失败"));
            }
            if (record == null) {
                record = new JSONObject();
                String from = api.optString("from");
                if (!from.isEmpty()) {
                    // "table.field", or "table.field=param" where the param has another name
                    String field = from.substring(from.indexOf('.') + 1).split("=")[0];
                    String param = from.contains("=") ? from.substring(from.indexOf('=') + 1) : field;
                    for (JSONObject r : select(table(from.substring(0, from.indexOf('.'))), null, p, null)) {
                        if (r.optString(field).equals(p.get(param))) record = new JSONObject(r.toString());
                    }
                }
                JSONObject init = (JSONObject) shape(api.has("init") ? api.get("init") : new JSONObject(), found, p, owner);
                for (Iterator<String> it = init.keys(); it.hasNext(); ) {
                    String k = it.next();
                    record.put(k, init.get(k));
                }
                if (!key.isEmpty()) record.put(keyField, isEmpty(p.get(keyParam)) ? String.valueOf(++serial) : p.get(keyParam));
                if (owner != null) record.put("owner", owner);
                table.put(record);
            }
            JSONArray ignore = config.optJSONArray("ignore");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!contains(ignore, e.getKey()) && !contains(api.optJSONArray("ignore"), e.getKey())
                        && !e.getKey().equals(keyParam) && !e.getKey().equals(keyField)) {
                    record.put(e.getKey(), e.getValue());
                }
            }
            JSONObject set = (JSONObject) shape(api.has("set") ? api.get("set") : new JSONObject(), found, p, owner);
            for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                String k = it.next();
                record.put(fill(k, p), set.get(k));
            }
            String single = api.optString("single");
            for (JSONObject r : single.isEmpty() ? new ArrayList<JSONObject>() : select(table, null, p, owner)) {
                r.put(single, r == record ? "1" : "0");
            }
            String spread = api.optString("spread");
            if (!spread.isEmpty()) spread(new JSONObject(p.get(spread)), api, p, owner);
            found.put("$record", record);
            found.put("$count", select(table, null, p, owner).size());
        } else if (kind.equals("update")) {
            // "set" on every record the filter selects; none is added
            List<JSONObject> rows = select(table, api.optJSONArray("filter"), p, owner);
            if (rows.isEmpty() && api.optBoolean("required")) return error(api.optString("fail", "对不起，没找到您要的信息！"));
            JSONObject set = (JSONObject) shape(api.has("set") ? api.get("set") : new JSONObject(), found, p, owner);
            for (JSONObject r : rows) {
                for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(fill(k, p), set.get(k));
                }
            }
            found.put("$list", new JSONArray(rows));
            found.put("$count", rows.size());
        } else if (kind.equals("delete")) {
            for (int i = table.length() - 1; i >= 0; i--) {
                JSONObject r = table.getJSONObject(i);
                if (p.containsKey(keyParam) && p.get(keyParam).equals(r.optString(keyField))
                        && (owner == null || owner.equals(r.optString("owner")))) {
                    table.remove(i);
                }
            }
        } else if (kind.equals("login")) {
            JSONObject account = login(api, table, p);
            if (account == null) return error(api.optString("fail", "用户名或密码错误"));
            JSONObject copy = new JSONObject(account.toString());
            copy.remove("password");
            found.put("$record", copy);
        }
        if (api.has("charge") && !charge(api.getString("charge"), found, p, owner)) {
            return error(config.getJSONObject("purse").optString("fail"));
        }
        JSONObject then = api.optJSONObject("then");
        @SuppressWarnings("unchecked")
        List<JSONObject> rows = found.containsKey("$rows") ? (List<JSONObject>) found.remove("$rows") : null;
        for (int i = 0; then != null && i < (rows == null ? 1 : rows.size()); i++) {
            // after a read, once for each record it answers, whose fields join the params
            Map<String, String> next = new LinkedHashMap<>(p);
            for (Iterator<String> it = rows == null ? new ArrayList<String>().iterator() : rows.get(i).keys(); it.hasNext(); ) {
                String k = it.next();
                if (!next.containsKey(k)) next.put(k, rows.get(i).optString(k));
            }
            run(then, next);
        }

        JSONObject reply = new JSONObject();
        reply.put("success", true);
        reply.put("code", api.optInt("code", 1));
        reply.put("msg", api.optString("msg", ""));
        Object data = api.has("data") ? api.get("data") : kind.equals("read") ? "$list"
                : found.containsKey("$record") ? "$record" : new JSONObject();
        if (api.has("none") && Integer.valueOf(0).equals(found.get("$count"))) data = api.get("none");
        reply.put("data", shape(data, found, p, owner));
        JSONObject top = api.optJSONObject("top");
        for (Iterator<String> it = top == null ? new ArrayList<String>().iterator() : top.keys(); it.hasNext(); ) {
            String k = it.next();
            reply.put(k, shape(top.get(k), found, p, owner));
        }
        return reply;
    }

    /**
     * Stores each section of a posted JSON object for the account: an object into the account's one record of its
     * table, a list in place of the account's records there (each given a "{section}_id" when it has none).
     * The table is "into" with {key} the section's name, or the section's entry in "tables" (empty: not kept).
     */
    private void spread(JSONObject sections, JSONObject api, Map<String, String> p, String owner) throws JSONException {
        JSONObject tables = api.optJSONObject("tables");
        for (Iterator<String> it = sections.keys(); it.hasNext(); ) {
            String k = it.next();
            Object value = sections.get(k);
            String name = tables != null && tables.has(k) ? tables.getString(k) : api.optString("into").replace("{key}", k);
            if (name.isEmpty()) continue;
            JSONArray table = table(name);
            if (value instanceof JSONObject) {
                List<JSONObject> mine = select(table, null, p, owner);
                JSONObject record = mine.isEmpty() ? new JSONObject() : mine.get(0);
                if (mine.isEmpty()) table.put(record.put("owner", owner));
                for (Iterator<String> f = ((JSONObject) value).keys(); f.hasNext(); ) {
                    String field = f.next();
                    record.put(field, ((JSONObject) value).get(field));
                }
            } else if (value instanceof JSONArray) {
                for (int i = table.length() - 1; i >= 0; i--) {
                    if (owner.equals(table.getJSONObject(i).optString("owner"))) table.remove(i);
                }
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = new JSONObject(items.getJSONObject(i).toString()).put("owner", owner);
                    if (item.optString(k + "_id").isEmpty()) item.put(k + "_id", String.valueOf(++serial));
                    table.put(item);
                }
            }
        }
    }

    /** "name?param=value" and "name?param" entries come before the plain "name"; those on a param sent with a value first. */
    private JSONObject findApi(String name, Map<String, String> p) {
        for (int pass = 0; pass < 2; pass++) {
            for (Iterator<String> it = apis.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.startsWith(name + "?")) continue;
                String cond = k.substring(name.length() + 1);
                int eq = cond.indexOf('=');
                if (pass == 0 && isEmpty(p.get(eq < 0 ? cond : cond.substring(0, eq)))) continue;
                if (eq < 0 ? p.containsKey(cond) : cond.substring(eq + 1).equals(p.get(cond.substring(0, eq)))) {
                    return apis.optJSONObject(k);
                }
            }
        }
        return apis.optJSONObject(name);
    }

    /** The account whose user field matches and whose password or the SMS code is given; or a new one from "register". */
    private JSONObject login(JSONObject api, JSONArray table, Map<String, String> p) throws JSONException {
        String user = p.get(api.optString("user"));
        // Without "secret" the user value is itself a login token.
        String secret = api.has("secret") ? p.get(api.optString("secret")) : user;
        if (isEmpty(user) || isEmpty(secret)) return null;
        // The same fixed sms_code passes as a texted code, so with it (unless sms is false) a
        // matching account signs in without its password, and an unknown user gets a new account
        // from "register"; a real service would need the code it sent.
        boolean codeGiven = api.optBoolean("sms", true) && secret.equals(config.optString("sms_code"));
        JSONArray match = api.optJSONArray("match");
        for (int i = 0; i < table.length(); i++) {
            JSONObject r = table.getJSONObject(i);
            for (int j = 0; match != null && j < match.length(); j++) {
                if (user.equals(r.optString(match.getString(j)))) {
                    return codeGiven || !api.has("secret") || secret.equals(r.optString("password")) ? r : null;
                }
            }
        }
        JSONObject template = api.optJSONObject("register");
        if (template == null || !codeGiven) return null;
        ++serial;
        Map<String, String> vars = new LinkedHashMap<>(p);
        vars.put("n", String.valueOf(serial));
        vars.put("user", user);
        JSONObject account = (JSONObject) shape(template, new LinkedHashMap<>(), vars, null);
        table.put(account);
        return account;
    }

    private List<JSONObject> select(JSONArray table, JSONArray filter, Map<String, String> p, String owner) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            JSONObject r = table.getJSONObject(i);
            boolean ok = owner == null || r.optString("owner").isEmpty() || owner.equals(r.optString("owner"));
            for (int j = 0; ok && filter != null && j < filter.length(); j++) {
                String f = filter.getString(j);
                // "!param…": the param must be sent; without it nothing matches
                boolean must = f.startsWith("!");
                if (must) f = f.substring(1);
                if (f.contains("<=") || f.contains(">=")) {
                    // param<=field / param>=field: numbers compared; a param that is no number sets no bound
                    String[] pf = f.split("[<>]=");
                    double bound = decimal(p.get(pf[0])), field = decimal(r.optString(pf[1]));
                    if (!Double.isNaN(bound)) ok = f.contains("<=") ? bound <= field : bound >= field;
                    continue;
                }
                if (f.contains("=")) {
                    // field=$me.X: the token's account's field; an account without one sets no bound
                    Object value = shape(f.substring(f.indexOf('=') + 1), new LinkedHashMap<>(), p, owner);
                    if (value == null || value.toString().isEmpty()) continue;
                    // field!=value: the value is none of the field's
                    String field = f.substring(0, f.indexOf('=')), name = field.endsWith("!") ? field.substring(0, field.length() - 1) : field;
                    ok = in(value.toString(), r.optString(name)) != field.endsWith("!");
                    continue;
                }
                // "…?V": the param value V sets no bound, as no value does
                String any = f.contains("?") ? f.substring(f.indexOf('?') + 1) : null;
                if (any != null) f = f.substring(0, f.indexOf('?'));
                boolean like = f.contains("~"), in = f.contains("|");
                String[] pf = f.split("[>~|]");
                String value = p.get(pf[0]);
                if (isEmpty(value) || value.equals(any)) {
                    ok = !must;
                    continue;
                }
                String field = r.optString(pf.length > 1 ? pf[1] : pf[0]);
                ok = like ? field.contains(value) : in ? overlap(field, value) : field.equals(value);
            }
            if (ok) hits.add(r);
        }
        return hits;
    }

    /** Fills a reply template: "$list" "$one" "$count" "$record", "$hit.F" (field of the first hit), "$param.X", "$json.X" (param X as JSON), "$table.X", "$one.X", "$me.F", "$has.X", "$size.X", "$filled.X,Y", "$date+T", "$pick.X.F.T", "$sum.F", "$api.NAME"; strings' {param} too. */
    private Object shape(Object t, Map<String, Object> found, Map<String, String> p, String owner) throws JSONException {
        if (t instanceof JSONObject) {
            JSONObject o = (JSONObject) t, out = new JSONObject();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, shape(o.get(k), found, p, owner));
            }
            return out;
        }
        if (t instanceof JSONArray) {
            JSONArray a = (JSONArray) t, out = new JSONArray();
            for (int i = 0; i < a.length(); i++) out.put(shape(a.get(i), found, p, owner));
            return out;
        }
        if (!(t instanceof String)) return t;
        String s = (String) t;
        if (found.containsKey(s)) return found.get(s);
        if (s.startsWith("$param.")) return p.containsKey(s.substring(7)) ? p.get(s.substring(7)) : "";
        if (s.startsWith("$json.")) return new JSONTokener(p.containsKey(s.substring(6)) ? p.get(s.substring(6)) : "null").nextValue();
        if (s.startsWith("$hit.")) return found.get("$one") instanceof JSONObject ? ((JSONObject) found.get("$one")).opt(s.substring(5)) : null;
        if (s.startsWith("$me.")) {
            String[] field = s.substring(4).split("\\|", 2);
            // a dotted name goes into the account's objects
            Object value = account(p.get("token"));
            for (String name : field[0].split("\\.")) value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
            return value != null || field.length < 2 ? value : new JSONTokener(field[1]).nextValue();
        }
        if (s.startsWith("$date+")) {
            // the stand-in's day ("now") plus a number of days, itself a template
            int days = number(String.valueOf(shape(s.substring(6), found, p, owner)), 0);
            // The day is taken from the fixed "now" of the data file (its first ten characters, as
            // yyyy-MM-dd), so it does not follow the clock as a live server's date would.
            return LocalDate.parse(config.optString("now").substring(0, 10)).plusDays(days).toString();
        }
        if (s.startsWith("$has.")) return !select(table(s.substring(5)), null, p, owner).isEmpty();
        if (s.startsWith("$size.")) {
            // "$size.X.field=value": only those whose field holds the value ("…;filter": several filters)
            String[] tf = s.substring(6).split("\\.", 2);
            return select(table(tf[0]), tf.length > 1 ? where(tf[1].split(";"), 0) : null, p, owner).size();
        }
        if (s.startsWith("$pick.")) {
            // "$pick.X.F.T": the records of X whose F is one of the comma-separated values template T gives
            String[] tfv = s.substring(6).split("\\.", 3);
            String values = String.valueOf(shape(tfv[2], found, p, owner));
            JSONArray picked = new JSONArray();
            for (JSONObject r : select(table(tfv[0]), null, p, owner)) if (overlap(r.optString(tfv[1]), values)) picked.put(r);
            return picked;
        }
        if (s.startsWith("$sum.")) {
            // the field's numbers added up over the answer's records
            BigDecimal sum = BigDecimal.ZERO;
            JSONArray list = found.get("$list") instanceof JSONArray ? (JSONArray) found.get("$list") : new JSONArray();
            for (int i = 0; i < list.length(); i++) sum = sum.add(amount(list.getJSONObject(i).opt(s.substring(5))));
            return sum.stripTrailingZeros().toPlainString();
        }
        // "$api.NAME": the data that apiname answers on the same params
        if (s.startsWith("$api.")) return run(findApi(s.substring(5), p), p).opt("data");
        if (s.startsWith("$filled.")) {
            String[] names = s.substring(8).split(",");
            int filled = 0;
            for (String name : names) if (!select(table(name), null, p, owner).isEmpty()) filled++;
            return filled * 100 / names.length;
        }
        if (s.startsWith("$table.") || s.startsWith("$one.")) {
            String name = s.substring(s.indexOf('.') + 1);
            List<JSONObject> rows = select(table(name.contains(".") ? name.substring(0, name.indexOf('.')) : name), null, p, owner);
            if (s.startsWith("$table.")) return new JSONArray(rows);
            if (name.contains(".")) return rows.isEmpty() ? null : rows.get(0).opt(name.substring(name.indexOf('.') + 1));
            return rows.isEmpty() ? new JSONObject() : rows.get(0);
        }
        return fill(s, p);
    }

    /**
     * Takes the price (a template, or templates multiplied: "A*B") from the token's account: from its "purse" fields in
     * their order. False, and nothing taken, when they hold less.
     */
    private boolean charge(String price, Map<String, Object> found, Map<String, String> p, String owner) throws JSONException {
        BigDecimal left = BigDecimal.ONE, held = BigDecimal.ZERO;
        for (String factor : price.split("\\*")) left = left.multiply(amount(shape(factor, found, p, owner)));
        JSONObject account = account(p.get("token"));
        JSONArray purse = config.getJSONObject("purse").getJSONArray("fields");
        for (int i = 0; i < purse.length(); i++) held = held.add(amount(account.opt(purse.getString(i))));
        if (held.compareTo(left) < 0) return false;
        for (int i = 0; i < purse.length(); i++) {
            BigDecimal have = amount(account.opt(purse.getString(i))), take = have.min(left);
            account.put(purse.getString(i), have.subtract(take).stripTrailingZeros().toPlainString());
            left = left.subtract(take);
        }
        return true;
    }

    /** The filters among parts, from the given index on. */
    private static JSONArray where(String[] parts, int from) {
        JSONArray filters = new JSONArray();
        for (int i = from; i < parts.length; i++) filters.put(parts[i]);
        return filters;
    }

    private JSONArray table(String name) throws JSONException {
        if (!tables.has(name)) tables.put(name, new JSONArray());
        return tables.getJSONArray(name);
    }

    private static String fill(String s, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) s = s.replace("{" + e.getKey() + "}", e.getValue());
        return s;
    }

    /** A token that no account of a login apiname's table holds, as after the server ended the login. */
    private boolean knownToken(String token) throws JSONException {
        return account(token).length() > 0;
    }

    /** The account of a login apiname's table that holds the token; empty when none does. */
    private JSONObject account(String token) throws JSONException {
        for (Iterator<String> it = apis.keys(); it.hasNext(); ) {
            JSONObject api = apis.optJSONObject(it.next());
            if (api == null || !"login".equals(api.optString("kind"))) continue;
            JSONArray accounts = table(api.optString("table"));
            for (int i = 0; i < accounts.length(); i++) {
                if (accounts.getJSONObject(i).optString("token").equals(token)) return accounts.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    private static JSONObject expired() throws JSONException {
        JSONObject json = error("登录已过期，请重新登录");
        json.put("code", -3);
        return json;
    }

    private static JSONObject error(String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("msg", msg);
        o.put("code", 1);
        o.put("success", false);
        o.put("data", new JSONArray());
        return o;
    }

    /** Whether value is one of the comma-separated values in list. */
    private static boolean in(String value, String list) {
        return ("," + list + ",").contains("," + value + ",");
    }

    /** Whether one of the comma-separated values in a is one of those in b (empty values count for none). */
    private static boolean overlap(String a, String b) {
        for (String value : a.split(",")) if (!value.isEmpty() && in(value, b)) return true;
        return false;
    }

    /** The number a value holds, or zero. */
    private static BigDecimal amount(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The number in s, or NaN. */
    private static double decimal(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)).trim(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Multipart form fields as params; a file part as its field name with the file's own name. */
    private static void parseParts(byte[] body, String boundary, Map<String, String> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(0, head)));
            if (head < 0 || !name.find()) continue;
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                String path = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                into.put(name.group(1), path.substring(path.lastIndexOf('/') + 1));
            } else {
                into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
                 n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                for (int i = 0; i < n; i++) body.write(in.read());
                readLine(in);
            }
            readLine(in);
        } else {
            int n = number(headers.get("content-length"), 0);
            for (int i = 0; i < n; i++) body.write(in.read());
        }
        return body.toByteArray();
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
