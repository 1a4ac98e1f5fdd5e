package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.f;
import static stubserver.Store.inCsv;
import static stubserver.Store.s;

/**
 * Report endpoints of the stand-in server (api/report/..., 3.0/index.php/Aggregate_V2/..., Testing_V2/...).
 * StubServer hands every path it does not route itself to here, with "/gov-partner" removed
 * (e.g. "/api/report/test/overall", "/3.0/index.php/Aggregate_V2/report"); the caller holds the
 * store's lock. Returns the reply, or null for an unknown path.
 * Every number is computed from the active visits and tests in the store, placed by the catalogue
 * geography of their school_program.
 */
public class Reports {
    static final List<String> LEVELS = Arrays.asList("state", "district", "block", "cluster", "school");
    static final String[] TEST_TYPES = {"B/L", "M/L", "E/L"};
    static final List<String> OPERATIONS = Arrays.asList("101", "103", "115", "117", "133", "137", "141", "145");

    public static JSONObject handle(String path, Map<String, String> form, Store store) throws Exception {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/api/report/visit/overall-parameters")) return visitOverall(store, form);
        if (path.equals("/api/report/test/overall")) return testOverall(store, form);
        if (path.startsWith("/3.0/index.php/Aggregate_V2/")) {
            switch (last) {
                case "report_depth":
                    return depth(store, f(form, "filter_type"), f(form, "filter_value"));
                case "report":
                case "visitinfo":
                case "report_avg_attend":
                case "comparision":
                    return aggregate(store, form, last);
            }
        }
        if (path.startsWith("/3.0/index.php/Testing_V2/")) {
            switch (last) {
                case "report":
                    return testing(store, form, "83", "reading");
                case "reporturdu":
                    return testing(store, form, "124", "reading");
                case "reportm1":
                    return testing(store, form, "89,96", "math");
                case "reportm2":
                    return testing(store, form, null, "math");
            }
        }
        return null;
    }

    /**
     * Per child location: the active visits of the programme there and, per option of the radio
     * parameter, how many of them chose it.
     */
    static JSONObject visitOverall(Store st, Map<String, String> form) throws JSONException {
        String program = f(form, "program_id"), param = f(form, "parameter_id");
        JSONArray data = new JSONArray();
        for (String[] loc : children(st, f(form, "filter"), f(form, "filter_value"), program)) {
            List<JSONObject> visits = scope(st, st.visits.values(), program, loc[0], loc[1], "");
            JSONArray stats = new JSONArray();
            for (JSONObject p : st.visitTool) {
                if (!s(p, "parameter_id").equals(param)) continue;
                JSONArray values = p.getJSONArray("values");
                for (int i = 0; i < values.length(); i++) {
                    String id = s(values.getJSONObject(i), "id");
                    int n = 0;
                    for (JSONObject v : visits) if (s(answer(v, param), "value_id").equals(id)) n++;
                    stats.put(new JSONObject().put("value_id", id).put("poll_count", String.valueOf(n)));
                }
            }
            JSONObject row = new JSONObject().put("location_id", loc[1]).put("location_name", loc[2])
                    .put("total_visits", String.valueOf(visits.size()));
            if (loc[0].equals("school")) row.put("code", loc[3]);
            data.put(row.put("parameter_stats", stats));
        }
        return Api.ok().put("data", data);
    }

