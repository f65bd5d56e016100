// Stand-in for the app's JCService server (tests and local runs only, not part of the product):
// the answers of StandInServer to online lists, detail requests and the less common updates,
// read from and written to the Store.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.Store.Row;

final class Lists {
    private Lists() {
    }

    /**
     * Rows of the table named by the request tag. A request attribute X filters on the row's "_X"
     * (a comma-separated list of values); attributes named in the table's "_search" (default "p")
     * are text searches in "_X" or else "d". Pagination r1..r2 sets r0 when more rows exist.
     */
    static Row list(Store store, Row request) {
        String key = "sl".equals(request.tag) && request.get("p") == null ? "sl:stock" : request.tag;
        if ("al".equals(key)) {
            return assets(store, request);
        }
        Row table = store.table(key);
        Row response = StandInServer.reply(request, 200);
        for (Map.Entry<String, String> e : table.a.entrySet()) {
            if (!e.getKey().equals("k") && !e.getKey().startsWith("_")) {
                response.a.put(e.getKey(), e.getValue());
            }
        }
        if ("ol".equals(key)) {
            request.set("xl", request.get("xl", table.get("xl")));
            response.set("xl", request.get("xl")).set("l", store.find("sl:stock", request.get("xl")).get("d"));
        }
        if ("aa".equals(key) && asset(store, request.get("id")) != null) {
            response.set("xm", asset(store, request.get("id")).get("xm"));
        }
        List<String> search = Arrays.asList(table.get("_search", "p").split(" "));
        List<Row> rows = new ArrayList<>();
        for (Row row : table.kids) {
            if (matches(row, request, search)) {
                rows.add(row);
            }
        }
        int first = Math.max(1, Integer.parseInt(request.get("r1", "1")));
        int last = Math.min(rows.size(), Integer.parseInt(request.get("r2", String.valueOf(rows.size()))));
        if (last < rows.size()) {
            response.set("r0", 1);
        }
        for (int i = first - 1; i < last; i++) {
            response.kids.add(rows.get(i).copy());
        }
        return response;
    }

    private static boolean matches(Row row, Row request, List<String> search) {
        for (Map.Entry<String, String> e : request.a.entrySet()) {
            String name = e.getKey();
            String value = e.getValue();
            if (value.isEmpty() || name.matches("z\\d|zzv|rm|r1|r2")) {
                continue;
            }
            String field = row.get("_" + name);
            if (search.contains(name)) {
                String text = field != null ? field : row.get("d", "");
                if (!text.toLowerCase().contains(value.toLowerCase())) {
                    return false;
                }
            } else if (field != null && !Arrays.asList(field.split(",")).contains(value)) {
                return false;
            }
        }
        return true;
    }

    /** Detail request: the row whose attribute named by the table's "_by" equals the request's. */
    static Row details(Store store, Row request) {
        Row table = store.table(request.tag);
        String by = table.get("_by");
        for (Row row : table.kids) {
            if (row.get(by, "").equals(request.get(by))) {
                Row response = StandInServer.reply(request, 200);
                response.a.putAll(row.a);
                for (Row kid : row.kids) {
                    response.kids.add(kid.copy());
                }
                return response;
            }
        }
        if ("abl".equals(request.tag)) {
            return StandInServer.reply(request, 200).set("c", 0);
        }
        if ("im".equals(request.tag) && "0".equals(request.get("id"))) {
            Row template = StandInServer.reply(request, 200).set("id", 0).set("xp", request.get("xp", "0")).set("xit", request.get("xit", "0"));
            for (Row notification : store.rows("im:in")) {
                if (Arrays.asList(notification.get("_xp", "").split(",")).contains(request.get("xp"))) {
                    template.kids.add(notification.copy());
                }
            }
            return template;
        }
        return StandInServer.reply(request, 404);
    }

    static Row asset(Store store, String id) {
        return store.find("al", id);
    }

