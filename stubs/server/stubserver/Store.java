package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the stand-in for the app's backend server: master data and demo content from
 * stubserver/seed.json on the class path, plus everything the app uploads. Rows are org.json objects
 * keyed as the app's replies name them; keys starting with "_" are internal and never sent
 * (_ver = version of the last change, _req = number of the request that made it).
 * See /work/server-notes.md for the fields of each collection.
 */
public class Store {
    public final Map<String, JSONObject> states = new LinkedHashMap<>();
    public final Map<String, JSONObject> districts = new LinkedHashMap<>();
    public final Map<String, JSONObject> blocks = new LinkedHashMap<>();
    public final Map<String, JSONObject> clusters = new LinkedHashMap<>();
    public final Map<String, JSONObject> villages = new LinkedHashMap<>();
    public final Map<String, JSONObject> personnelTypes = new LinkedHashMap<>();
    public final Map<String, JSONObject> languages = new LinkedHashMap<>();
    public final Map<String, JSONObject> programs = new LinkedHashMap<>();
    public final List<JSONObject> visitTool = new ArrayList<>();
    public final List<JSONObject> testTool = new ArrayList<>();
    public final Map<String, JSONObject> schools = new LinkedHashMap<>();
    public final Map<String, JSONObject> schoolPrograms = new LinkedHashMap<>();
    public final Map<String, JSONObject> schoolDetails = new LinkedHashMap<>();
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final List<JSONObject> userSchools = new ArrayList<>();
    public final Map<String, JSONObject> visits = new LinkedHashMap<>();
    public final Map<String, JSONObject> tests = new LinkedHashMap<>();
    public final Map<String, JSONObject> batches = new LinkedHashMap<>();
    public final List<JSONObject> ownershipRequests = new ArrayList<>();
    public final List<JSONObject> queries = new ArrayList<>();
    public final List<JSONObject> passwordResets = new ArrayList<>();

    /** Bumped on every write; the app's sync timestamps are values of this counter. */
    public long version = 1;
    public long nextId = 100000;
    /** Number of the request being handled. */
    public int request;

    static final String[] DETAIL_TEXT = {"hm_name", "hm_contact", "crcc_name", "crcc_contact", "total_teachers_trained",
            "panchayat_ward", "trained_sevika_sahaika", "trained_kishori", "kishoris_using_tab"};
    static final String[] DETAIL_OBJECTS = {"sevika_info", "age_groups_using_tab", "paid_teachers", "geo_location", "class_enrollments"};
    /** Test-parameter id -> level group and key, to fill a test's level objects from its data rows. */
    static final Map<String, String[]> LEVEL_PARAMS = new LinkedHashMap<>();

    static {
        String[][] levels = {{"84", "language_learning_levels", "beginner"}, {"85", "language_learning_levels", "letter"},
                {"86", "language_learning_levels", "word"}, {"87", "language_learning_levels", "para"},
                {"88", "language_learning_levels", "story"}, {"90", "math_learning_levels", "beginner"},
                {"91", "math_learning_levels", "1-9"}, {"92", "math_learning_levels", "10-99"},
                {"93", "math_learning_levels", "100-999"}, {"101", "math_learning_levels", "addition"},
                {"103", "math_learning_levels", "subtraction"}};
        for (String[] l : levels) LEVEL_PARAMS.put(l[0], new String[]{l[1], l[2]});
    }