    /**
     * Per child location: students tested, percent at the chosen language/math levels (E/L minus
     * B/L for %Improve), average attendance over enrolment, visits, last visit, child locations.
     */
    static JSONObject testOverall(Store st, Map<String, String> form) throws JSONException {
        String program = f(form, "program_id"), testType = f(form, "test_type");
        String type = testType.equals("M/L") ? "2" : testType.equals("E/L") ? "3" : "1";
        boolean improve = testType.equals("%Improve");
        JSONArray data = new JSONArray();
        for (String[] loc : children(st, f(form, "filter"), f(form, "filter_value"), program)) {
            List<JSONObject> tests = scope(st, st.tests.values(), program, loc[0], loc[1], "");
            List<JSONObject> visits = scope(st, st.visits.values(), program, loc[0], loc[1], "");
            int[] language = new int[2], math = new int[2];
            for (int k = improve ? 0 : 1; k < 2; k++) {
                String t = improve ? (k == 0 ? "1" : "3") : type;
                language[k] = percent(st, tests, t, "language_learning_levels", f(form, "language"));
                math[k] = percent(st, tests, t, "math_learning_levels", f(form, "math"));
            }
            int tested = 0;
            for (JSONObject t : tests) if (s(t, "test_type").equals(type)) tested += num(s(t, "total_students"));
            double sum = 0;
            int schools = 0;
            String last = "";
            for (List<JSONObject> school : bySchool(visits).values()) {
                int attendance = 0, enrolment = enrolment(st, school);
                for (JSONObject v : school) attendance += attendance(v, "313");
                if (attendance > 0 && enrolment > 0) {
                    sum += (double) attendance / school.size() / enrolment;
                    schools++;
                }
                String date = s(school.get(school.size() - 1), "visit_date");
                if (date.compareTo(last) > 0) last = date;
            }
            data.put(new JSONObject().put("location_id", loc[1]).put("location_name", loc[2])
                    .put("tested_students", String.valueOf(tested))
                    .put("language_level", String.valueOf(language[1] - language[0]))
                    .put("math_level", String.valueOf(math[1] - math[0]))
                    .put("visit_average_attendance", String.valueOf(schools == 0 ? 0 : (int) (sum / schools * 100)))
                    .put("total_visits", String.valueOf(visits.size()))
                    .put("last_visit_date", last.length() == 10 ? last.substring(8) + "/" + last.substring(5, 7) : "")
                    .put("total_count", String.valueOf(children(st, loc[0], loc[1], program).size())));
        }
        return Api.ok().put("data", data);
    }

    /** int(students at the listed level keys x 100 / students tested) over the tests of one type. */
    static int percent(Store st, List<JSONObject> tests, String type, String group, String keys) throws JSONException {
        int tested = 0, at = 0;
        for (JSONObject t : tests) {
            if (!s(t, "test_type").equals(type)) continue;
            tested += num(s(t, "total_students"));
            JSONObject levels = st.testJson(t, false).optJSONObject(group);
            for (String key : keys.replace("begineer", "beginner").split(",")) at += num(s(levels, key));
        }
        return tested == 0 ? 0 : at * 100 / tested;
    }

    /** Children of a state, district or block: {"district_id","district_name"} and so on. */
    static JSONObject depth(Store st, String type, String ids) throws JSONException {
        int i = LEVELS.indexOf(type);
        if (i < 0 || i > 2) return Api.fail("Unknown filter_type " + type);
        String child = LEVELS.get(i + 1);
        JSONArray data = new JSONArray();
        for (JSONObject row : table(st, child).values()) {
            if (row.optInt("active", 1) == 1 && inCsv(ids, s(row, type + "_id"))) {
                data.put(new JSONObject().put(child + "_id", s(row, child + "_id")).put(child + "_name", s(row, child + "_name")));
            }
        }
        return Api.ok().put("data", data);
    }

    /**
     * The Aggregate_V2 chain. Visit number n is each school's n-th visit in date order; 0 (and 999)
     * its latest, answered under the key "999".
     */
    static JSONObject aggregate(Store st, Map<String, String> form, String what) throws JSONException {
        String program = f(form, "program_id"), type = f(form, "filter_type"), ids = f(form, "filter_value");
        List<Integer> numbers = new ArrayList<>();
        for (String n : f(form, what.equals("comparision") ? "visit_number" : "visit_no").split(",")) {
            if (n.trim().matches("\\d+")) numbers.add(Integer.parseInt(n.trim()));
        }
        if (what.equals("comparision")) {
            String param = f(form, "parameter_id");
            JSONArray data = new JSONArray();
            for (String[] loc : children(st, type, ids, program)) {
                int[] c = yesNo(st, bySchool(scope(st, st.visits.values(), program, loc[0], loc[1], f(form, "type_of_data"))).values(), numbers, param);
                data.put(new JSONObject().put("name", loc[2]).put("Yes", String.valueOf(c[0])).put("No", String.valueOf(c[1])));
            }
            return Api.ok().put("data", data);
        }
        Collection<List<JSONObject>> schools = bySchool(scope(st, st.visits.values(), program, type, ids, f(form, "type_of_data"))).values();
        String param = f(form, "vparameter_id");
        if (what.equals("report")) {
            JSONObject data = new JSONObject();
            for (String p : param.split(",")) {
                JSONObject visits = new JSONObject();
                for (int n : numbers) {
                    int[] c = yesNo(st, schools, Arrays.asList(n), p);
                    if (c[0] + c[1] > 0) visits.put(key(n), new JSONObject().put("Yes", c[0]).put("No", c[1]));
                }
                if (visits.length() > 0) data.put(p, new JSONObject().put("visits", visits));
            }
            return Api.ok().put("visit_data", data.length() == 0 ? new JSONArray() : data);
        }
        JSONArray data = new JSONArray();
        for (int n : numbers) {
            int count = 0;
            double sum = 0;
            for (List<JSONObject> school : schools) {
                JSONObject v = pick(school, n);
                int enrolment = v == null || what.equals("visitinfo") ? 0 : enrolment(st, school);
                if (v != null && what.equals("visitinfo")) count++;
                if (enrolment > 0) {
                    sum += attendance(v, param) * 100.0 / enrolment;
                    count++;
                }
            }
            if (what.equals("visitinfo")) {
                data.put(new JSONObject().put("parameter_value", "sub_total").put("visit_no", key(n)).put("total", String.valueOf(count)));
            } else {
                data.put(new JSONObject().put("visit_no", key(n)).put("average", String.format(Locale.US, "%.1f", count == 0 ? 0 : sum / count)));
            }
        }
        return Api.ok().put("visit_data", data);
    }