    /** Asset tree (rows a with "_parent"): children (m="c") or siblings (m="s") of an asset, or of a WO's first asset (t="w"). */
    private static Row assets(Store store, Row request) {
        String id = request.get("id", "0");
        if ("w".equals(request.get("t"))) {
            Row wo = store.find("w", id);
            id = "0";
            for (Row kid : wo == null ? new ArrayList<Row>() : wo.kids) {
                if ("i".equals(kid.tag) && id.equals("0")) {
                    id = kid.get("xa", "0");
                }
            }
        }
        String parent = id;
        if (!"c".equals(request.get("m")) && asset(store, id) != null) {
            parent = asset(store, id).get("_parent", "0");
        }
        Row parentAsset = asset(store, parent);
        Row response = StandInServer.reply(request, 200).set("pid", parent)
                .set("l", parentAsset == null ? "" : parentAsset.get("l", parentAsset.get("d")));
        String pattern = request.get("p", "").toLowerCase();
        for (Row row : store.rows("al")) {
            if (row.get("_parent", "0").equals(parent) && row.get("d").toLowerCase().contains(pattern)) {
                response.kids.add(row.copy());
            }
        }
        return response;
    }

    /** Online WO lists built from the WO table: t = list type (none = find); filters wn, cn, rq, p,
     *  due dt=0 (overdue), scope st/sv, workload counts cg/cl. */
    static Row owl(Store store, Row request) {
        Row response = StandInServer.reply(request, 200);
        String type = request.get("t", "");
        String now = StandInServer.date(System.currentTimeMillis());
        if ("3".equals(type)) {
            String[] statuses = {"6", "1 2 8", "9", "7", "3", "5"};
            for (int i = 0; i < statuses.length; i++) {
                int count = 0;
                int overdue = 0;
                for (Row wo : store.rows("w")) {
                    if (Arrays.asList(statuses[i].split(" ")).contains(wo.get("s")) && inScope(store, request, wo)) {
                        if (!wo.get("s").matches("[39]") && wo.get("dd", "9").compareTo(now) < 0) {
                            overdue++;
                        } else {
                            count++;
                        }
                    }
                }
                response.kids.add(new Row("w").set("s", i + 1).set("c", count).set("oc", overdue));
            }
            return response;
        }
        if ("2".equals(type)) {
            for (Row wo : store.rows("w")) {
                if (!wo.get("xe", "0").equals("0") && wo.get("ep", "0").equals("0") && wo.get("s").matches("[125678]") && inScope(store, request, wo)) {
                    Row assignee = null;
                    for (Row kid : response.kids) {
                        if (kid.get("eid").equals(wo.get("xe"))) {
                            assignee = kid;
                        }
                    }
                    if (assignee == null) {
                        assignee = new Row("w").set("eid", wo.get("xe")).set("edn", wo.get("e", "")).set("c", 0);
                        response.kids.add(assignee);
                    }
                    assignee.set("c", assignee.num("c") + 1);
                }
            }
            response.kids.removeIf(assignee -> assignee.num("c") <= Integer.parseInt(request.get("cg", "-1"))
                    || assignee.num("c") >= Integer.parseInt(request.get("cl", String.valueOf(Integer.MAX_VALUE))));
            return response;
        }
        String statuses = Map.of("1", "125678", "4", "125678", "5", "5", "6", "6", "7", "128", "8", "9", "9", "3",
                "10", "7", "12", "125678").getOrDefault(type, "12356789");
        for (Row wo : store.rows("w")) {
            boolean match = statuses.contains(wo.get("s"))
                    && (!"1".equals(type) || wo.get("xe", "0").equals("0"))
                    && (!"4".equals(type) || wo.get("xe", "0").equals(request.get("xe")))
                    && (!"12".equals(type) || wo.get("ep", "0").matches("[12]"))
                    && wo.get("n", "").toLowerCase().contains(request.get("wn", "").toLowerCase())
                    && wo.get("cs", "").toLowerCase().contains(request.get("cn", "").toLowerCase())
                    && wo.get("cn", "").toLowerCase().contains(request.get("rq", "").toLowerCase())
                    && (request.get("p", "").isEmpty() || request.get("p").equals(wo.get("p")))
                    && (!"0".equals(request.get("dt")) || wo.get("dd", "9").compareTo(now) < 0)
                    && inScope(store, request, wo);
            if (match) {
                response.kids.add(new Row("w").set("id", wo.get("id")).set("n", wo.get("n")).set("dn", wo.get("l", ""))
                        .set("d", wo.get("d", "")).set("eid", wo.get("xe", "0").equals("0") ? "-1" : wo.get("xe"))
                        .set("edn", wo.get("e", "")).set("cid", wo.get("cid", "1")).set("dd", wo.get("dd", ""))
                        .set("ad", wo.get("ad", wo.get("cd", ""))).set("t", wo.get("t")).set("xa", wo.get("xa", "0"))
                        .set("s", wo.get("s")).set("p", wo.get("p")).set("cs", wo.get("cs", "")).set("pn", wo.get("pn", ""))
                        .set("rid", wo.get("rid", "0")));
            }
        }
        return response;
    }

