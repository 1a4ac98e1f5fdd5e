/*
 * Carries out the two sync calls against the in-memory Store. The post-login call gathers the
 * user's active schools, the tool parameters mapped to the user's programmes, the active visits
 * and tests of held school programmes, and the user's active batches, and returns that JSON
 * deflate-compressed as bytes. The background call parses the request JSON, applies the profile,
 * then upserts schools, visits, tests and batches in that order, collecting one acknowledgement
 * per item. Only after these writes does it list rows changed since each client timestamp, the
 * pending ownership transfers and new timestamps taken from the store version.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Store.iso;
import static stubserver.Store.out;
import static stubserver.Store.s;

/** sync/v2.4/user (post-login download) and sync/v2.4/background (two-way sync) of the stand-in server. */
class Sync {
    /** Post-login: the user's schools, tools, visits, tests and batches, zlib-compressed as Loading reads it. */
    static Object user(Store st, Map<String, String> form) throws JSONException, IOException {
        String user = Api.f(form, "user");
        JSONObject u = st.users.get(user);
        if (!Api.f(form, "action").equals("post-login") || u == null) return fail("Unknown user or action.");
        List<String> held = st.heldSpids(user);
        JSONObject r = ok();
        JSONArray schools = new JSONArray();
        for (JSONObject us : st.userSchools) {
            if (s(us, "user_id").equals(user) && us.optInt("active") == 1) schools.put(st.schoolJson(us, true));
        }
        r.put("schools", schools);
        r.put("visit_tool", tool(st.visitTool, s(u, "programs")));
        r.put("test_tool", tool(st.testTool, s(u, "programs")));
        JSONArray visits = new JSONArray();
        for (JSONObject v : st.visits.values()) {
            if (held.contains(s(v, "school_program_id")) && v.optInt("active") == 1) visits.put(st.visitJson(v, false));
        }
        r.put("visits", visits);
        JSONArray tests = new JSONArray();
        for (JSONObject t : st.tests.values()) {
            if (held.contains(s(t, "school_program_id")) && t.optInt("active") == 1) tests.put(st.testJson(t, false));
        }
        r.put("tests", tests);
        JSONArray batches = new JSONArray();
        for (JSONObject b : st.batches.values()) {
            if (s(b, "user_id").equals(user) && b.optInt("active") == 1) batches.put(batchJson(st, b));
        }
        r.put("batches", batches);
        String now = String.valueOf(st.version);
        r.put("timestamps", new JSONObject().put("states", "").put("districts", "").put("blocks", "").put("clusters", "")
                .put("personnel_types", "").put("schools", now).put("visits", now).put("tests", now).put("trainings", now));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(bytes);
        zip.write(r.toString().getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    /** Tool parameters mapped to any of the programmes. */
    static JSONArray tool(List<JSONObject> tool, String programs) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : tool) {
            JSONArray m = p.getJSONArray("mappings");
            for (int i = 0; i < m.length(); i++) {
                if (Store.inCsv(programs, s(m.getJSONObject(i), "program_id"))) {
                    a.put(p);
                    break;
                }
            }
        }
        return a;
    }