    /** Yes and No answers to param among the chosen visits of each school (a visit counted once). */
    static int[] yesNo(Store st, Collection<List<JSONObject>> schools, List<Integer> numbers, String param) throws JSONException {
        int[] c = new int[2];
        for (List<JSONObject> school : schools) {
            Set<JSONObject> chosen = new HashSet<>();
            for (int n : numbers) if (pick(school, n) != null) chosen.add(pick(school, n));
            for (JSONObject v : chosen) {
                String text = optionText(st, param, answer(v, param));
                if (text.equalsIgnoreCase("Yes")) c[0]++;
                else if (text.equalsIgnoreCase("No")) c[1]++;
            }
        }
        return c;
    }

    /**
     * Testing_V2: per test type with tests in scope, the students tested (metadata and the total
     * key) followed by the summed count of each level parameter, keyed by its name. The levels are
     * the programme's test parameters under the parents given, or the operation parameters.
     */
    static JSONObject testing(Store st, Map<String, String> form, String parents, String totalKey) throws JSONException {
        String program = f(form, "program_id"), cls = f(form, "applicable_class");
        List<JSONObject> tests = new ArrayList<>();
        for (JSONObject t : scope(st, st.tests.values(), program, f(form, "filter_type"), f(form, "filter_value"), f(form, "type_of_data"))) {
            if (cls.isEmpty() || cls.equals("All") || s(t, "applicable_class").equals(cls)) tests.add(t);
        }
        List<JSONObject> params = new ArrayList<>();
        for (JSONObject p : st.testTool) {
            if (inCsv(s(p, "tagged_program_ids"), program) && (parents == null
                    ? OPERATIONS.contains(s(p, "parameter_id")) : inCsv(parents, s(p, "parent_id")))) params.add(p);
        }
        JSONArray data = new JSONArray();
        for (int type = 1; type <= 3; type++) {
            List<JSONObject> of = new ArrayList<>();
            Set<String> schools = new HashSet<>();
            int total = 0;
            for (JSONObject t : tests) {
                if (!s(t, "test_type").equals(String.valueOf(type))) continue;
                of.add(st.testJson(t, false));
                schools.add(s(t, "school_program_id"));
                total += num(s(t, "total_students"));
            }
            if (of.isEmpty()) continue;
            JSONObject row = new JSONObject().put("type_of_testing", TEST_TYPES[type - 1]).put("applicable_class", cls.isEmpty() ? "All" : cls)
                    .put("total_schools", String.valueOf(schools.size())).put("total_students_tested", String.valueOf(total))
                    .put(totalKey, String.valueOf(total));
            for (JSONObject p : params) {
                String id = s(p, "parameter_id");
                String[] level = Store.LEVEL_PARAMS.get(id);
                int sum = 0;
                for (JSONObject t : of) {
                    if (level != null) sum += num(s(t.optJSONObject(level[0]), level[1]));
                    else for (JSONObject d : answers(t, id)) sum += num(s(d, "value_text"));
                }
                row.put(s(p, "parameter_name"), String.valueOf(sum));
            }
            data.put(row);
        }
        return Api.ok().put("data", data);
    }

    /**
     * Child locations of (level, ids) that hold a school of the programme, in catalogue order, as
     * {level, id, name, DISE code}; states when level is "", schools under a cluster.
     */
    static List<String[]> children(Store st, String level, String ids, String program) {
        List<String[]> rows = new ArrayList<>();
        int i = LEVELS.indexOf(level);
        if (i + 1 >= LEVELS.size() || (i < 0 && !level.isEmpty())) return rows;
        String child = LEVELS.get(i + 1);
        Set<String> held = new LinkedHashSet<>();
        for (JSONObject sp : st.schoolPrograms.values()) {
            JSONObject school = st.schools.get(s(sp, "school_id"));
            if (s(sp, "program_id").equals(program) && within(school, level, ids)) held.add(s(school, child + "_id"));
        }
        for (JSONObject row : table(st, child).values()) {
            String id = s(row, child + "_id");
            if (held.contains(id)) {
                rows.add(new String[]{child, id, s(row, child.equals("state") ? "name_of_state" : child + "_name"), s(row, "dise_code")});
            }
        }
        return rows;
    }