    /** Scope st/sv: a team's WOs are those of its members (tl _xe), a community's those of its id (xp). */
    private static boolean inScope(Store store, Row request, Row wo) {
        Row team = store.find("tl", request.get("sv"));
        if ("Team".equals(request.get("st")) && team != null) {
            return Arrays.asList(team.get("_xe").split(",")).contains(wo.get("xe"));
        }
        return !"Community".equals(request.get("st")) || wo.get("xp", "").equals(request.get("sv"));
    }

    /** Work plan: the WOs whose root WO (xwp) is the plan id, level 1 under the root, else 2. */
    static Row workPlan(Store store, Row request) {
        String planId = request.get("id");
        Row response = StandInServer.reply(request, 200).set("id", planId);
        for (Row wo : store.rows("w")) {
            if (planId.equals(wo.get("xwp")) && !planId.equals(wo.get("id"))) {
                response.kids.add(new Row("wpi").set("id", wo.get("id")).set("cid", wo.get("cid", "1"))
                        .set("l", planId.equals(wo.get("xwu")) ? 1 : 2).set("g", wo.get("_g", "0"))
                        .set("xp", wo.get("xwu", "0")).set("xw", wo.get("id")).set("p", wo.get("p"))
                        .set("d", wo.get("d", "")).set("xe", wo.get("xe", "0")).set("e", wo.get("e", ""))
                        .set("n", wo.get("n")).set("s", wo.get("s")));
            }
        }
        return response;
    }

    /** New WO from the wizard (wn): stored, and answered in full with its item. */
    static Row createWo(Store store, Row request, Row user) {
        Row fields = StandInServer.clean(request);
        int id = store.nextId();
        Row item = fields.kids.isEmpty() ? new Row("i") : fields.kids.get(0);
        Row asset = asset(store, item.get("xa"));
        Row task = store.find("tsl", item.get("xt"));
        Row customer = store.find("cl", fields.get("lid"));
        Row settings = store.rows("ds:w").isEmpty() ? new Row("w") : store.rows("ds:w").get(0);
        String assignee = fields.get("xe", "0").equals("-1") ? user.get("id") : fields.get("xe", "0");
        Row employee = store.find("el", assignee);
        Row wo = new Row("w").set("id", id).set("cid", 1).set("n", "WO-" + id).set("p", fields.get("p", "0"))
                .set("t", fields.get("t", "1")).set("d", task == null ? item.get("c", "") : task.get("d"))
                .set("l", asset == null ? "" : asset.get("l", asset.get("d"))).set("dd", "").set("cd", fields.get("cd", ""))
                .set("lid", fields.get("lid", "0")).set("cs", customer == null ? "" : customer.get("d"))
                .set("xu", fields.get("st", "0")).set("s", 6).set("sd", fields.get("sd", "")).set("xa", fields.get("xa", "0"))
                .set("xe", assignee).set("e", assignee.equals(user.get("id")) ? user.get("n") : employee == null ? "" : employee.get("d"))
                .set("i", "0.00").set("ip", "").set("bb", 0).set("nte", settings.get("nd", "0.00")).set("w", 0)
                .set("csi", "").set("cn", fields.get("cn", "")).set("cp", fields.get("cp", "")).set("xp", fields.get("xp", "0"))
                .set("rf", 0).set("ach", 0).set("xt", fields.get("xt", "0"));
        if (fields.get("xa") != null) {
            item.set("id", store.nextId()).set("cid", 1).set("a", asset == null ? "" : asset.get("d"))
                    .set("l", asset == null ? "" : asset.get("l", asset.get("d"))).set("t", task == null ? "" : task.get("d"))
                    .set("w", 0).set("g", item.get("g", "0"));
            wo.kids.add(item);
        }
        store.add("w", wo);
        Row response = StandInServer.reply(request, 200);
        response.a.putAll(wo.a);
        response.kids.add(item.copy());
        return response;
    }