    public static Store load() {
        try {
            InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            in.close();
            Store st = new Store();
            st.seed(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
            return st;
        } catch (Exception e) {
            throw new RuntimeException("cannot load stubserver/seed.json", e);
        }
    }

    private void seed(JSONObject seed) throws JSONException {
        fill(seed, "states", "state_id", states, true);
        fill(seed, "districts", "district_id", districts, true);
        fill(seed, "blocks", "block_id", blocks, true);
        fill(seed, "clusters", "cluster_id", clusters, true);
        fill(seed, "villages", "village_id", villages, false);
        fill(seed, "personnel_types", "pt_id", personnelTypes, true);
        fill(seed, "languages", "language_id", languages, false);
        fill(seed, "programs", "program_id", programs, false);
        fill(seed, "schools", "school_id", schools, false);
        fill(seed, "school_programs", "school_program_id", schoolPrograms, false);
        fill(seed, "users", "user_id", users, false);

        JSONArray a = seed.getJSONArray("visit_tool");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("parameter_id", p.getString("parameter_id"));
            row.put("tagged_state_ids", "12,5");
            row.put("tagged_program_ids", p.getString("programs"));
            row.put("parameter_name", p.getString("parameter_name"));
            row.put("parameter_description", "");
            row.put("value_type", p.getString("value_type"));
            row.put("is_category", p.optString("is_category", "0"));
            row.put("parent_id", "0");
            row.put("allow_multiple", "0");
            JSONArray values = new JSONArray();
            JSONArray v = p.optJSONArray("values");
            for (int j = 0; v != null && j < v.length(); j++) {
                values.put(new JSONObject().put("id", v.getJSONArray(j).getString(0)).put("value", v.getJSONArray(j).getString(1)));
            }
            row.put("values", values);
            row.put("mappings", mappings(p, false));
            visitTool.add(row);
        }
        a = seed.getJSONArray("test_tool");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("parameter_id", p.getString("parameter_id"));
            row.put("tagged_program_ids", p.getString("programs"));
            row.put("parameter_name", p.getString("parameter_name"));
            row.put("value_type", p.getString("value_type"));
            row.put("parent_id", p.optString("parent_id", "0"));
            row.put("is_dependent", p.optString("is_dependent", "0"));
            JSONArray values = new JSONArray();
            JSONArray v = p.optJSONArray("values");
            for (int j = 0; v != null && j < v.length(); j++) {
                values.put(new JSONObject().put("id", v.getJSONArray(j).getString(0))
                        .put("program_id", p.getString("programs").split(",")[0])
                        .put("depend_total_id", p.optString("depend_total_id", "0"))
                        .put("value", v.getJSONArray(j).getString(1)));
            }
            row.put("values", values);
            row.put("mappings", mappings(p, true));
            testTool.add(row);
        }