    static Map<String, JSONObject> table(Store st, String level) {
        switch (level) {
            case "state":
                return st.states;
            case "district":
                return st.districts;
            case "block":
                return st.blocks;
            case "cluster":
                return st.clusters;
            default:
                return st.schools;
        }
    }

    /** True when the school lies in one of the locations ids (CSV) of the level; level "" is everywhere. */
    static boolean within(JSONObject school, String level, String ids) {
        return level.isEmpty() || (school != null && inCsv(ids, s(school, level + "_id")));
    }

    /** Active visits or tests of the programme inside the location, of the type of data when one is given. */
    static List<JSONObject> scope(Store st, Collection<JSONObject> rows, String program, String level, String ids, String typeOfData) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) {
            JSONObject sp = st.schoolPrograms.get(s(r, "school_program_id"));
            JSONObject school = st.schools.get(sp != null ? s(sp, "school_id") : s(r, "school_id"));
            if (r.optInt("active", 1) == 1 && s(r, "program_id").equals(program) && within(school, level, ids)
                    && (typeOfData.isEmpty() || s(r, "type_of_data").equals(typeOfData))) l.add(r);
        }
        return l;
    }

    /** Visits by school_program, each list in date order. */
    static Map<String, List<JSONObject>> bySchool(List<JSONObject> visits) {
        Map<String, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject v : visits) {
            if (!m.containsKey(s(v, "school_program_id"))) m.put(s(v, "school_program_id"), new ArrayList<JSONObject>());
            m.get(s(v, "school_program_id")).add(v);
        }
        for (List<JSONObject> l : m.values()) {
            l.sort((a, b) -> (s(a, "visit_date") + s(a, "local_created_at")).compareTo(s(b, "visit_date") + s(b, "local_created_at")));
        }
        return m;
    }

    /** The school's n-th visit (1-based), its latest for 0 or 999, or null. */
    static JSONObject pick(List<JSONObject> school, int n) {
        if (n == 0 || n == 999) return school.get(school.size() - 1);
        return n <= school.size() ? school.get(n - 1) : null;
    }

    static String key(int n) {
        return n == 0 ? "999" : String.valueOf(n);
    }

    /** The data rows of a visit or test for one parameter. */
    static List<JSONObject> answers(JSONObject row, String param) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray data = row.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            if (s(data.getJSONObject(i), "parameter_id").equals(param)) l.add(data.getJSONObject(i));
        }
        return l;
    }

    static JSONObject answer(JSONObject row, String param) throws JSONException {
        List<JSONObject> l = answers(row, param);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The option text of a radio answer, from the visit tool; the answer's own text otherwise. */
    static String optionText(Store st, String param, JSONObject answer) throws JSONException {
        for (JSONObject p : st.visitTool) {
            if (!s(p, "parameter_id").equals(param)) continue;
            JSONArray values = p.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                if (s(values.getJSONObject(i), "id").equals(s(answer, "value_id"))) return s(values.getJSONObject(i), "value");
            }
        }
        return s(answer, "value_text");
    }

    /** Attendance of a visit: its numeric answer to the attendance parameter, else total_attendance. */
    static int attendance(JSONObject v, String param) throws JSONException {
        int n = num(s(answer(v, param), "value_text"));
        return n > 0 ? n : num(s(v, "total_attendance"));
    }

    /** Enrolment of a school: the sum of its class_enrollments, else the largest enrolment (342) entered on its visits. */
    static int enrolment(Store st, List<JSONObject> visits) throws JSONException {
        JSONObject d = st.detail(s(visits.get(0), "school_program_id"), null);
        JSONObject classes = d == null ? null : d.optJSONObject("class_enrollments");
        int n = 0;
        for (Iterator<String> k = classes == null ? new ArrayList<String>().iterator() : classes.keys(); k.hasNext(); ) {
            n += num(s(classes, k.next()));
        }
        if (n == 0) for (JSONObject v : visits) n = Math.max(n, num(s(answer(v, "342"), "value_text")));
        return n;
    }

    static int num(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