    /** New child WO of a work plan (wpi): the chosen items of the parent WO move to one group. */
    static Row workPlanItem(Store store, Row request) {
        Row parent = store.find("w", request.get("xp"));
        if (parent == null) {
            return StandInServer.reply(request, 404);
        }
        String planId = request.get("pid");
        String group = "0".equals(request.get("g", "0")) ? String.valueOf(store.nextId()) : request.get("g");
        parent.set("xwp", planId);
        int id = store.nextId();
        Row wo = StandInServer.shallow(parent).set("id", id).set("cid", 1).set("n", "WO-" + id).set("s", 6)
                .set("i", "0.00").set("cd", StandInServer.clean(request).get("cd", "")).set("xwp", planId)
                .set("xwu", parent.get("id")).set("_g", group).set("dc", 0);
        Row response = StandInServer.reply(request, 200).set("pid", planId).set("id", id).set("cid", 1)
                .set("xw", id).set("xp", parent.get("id")).set("g", group);
        for (Row wanted : request.kids.isEmpty() ? new ArrayList<Row>() : request.kids.get(0).kids) {
            for (Row item : parent.kids) {
                if ("i".equals(item.tag) && item.get("id").equals(wanted.get("xi"))) {
                    item.set("g", group);
                    response.kids.add(new Row("i").set("id", item.get("id")).set("g", group));
                    wo.kids.add(item.copy().set("id", store.nextId()).set("cid", 1).set("c", wanted.get("c", "")));
                }
            }
        }
        store.add("w", wo);
        Row created = StandInServer.shallow(wo);
        for (Row kid : wo.kids) {
            created.kids.add(kid.copy());
        }
        response.kids.add(created);
        return response;
    }

    /** WO sent to a provider (ws) or recalled from it (wr, the provider stays assignee); each request is kept as a row of the table named by its tag. */
    static Row provider(Store store, Row request) {
        Row wo = store.find("w", request.get("id"));
        if (wo == null) {
            return StandInServer.reply(request, 404);
        }
        Row provider = store.find("prl", request.get("xe"));
        if ("ws".equals(request.tag) && provider == null) {
            return StandInServer.reply(request, 404);
        }
        store.add(request.tag, StandInServer.clean(request));
        if ("ws".equals(request.tag)) {
            boolean connected = "1".equals(provider.get("c"));
            wo.set("xe", provider.get("id")).set("e", provider.get("d")).set("ep", connected ? 2 : 1)
                    .set("pn", connected ? "P-" + wo.get("id") : "Sent");
        } else {
            wo.set("pn", "");
        }
        wo.set("cid", wo.num("cid") + 1);
        return StandInServer.reply(request, 200).set("cid", wo.get("cid")).set("pn", wo.get("pn"));
    }

    /** AR bill status of a WO's charges (uwc). */
    static Row chargeStatus(Store store, Row request) {
        Row wo = store.find("w", request.get("id"));
        Row status = store.find("ds:b", request.get("s"));
        if (wo == null || status == null) {
            return StandInServer.reply(request, 404);
        }
        wo.set("bs", status.get("t"));
        Row charges = store.find("wc", request.get("id"));
        if (charges != null) {
            charges.set("s", request.get("s"));
        }
        return StandInServer.reply(request, 200);
    }

    /** Uploaded WO document (wdu after its uc chunks, joined in data): listed by wdl, counted in the WO's dc. */
    static Row addDocument(Store store, Row request, Row user, byte[] data) {
        Row fields = StandInServer.clean(request);
        int id = store.nextId();
        store.add("wdl", new Row("d").set("id", id).set("d", fields.get("d", "")).set("dt", StandInServer.date(System.currentTimeMillis()))
                .set("u", "https://127.0.0.1/documents/" + id).set("b", user.get("n")).set("_xw", fields.get("xw"))
                .set("_data", Base64.getEncoder().encodeToString(data)));
        Row wo = store.find("w", fields.get("xw"));
        if (wo != null) {
            wo.set("dc", wo.num("dc") + 1);
        }
        return StandInServer.reply(request, 200);
    }