        a = seed.getJSONArray("school_details");
        for (int i = 0; i < a.length(); i++) {
            JSONObject d = a.getJSONObject(i);
            JSONObject row = detail(d.getString("school_program_id"), d.getString("owner_id"));
            for (Iterator<String> k = d.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.equals("school_program_id")) row.put(key, d.get(key));
            }
        }
        a = seed.getJSONArray("user_schools");
        for (int i = 0; i < a.length(); i++) {
            JSONObject us = a.getJSONObject(i);
            for (String spid : us.getString("school_program_ids").split(",")) {
                detail(spid, us.getString("user_id"));
                holding(us.getString("user_id"), spid, true);
            }
        }
        a = seed.getJSONArray("visits");
        for (int i = 0; i < a.length(); i++) {
            JSONObject v = a.getJSONObject(i);
            JSONObject sp = schoolPrograms.get(v.getString("school_program_id"));
            JSONObject row = new JSONObject();
            row.put("visit_id", v.getString("visit_id"));
            row.put("school_program_id", sp.getString("school_program_id"));
            row.put("school_id", sp.getString("school_id"));
            row.put("program_id", sp.getString("program_id"));
            row.put("visit_date", v.getString("visit_date"));
            row.put("type_of_data", v.optString("type_of_data", "3"));
            row.put("geo_location", new JSONObject(detail(sp.getString("school_program_id"), v.getString("user")).getJSONObject("geo_location").toString()));
            row.put("total_attendance", v.getString("total_attendance"));
            row.put("applicable_class", v.optString("applicable_class", ""));
            row.put("local_created_at", v.getString("visit_date") + " 10:00:00");
            row.put("local_modified_at", v.getString("visit_date") + " 10:00:00");
            row.put("active", 1);
            row.put("data", seedData(v.getJSONArray("data")));
            row.put("_user", v.getString("user"));
            row.put("_ver", 1);
            visits.put(row.getString("visit_id"), row);
        }
        a = seed.getJSONArray("tests");
        for (int i = 0; i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            JSONObject sp = schoolPrograms.get(t.getString("school_program_id"));
            JSONObject row = new JSONObject();
            row.put("test_id", t.getString("test_id"));
            row.put("school_program_id", sp.getString("school_program_id"));
            row.put("school_id", sp.getString("school_id"));
            row.put("program_id", sp.getString("program_id"));
            row.put("owner_id", t.getString("owner_id"));
            row.put("test_date", t.getString("test_date"));
            row.put("geo_location", new JSONObject(detail(sp.getString("school_program_id"), t.getString("owner_id")).getJSONObject("geo_location").toString()));
            row.put("test_type", t.getString("test_type"));
            row.put("total_students", t.getString("total_students"));
            row.put("total_students_enrolled", t.optString("total_students_enrolled", ""));
            row.put("govt_officials", "");
            row.put("syvitix_personnel", "");
            row.put("applicable_class", t.optString("applicable_class", ""));
            row.put("present_during_test", "");
            row.put("testing_verified", "");
            row.put("type_of_data", t.optString("type_of_data", "3"));
            row.put("local_created_at", t.getString("test_date") + " 11:00:00");
            row.put("local_modified_at", t.getString("test_date") + " 11:00:00");
            row.put("active", 1);
            row.put("data", seedData(t.getJSONArray("data")));
            row.put("_user", t.getString("owner_id"));
            row.put("_ver", 1);
            tests.put(row.getString("test_id"), row);
        }
        a = seed.getJSONArray("batches");
        for (int i = 0; i < a.length(); i++) {
            JSONObject b = a.getJSONObject(i);
            b.put("app_local_id", b.getString("batch_id"));
            b.put("state", "12");
            b.put("verified", 0);
            b.put("favourite", 0);
            b.put("active", 1);
            b.put("_ver", 1);
            JSONArray trainings = b.getJSONArray("trainings");
            for (int j = 0; j < trainings.length(); j++) {
                JSONObject t = trainings.getJSONObject(j);
                t.put("app_local_id", t.getString("training_id"));
                t.put("local_created_at", t.getString("visit_date"));
                t.put("active", 1);
                JSONArray data = new JSONArray();
                for (int k = 0; k < t.getJSONArray("data").length(); k++) {
                    JSONArray d = t.getJSONArray("data").getJSONArray(k);
                    data.put(new JSONObject().put("tdata_id", newId()).put("tparameter_id", d.getString(0))
                            .put("tp_value_id", d.getString(1)).put("tp_value_text", d.getString(2)));
                }
                t.put("data", data);
            }
            JSONArray attendance = new JSONArray();
            for (int j = 0; j < b.getJSONArray("attendance").length(); j++) {
                JSONArray d = b.getJSONArray("attendance").getJSONArray(j);
                attendance.put(new JSONObject().put("att_log_id", newId()).put("visit_day", d.getString(0))
                        .put("participants_attended", d.getString(1)).put("local_created_at", "").put("active", 1));
            }
            b.put("attendance", attendance);
            batches.put(b.getString("batch_id"), b);
        }
    }

    private void fill(JSONObject seed, String key, String id, Map<String, JSONObject> into, boolean active) throws JSONException {
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject row = a.getJSONObject(i);
            if (active) row.put("active", 1);
            row.put("_ver", 1);
            into.put(row.getString(id), row);
        }
    }

    private static JSONArray mappings(JSONObject p, boolean test) throws JSONException {
        JSONArray m = new JSONArray();
        JSONObject depend = p.optJSONObject("depend_value_id");
        for (String pid : p.getString("programs").split(",")) {
            JSONObject row = new JSONObject().put("program_id", pid).put("display_order", p.getString("order"));
            if (test) row.put("depend_value_id", depend == null ? "0" : depend.optString(pid, "0"));
            m.put(row);
        }
        return m;
    }

    private JSONArray seedData(JSONArray compact) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < compact.length(); i++) {
            JSONArray d = compact.getJSONArray(i);
            data.put(new JSONObject().put("parameter_id", d.getString(0)).put("value_id", d.getString(1))
                    .put("value_text", d.getString(2)).put("data_id", newId()).put("group_no", ""));
        }
        return data;
    }

    // ---------------------------------------------------------------- helpers

    public String newId() {
        return String.valueOf(++nextId);
    }

    /** Marks a row as changed now, by the current request. */
    public void touch(JSONObject row) {
        try {
            row.put("_ver", ++version);
            row.put("_req", request);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when the row changed after the timestamp and not by the current request. */
    public boolean changedFor(JSONObject row, long since) {
        return row.optLong("_ver") > since && row.optInt("_req", -1) != request;
    }

    /** A value as text: "" for a missing key or JSON null. */
    public static String s(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    /** Copy of a row without its internal "_" keys. */
    public static JSONObject out(JSONObject row) {
        JSONObject o = new JSONObject();
        try {
            for (Iterator<String> k = row.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!key.startsWith("_")) o.put(key, row.get(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    public static boolean inCsv(String csv, String value) {
        return Arrays.asList(csv.split(",")).contains(value);
    }

    /** dd-MM-yyyy -> yyyy-MM-dd; anything else unchanged. */
    public static String iso(String date) {
        return date.matches("\\d{2}-\\d{2}-\\d{4}") ? date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2) : date;
    }

    /** yyyy-MM-dd -> dd-MM-yyyy; anything else unchanged. */
    public static String dmy(String date) {
        return date.matches("\\d{4}-\\d{2}-\\d{2}") ? date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4) : date;
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public JSONObject userByMobile(String mobile) {
        for (JSONObject u : users.values()) if (s(u, "mobile").equals(mobile)) return u;
        return null;
    }

    /** The user's programmes in the shape login and register send. */
    public JSONArray programsOf(JSONObject user) {
        JSONArray a = new JSONArray();
        for (JSONObject p : programs.values()) if (inCsv(s(user, "programs"), s(p, "program_id"))) a.put(out(p));
        return a;
    }

    /** The user_schools row of a user and school, created when asked. */
    public JSONObject holding(String userId, String spid, boolean create) {
        for (JSONObject us : userSchools) {
            if (s(us, "user_id").equals(userId) && s(us, "school_program_id").equals(spid)) return us;
        }
        if (!create) return null;
        try {
            JSONObject us = new JSONObject().put("user_id", userId).put("school_program_id", spid)
                    .put("favourite", 0).put("active", 1).put("_ver", version);
            userSchools.add(us);
            return us;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** School_program ids the user holds (active). */
    public List<String> heldSpids(String userId) {
        List<String> l = new ArrayList<>();
        for (JSONObject us : userSchools) {
            if (s(us, "user_id").equals(userId) && us.optInt("active") == 1) l.add(s(us, "school_program_id"));
        }
        return l;
    }

    /** The school_details row of a school_program, created (owned by ownerIfNew) when missing. */
    public JSONObject detail(String spid, String ownerIfNew) {
        JSONObject d = schoolDetails.get(spid);
        if (d != null || ownerIfNew == null) return d;
        try {
            d = new JSONObject().put("school_detail_id", newId()).put("owner_id", ownerIfNew);
            for (String k : DETAIL_TEXT) d.put(k, "");
            for (String k : DETAIL_OBJECTS) d.put(k, new JSONObject());
            d.put("verified", 0).put("active", 1).put("_ver", version);
            schoolDetails.put(spid, d);
            return d;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String name(Map<String, JSONObject> table, String id, String key) {
        return s(table.get(id), key);
    }

    /** A held school: names of district/block/cluster for post-login, ids for sync. */
    public JSONObject schoolJson(JSONObject holding, boolean names) throws JSONException {
        String spid = s(holding, "school_program_id");
        JSONObject sp = schoolPrograms.get(spid);
        JSONObject sc = schools.get(s(sp, "school_id"));
        JSONObject o = new JSONObject();
        o.put("school_program_id", spid);
        o.put("school_id", s(sp, "school_id"));
        o.put("program_id", s(sp, "program_id"));
        o.put("dise_code", s(sc, "dise_code"));
        o.put("school_name", s(sc, "school_name"));
        o.put("school_type", s(sc, "school_type"));
        o.put("state_id", s(sc, "state_id"));
        if (names) {
            o.put("district_name", name(districts, s(sc, "district_id"), "district_name"));
            o.put("block_name", name(blocks, s(sc, "block_id"), "block_name"));
            o.put("cluster_name", name(clusters, s(sc, "cluster_id"), "cluster_name"));
        } else {
            o.put("district_id", s(sc, "district_id"));
            o.put("block_id", s(sc, "block_id"));
            o.put("cluster_id", s(sc, "cluster_id"));
        }
        // the app shows this column as the village name (allot stores village_name in it too)
        o.put("village_id", name(villages, s(sc, "village_id"), "village_name"));
        o.put("favourite", holding.optInt("favourite"));
        JSONObject d = out(detail(spid, s(holding, "user_id")));
        d.put("active", holding.optInt("active"));
        o.put("details", d);
        return o;
    }

    public JSONObject visitJson(JSONObject v, boolean dmyDate) throws JSONException {
        JSONObject o = out(v);
        if (dmyDate) o.put("visit_date", dmy(s(v, "visit_date")));
        if (v.optJSONObject("geo_location") == null) o.put("geo_location", new JSONObject().put("lat", "").put("long", ""));
        o.put("data", dataJson(v.optJSONArray("data")));
        return o;
    }

    /** A test with dates as asked, a geo object and one level object per group its programme tests. */
    public JSONObject testJson(JSONObject t, boolean dmyDate) throws JSONException {
        JSONObject o = out(t);
        if (dmyDate) o.put("test_date", dmy(s(t, "test_date")));
        // SyncService reads lat and long of a test's geo_location unconditionally
        JSONObject geo = t.optJSONObject("geo_location");
        if (geo == null || !geo.has("lat") || !geo.has("long")) o.put("geo_location", new JSONObject().put("lat", "").put("long", ""));
        String groups = s(programs.get(s(t, "program_id")), "test_parameters");
        String[][] names = {{"language_learning", "language_learning_levels"}, {"number_recognition", "number_recognition_levels"},
                {"numerical_operations", "numerical_operation_levels"}, {"math_learning", "math_learning_levels"},
                {"english_learning", "english_learning_levels"}};
        // SyncService reads math_learning_levels whenever neither split math group applies
        boolean mathLevels = !groups.contains("number_recognition") && !groups.contains("numerical_operations");
        for (String[] n : names) {
            if (!groups.contains(n[0]) && !t.has(n[1]) && !(mathLevels && n[0].equals("math_learning"))) continue;
            JSONObject levels = new JSONObject();
            JSONArray data = t.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                String[] l = LEVEL_PARAMS.get(s(data.getJSONObject(i), "parameter_id"));
                if (l != null && l[0].equals(n[1])) levels.put(l[1], s(data.getJSONObject(i), "value_text"));
            }
            JSONObject stored = t.optJSONObject(n[1]);
            for (Iterator<String> k = stored == null ? new ArrayList<String>().iterator() : stored.keys(); k.hasNext(); ) {
                String key = k.next();
                if (!s(stored, key).equals("")) levels.put(key, stored.get(key));
            }
            o.put(n[1], levels);
        }
        o.put("data", dataJson(t.optJSONArray("data")));
        return o;
    }

    static JSONArray dataJson(JSONArray data) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject d = data.getJSONObject(i);
            a.put(new JSONObject().put("parameter_id", s(d, "parameter_id")).put("value_id", s(d, "value_id"))
                    .put("value_text", s(d, "value_text")).put("data_id", s(d, "data_id")).put("group_no", s(d, "group_no")));
        }
        return a;
    }
}