    static JSONObject batchJson(Store st, JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        // the app makes app_local_id the local primary key, so send the server's own ids
        o.put("app_local_id", s(b, "batch_id"));
        for (String k : new String[]{"user_id", "batch_id", "program_id", "batch_name", "district_id", "block_id",
                "training_start_date", "expected_participants", "first_time_attendants", "total_training_days"}) o.put(k, s(b, k));
        o.put("district_name", st.name(st.districts, s(b, "district_id"), "district_name"));
        o.put("block_name", st.name(st.blocks, s(b, "block_id"), "block_name"));
        JSONArray trainings = new JSONArray();
        JSONArray ts = b.getJSONArray("trainings");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject t = ts.getJSONObject(i);
            if (t.optInt("active", 1) != 1) continue;
            JSONArray data = new JSONArray();
            for (int j = 0; j < t.getJSONArray("data").length(); j++) {
                JSONObject d = t.getJSONArray("data").getJSONObject(j);
                data.put(new JSONObject().put("tparameter_id", s(d, "tparameter_id")).put("tp_value_id", s(d, "tp_value_id"))
                        .put("tp_value_text", s(d, "tp_value_text")));
            }
            trainings.put(new JSONObject().put("app_local_id", s(t, "training_id")).put("training_id", s(t, "training_id"))
                    .put("visit_date", s(t, "visit_date")).put("batch_id", s(b, "batch_id")).put("data", data));
        }
        o.put("trainings", trainings);
        JSONArray attendance = new JSONArray();
        JSONArray as = b.getJSONArray("attendance");
        for (int i = 0; i < as.length(); i++) {
            JSONObject a = as.getJSONObject(i);
            if (a.optInt("active", 1) == 1) {
                attendance.put(new JSONObject().put("visit_day", s(a, "visit_day")).put("participants_attended", s(a, "participants_attended")));
            }
        }
        o.put("attendance", attendance);
        return o;
    }

    /** Background sync: stores what the app sends, acknowledges it and returns what changed since its timestamps. */
    static JSONObject background(Store st, Map<String, String> form, Map<String, File> files) throws JSONException {
        JSONObject req;
        try {
            req = new JSONObject(Api.f(form, "request"));
        } catch (JSONException e) {
            return fail("Bad request.");
        }
        String user = s(req, "user");
        JSONObject u = st.users.get(user);
        if (u == null) return fail("Unknown user.");
        JSONObject stamps = req.optJSONObject("timestamps");
        JSONObject r = ok();

        JSONObject profile = req.optJSONObject("profile");
        if (profile != null && profile.length() > 0) profile(st, u, profile);

        JSONArray acks = new JSONArray();
        JSONArray in = req.optJSONArray("schools");
        for (int i = 0; in != null && i < in.length(); i++) acks.put(school(st, user, in.getJSONObject(i)));
        JSONArray schoolAcks = acks;

        acks = new JSONArray();
        in = req.optJSONArray("visits");
        for (int i = 0; in != null && i < in.length(); i++) acks.put(visit(st, user, in.getJSONObject(i), files));
        JSONArray visitAcks = acks;

        acks = new JSONArray();
        in = req.optJSONArray("tests");
        for (int i = 0; in != null && i < in.length(); i++) acks.put(test(st, user, in.getJSONObject(i)));
        JSONArray testAcks = acks;

        acks = new JSONArray();
        in = req.optJSONArray("batches");
        for (int i = 0; in != null && i < in.length(); i++) acks.put(batch(st, user, in.getJSONObject(i)));
        JSONArray batchAcks = acks;

        r.put("states", changed(st, st.states.values(), since(stamps, "states")));
        r.put("districts", changed(st, st.districts.values(), since(stamps, "districts")));
        r.put("blocks", changed(st, st.blocks.values(), since(stamps, "blocks")));
        r.put("clusters", changed(st, st.clusters.values(), since(stamps, "clusters")));
        JSONArray personnel = new JSONArray();
        for (JSONObject p : st.personnelTypes.values()) {
            if (st.changedFor(p, since(stamps, "personnel_types"))) personnel.put(out(p));
        }
        r.put("personnel_types", personnel);

        r.put("schools", schoolAcks);
        JSONArray modified = new JSONArray();
        long t = since(stamps, "schools");
        for (JSONObject us : st.userSchools) {
            if (!s(us, "user_id").equals(user)) continue;
            JSONObject d = st.detail(s(us, "school_program_id"), null);
            if (st.changedFor(us, t) || (d != null && st.changedFor(d, t))) modified.put(st.schoolJson(us, false));
        }
        r.put("schools_modified", modified);

        List<String> held = st.heldSpids(user);
        r.put("visits", visitAcks);
        modified = new JSONArray();
        t = since(stamps, "visits");
        for (JSONObject v : st.visits.values()) {
            if (held.contains(s(v, "school_program_id")) && st.changedFor(v, t)) modified.put(st.visitJson(v, true));
        }
        r.put("visits_modified", modified);

        r.put("tests", testAcks);
        modified = new JSONArray();
        t = since(stamps, "tests");
        for (JSONObject test : st.tests.values()) {
            if (held.contains(s(test, "school_program_id")) && st.changedFor(test, t)) modified.put(st.testJson(test, true));
        }
        r.put("tests_modified", modified);

        JSONArray pending = new JSONArray();
        for (JSONObject req2 : st.ownershipRequests) {
            String spid = s(req2, "school_program_id");
            JSONObject d = st.detail(spid, null);
            boolean mine = s(req2, "requester_id").equals(user) || (d != null && s(d, "owner_id").equals(user));
            if (s(req2, "status").equals("pending") && mine && held.contains(spid) && !pending.toString().contains("\"" + spid + "\"")) {
                pending.put(spid);
            }
        }
        r.put("pending_transfers", pending);
        r.put("batches", batchAcks);
        String now = String.valueOf(st.version);
        r.put("timestamps", new JSONObject().put("states", now).put("districts", now).put("blocks", now).put("clusters", now)
                .put("personnel_types", now).put("schools", now).put("visits", now).put("tests", now)
                .put("trainings", now).put("batches", now));
        return r;
    }

    static long since(JSONObject stamps, String key) {
        try {
            return Long.parseLong(s(stamps, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONArray changed(Store st, Iterable<JSONObject> rows, long since) {
        JSONArray a = new JSONArray();
        for (JSONObject row : rows) if (st.changedFor(row, since)) a.put(out(row));
        return a;
    }

    static void profile(Store st, JSONObject u, JSONObject p) throws JSONException {
        String[][] keys = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"dob", "date_of_birth"}, {"gender", "gender"},
                {"personnel_type", "personnel"}, {"preferred_language_id", "preferred_language_id"}, {"last_login", "last_login"},
                {"geo_location", "geo_location"}};
        for (String[] k : keys) if (p.has(k[0]) && !p.isNull(k[0])) u.put(k[1], s(p, k[0]));
        if (!s(p, "password").isEmpty()) u.put("password", s(p, "password"));
        JSONObject other = st.userByMobile(s(p, "mobile"));
        if (s(p, "mobile").matches("\\d{10}") && (other == null || other == u)) u.put("mobile", s(p, "mobile"));
        st.touch(u);
    }

    static JSONObject school(Store st, String user, JSONObject in) throws JSONException {
        String spid = s(in, "school_program_id");
        JSONObject ack = new JSONObject().put("action", s(in, "action")).put("local_id", s(in, "local_id"));
        if (!st.schoolPrograms.containsKey(spid)) return ack;
        JSONObject d = st.detail(spid, user);
        for (String k : Store.DETAIL_TEXT) if (in.has(k) && !in.isNull(k)) d.put(k, s(in, k));
        for (String k : Store.DETAIL_OBJECTS) {
            if (in.optJSONObject(k) != null) d.put(k, in.getJSONObject(k));
            else if (in.has(k) && s(in, k).isEmpty() && !k.equals("geo_location")) d.put(k, new JSONObject());
        }
        if (in.has("verified")) d.put("verified", in.optInt("verified"));
        st.touch(d);
        JSONObject us = st.holding(user, spid, true);
        if (in.has("favourite")) us.put("favourite", in.optInt("favourite"));
        if (in.has("active")) us.put("active", in.optInt("active", 1));
        st.touch(us);
        if (s(in, "action").equals("i")) ack.put("owner_id", s(d, "owner_id")).put("school_detail_id", s(d, "school_detail_id"));
        return ack;
    }

    static final String[] VISIT_KEYS = {"school_program_id", "school_id", "program_id", "type_of_data", "total_attendance",
            "applicable_class", "local_created_at", "local_modified_at"};

    static JSONObject visit(Store st, String user, JSONObject in, Map<String, File> files) throws JSONException {
        boolean insert = s(in, "action").equals("i");
        JSONObject v = insert ? null : st.visits.get(s(in, "visit_id"));
        if (v == null) {
            v = new JSONObject().put("visit_id", insert ? st.newId() : s(in, "visit_id")).put("visit_date", "").put("active", 1);
            for (String k : VISIT_KEYS) v.put(k, "");
            v.put("data", new JSONArray()).put("_user", user);
            st.visits.put(s(v, "visit_id"), v);
        }
        for (String k : VISIT_KEYS) if (in.has(k)) v.put(k, s(in, k));
        if (in.has("visit_date")) v.put("visit_date", iso(s(in, "visit_date")));
        if (in.optJSONObject("geo_location") != null) v.put("geo_location", in.getJSONObject("geo_location"));
        if (in.has("active")) v.put("active", "0".equals(s(in, "active")) ? 0 : 1);
        File image = files.get(s(in, "visit_images"));
        if (image != null) v.put("_image", image.getPath());
        else if (!s(in, "visit_images").isEmpty()) v.put("_image", s(in, "visit_images"));
        JSONArray dataAcks = data(st, v.getJSONArray("data"), in.optJSONArray("data"));
        st.touch(v);
        JSONObject ack = new JSONObject().put("action", insert ? "i" : "u").put("visit_id", s(v, "visit_id"));
        if (insert) ack.put("local_id", s(in, "local_id")).put("data", dataAcks);
        return ack;
    }

    static final String[][] TEST_KEYS = {{"school_program_id", "school_program_id"}, {"school_id", "school_id"},
            {"program_id", "program_id"}, {"owner_id", "owner_id"}, {"test_type", "test_type"}, {"total_students", "total_students"},
            {"total_enrolled", "total_students_enrolled"}, {"total_students_enrolled", "total_students_enrolled"},
            {"govt_officials", "govt_officials"}, {"syvitix_personnel", "syvitix_personnel"}, {"applicable_class", "applicable_class"},
            {"present", "present_during_test"}, {"present_during_test", "present_during_test"}, {"testing_verified", "testing_verified"},
            {"type_of_data", "type_of_data"}, {"local_created_at", "local_created_at"}, {"local_modified_at", "local_modified_at"},
            {"language_levels", "language_learning_levels"}, {"language_learning_levels", "language_learning_levels"},
            {"number_recognition", "number_recognition_levels"}, {"number_recognition_levels", "number_recognition_levels"},
            {"numerical_operations", "numerical_operation_levels"}, {"numerical_operation_levels", "numerical_operation_levels"},
            {"math_levels", "math_learning_levels"}, {"math_learning_levels", "math_learning_levels"},
            {"english_levels", "english_learning_levels"}, {"english_learning_levels", "english_learning_levels"}};

    static JSONObject test(Store st, String user, JSONObject in) throws JSONException {
        boolean insert = s(in, "action").equals("i");
        JSONObject t = insert ? null : st.tests.get(s(in, "test_id"));
        if (t == null) {
            t = new JSONObject().put("test_id", insert ? st.newId() : s(in, "test_id")).put("test_date", "").put("active", 1);
            for (String[] k : TEST_KEYS) if (!k[1].endsWith("_levels")) t.put(k[1], "");
            t.put("data", new JSONArray()).put("_user", user);
            st.tests.put(s(t, "test_id"), t);
        }
        for (String[] k : TEST_KEYS) {
            if (in.optJSONObject(k[0]) != null) t.put(k[1], in.getJSONObject(k[0]));
            else if (in.has(k[0]) && !in.isNull(k[0])) t.put(k[1], s(in, k[0]));
        }
        if (in.has("test_date")) t.put("test_date", iso(s(in, "test_date")));
        if (in.optJSONObject("geo_location") != null) t.put("geo_location", in.getJSONObject("geo_location"));
        if (in.has("active")) t.put("active", "0".equals(s(in, "active")) ? 0 : 1);
        data(st, t.getJSONArray("data"), in.optJSONArray("data"));
        st.touch(t);
        JSONObject ack = new JSONObject().put("action", insert ? "i" : "u").put("test_id", s(t, "test_id"));
        return insert ? ack.put("local_id", s(in, "local_id")) : ack;
    }

    /**
     * Upserts uploaded answer rows (Gson objects of DOVisitData / DOTestData, keyed by their field
     * names) by the uploader's local id and parameter, else by parameter, value and group; an item with
     * active 0 removes its row. Returns {local_id, data_id} per item.
     */
    static JSONArray data(Store st, JSONArray rows, JSONArray items) throws JSONException {
        JSONArray acks = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject in = items.getJSONObject(i);
            String local = pick(in, "localid");
            String param = pick(in, "visitparamid", "testparamid");
            String value = pick(in, "visitparamvalid", "testparamvalid");
            String text = pick(in, "visitparamvalue", "testparamvalue");
            String group = pick(in, "visitgroupno", "testgroupno");
            JSONObject row = null;
            int at = -1;
            for (int j = 0; j < rows.length() && row == null; j++) {
                JSONObject d = rows.getJSONObject(j);
                if (!local.isEmpty() && local.equals(s(d, "_local")) && param.equals(s(d, "parameter_id"))) row = d;
            }
            for (int j = 0; j < rows.length() && row == null; j++) {
                JSONObject d = rows.getJSONObject(j);
                if (param.equals(s(d, "parameter_id")) && value.equals(s(d, "value_id")) && group.equals(s(d, "group_no"))) row = d;
            }
            for (int j = 0; j < rows.length(); j++) if (rows.getJSONObject(j) == row) at = j;
            if (row == null) {
                row = new JSONObject().put("data_id", st.newId());
                rows.put(row);
                at = rows.length() - 1;
            }
            row.put("parameter_id", param).put("value_id", value).put("value_text", text).put("group_no", group).put("_local", local);
            if ("0".equals(pick(in, "active"))) rows.remove(at);
            acks.put(new JSONObject().put("local_id", local).put("data_id", s(row, "data_id")));
        }
        return acks;
    }

    /** First value among keys compared without case and underscores ("VisitParamID" matches "visitparamid"). */
    static String pick(JSONObject o, String... names) {
        for (String name : names) {
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                if (key.replace("_", "").equalsIgnoreCase(name.replace("_", "")) && !o.isNull(key)) return o.optString(key, "");
            }
        }
        return "";
    }

    static final String[] BATCH_KEYS = {"program_id", "batch_name", "state", "district_id", "block_id", "training_start_date",
            "expected_participants", "first_time_attendants", "total_training_days"};

    /** Batches are always acknowledged as "i", so the app also marks the nested trainings and attendance synced. */
    static JSONObject batch(Store st, String user, JSONObject in) throws JSONException {
        JSONObject b = s(in, "action").equals("u") ? st.batches.get(s(in, "batch_id")) : null;
        if (b == null) {
            b = new JSONObject().put("batch_id", st.newId()).put("user_id", user).put("trainings", new JSONArray()).put("attendance", new JSONArray());
            for (String k : BATCH_KEYS) b.put(k, "");
            st.batches.put(s(b, "batch_id"), b);
        }
        for (String k : BATCH_KEYS) if (in.has(k) && !in.isNull(k)) b.put(k, s(in, k));
        b.put("app_local_id", s(in, "app_local_id"));
        b.put("verified", in.optInt("verified")).put("favourite", in.optInt("favourite")).put("active", in.optInt("active", 1));
        JSONArray trainingAcks = new JSONArray();
        JSONArray list = in.optJSONArray("trainings");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject ti = list.getJSONObject(i);
            String local = s(ti, "app_local_id");
            JSONObject t = find(b.getJSONArray("trainings"), local, "training_id");
            if (t == null) {
                t = new JSONObject().put("training_id", st.newId()).put("data", new JSONArray());
                b.getJSONArray("trainings").put(t);
            }
            t.put("app_local_id", local).put("visit_date", s(ti, "visit_date")).put("local_created_at", s(ti, "app_local_created_at"))
                    .put("active", "0".equals(s(ti, "active")) ? 0 : 1);
            JSONArray dataAcks = new JSONArray();
            JSONArray items = ti.optJSONArray("data");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject di = items.getJSONObject(j);
                String dl = pick(di, "applocalid");
                String param = pick(di, "tparameterid");
                JSONObject d = null;
                JSONArray rows = t.getJSONArray("data");
                for (int k = 0; k < rows.length() && d == null; k++) {
                    if (param.equals(s(rows.getJSONObject(k), "tparameter_id"))) d = rows.getJSONObject(k);
                }
                if (d == null) {
                    d = new JSONObject().put("tdata_id", st.newId());
                    rows.put(d);
                }
                d.put("tparameter_id", param).put("tp_value_id", pick(di, "tpvalueid"))
                        .put("tp_value_text", pick(di, "tpvaluetext"));
                dataAcks.put(new JSONObject().put("app_local_id", dl).put("tdata_id", s(d, "tdata_id")));
            }
            trainingAcks.put(new JSONObject().put("action", "i").put("app_local_id", local).put("training_id", s(t, "training_id")).put("data", dataAcks));
        }
        JSONArray attendanceAcks = new JSONArray();
        list = in.optJSONArray("attendance");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject ai = list.getJSONObject(i);
            JSONObject a = null;
            JSONArray rows = b.getJSONArray("attendance");
            for (int k = 0; k < rows.length() && a == null; k++) {
                if (s(ai, "visit_day").equals(s(rows.getJSONObject(k), "visit_day"))) a = rows.getJSONObject(k);
            }
            if (a == null) {
                a = new JSONObject().put("att_log_id", st.newId());
                rows.put(a);
            }
            a.put("app_local_id", s(ai, "app_local_id")).put("visit_day", s(ai, "visit_day")).put("participants_attended", s(ai, "participants_attended"))
                    .put("local_created_at", s(ai, "app_local_created_at")).put("active", ai.optInt("active", 1));
            attendanceAcks.put(new JSONObject().put("app_local_id", s(ai, "app_local_id")).put("att_log_id", s(a, "att_log_id")));
        }
        st.touch(b);
        return new JSONObject().put("action", "i").put("app_local_id", s(in, "app_local_id")).put("batch_id", s(b, "batch_id"))
                .put("trainings", trainingAcks).put("attendance", attendanceAcks);
    }

    /** The training of a batch the app knows under this local id (its own, or the server id sent at post-login). */
    static JSONObject find(JSONArray trainings, String local, String idKey) throws JSONException {
        for (int i = 0; i < trainings.length(); i++) if (s(trainings.getJSONObject(i), "app_local_id").equals(local)) return trainings.getJSONObject(i);
        for (int i = 0; i < trainings.length(); i++) if (s(trainings.getJSONObject(i), idKey).equals(local)) return trainings.getJSONObject(i);
        return null;
    }
}