    /** A user's day (td): the day's entries of table td (_d = the day) and the user's labor costs on WOs that day. */
    static Row timecard(Store store, Row request) {
        Row response = list(store, request);
        String day = request.get("d", "").split("T")[0];
        for (Row wo : store.rows("w")) {
            for (Row cost : wo.kids) {
                if ("c".equals(cost.tag) && "1".equals(cost.get("t")) && cost.get("xa", "").equals(request.get("xe"))
                        && cost.get("d", "").startsWith(day)) {
                    response.kids.add(new Row("tc").set("id", cost.get("id")).set("xl", cost.get("xr", "0")).set("l", cost.get("q"))
                            .set("xw", wo.get("id")).set("xi", cost.get("id")).set("n", wo.get("n")).set("c", ""));
                }
            }
        }
        return response;
    }

    /** Order status (uo) or a received order item (uoi), kept in the order (o) and the order list (ol). */
    static Row order(Store store, Row request) {
        Row order = store.find("o", request.get("uo".equals(request.tag) ? "id" : "pid"));
        if (order == null) {
            return StandInServer.reply(request, 404);
        }
        if ("uo".equals(request.tag)) {
            order.set("xo", request.get("xo"));
            store.find("ol", request.get("id")).set("xo", request.get("xo"));
        } else {
            for (Row item : order.kids) {
                if (item.get("id").equals(request.get("id"))) {
                    item.set("p", request.get("p")).set("_qr", request.get("qr")).set("r", 1);
                }
            }
        }
        return StandInServer.reply(request, 200);
    }

    /** Impairment saved (uim): created (no id), extended by l minutes (s="A") or restored (s="R", leaves the list). */
    static Row impairment(Store store, Row request, Row user) {
        Row fields = StandInServer.clean(request);
        String id = fields.get("id");
        Row impairment = store.find("im", id);
        if (id == null) {
            id = String.valueOf(store.nextId());
            Row zone = store.find("cml", fields.get("xp"));
            impairment = store.add("im", fields.set("id", id).set("xe", user.get("id")).set("e", user.get("n")).set("a", zone.get("d")).set("s", "A"));
            store.add("iml", new Row("im").set("id", id).set("it", fields.get("it")).set("sd", fields.get("sd")).set("c", zone.get("d")));
        } else if (impairment == null) {
            return StandInServer.reply(request, 404);
        } else if ("R".equals(fields.get("s"))) {
            impairment.set("s", "R");
            store.remove("iml", id);
        } else {
            impairment.set("l", impairment.num("l") + Integer.parseInt(fields.get("l")));
        }
        return StandInServer.reply(request, 200);
    }

    /** Tags whose rows (rs i/m/d, id) live in a list table: timecard entries, asset attributes. */
    static final Map<String, String> UPDATES = Map.of("tc", "td", "ai", "aa");

    /** Applies an update tag to its table, or keeps a recorded request as a row of the table named by its tag. */
    static Row update(Store store, Row request) {
        Row fields = StandInServer.clean(request);
        String key = UPDATES.get(request.tag);
        Row response = StandInServer.reply(request, 200);
        if (key == null) {
            store.add(request.tag, fields);
            return response;
        }
        String rs = request.get("rs", "m");
        if (request.get("pid") != null) {
            fields.set("_id", request.get("pid"));
        }
        Row row;
        if ("i".equals(rs)) {
            row = store.add(key, new Row("tc".equals(request.tag) ? "tc" : "ai"));
            fields.set("id", store.nextId()).set("cid", 1);
        } else {
            row = store.find(key, request.get("id"));
            if (row == null) {
                return StandInServer.reply(request, 404);
            }
            if ("d".equals(rs)) {
                store.remove(key, request.get("id"));
                return response;
            }
            fields.set("cid", row.num("cid") + 1);
        }
        if (fields.get("d") != null && "tc".equals(request.tag)) {
            fields.set("_d", fields.get("d"));
        }
        row.a.putAll(fields.a);
        return response.set("id", row.get("id")).set("cid", row.get("cid"));
    }
}
