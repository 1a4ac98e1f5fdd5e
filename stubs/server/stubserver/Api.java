package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.inCsv;
import static stubserver.Store.out;
import static stubserver.Store.s;

/** Account, school-list, ownership and small endpoints of the stand-in server. */
class Api {
    static final String[] PROFILE = {"first_name", "last_name", "date_of_birth", "gender", "personnel", "mobile",
            "password", "last_login", "join_date", "geo_location", "preferred_language_id"};

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "failure").put("message", message);
    }

    static String f(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    static JSONObject login(Store st, Map<String, String> form) throws JSONException {
        JSONObject u = st.userByMobile(f(form, "u"));
        if (u == null || !s(u, "password").equals(form.get("p"))) return fail("Invalid mobile number or password.");
        u.put("fcm_id", f(form, "fcm_id"));
        u.put("device_info", f(form, "device_info"));
        u.put("last_login", String.valueOf(System.currentTimeMillis()));
        JSONObject profile = new JSONObject();
        for (String k : PROFILE) profile.put(k, s(u, k));
        return ok().put("user", s(u, "user_id")).put("profile", profile).put("programs", st.programsOf(u))
                .put("personnel_types", personnel(st, false)).put("languages", languages(st));
    }

    static JSONArray personnel(Store st, boolean active) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : st.personnelTypes.values()) {
            JSONObject o = new JSONObject().put("pt_id", s(p, "pt_id")).put("personnel_type", s(p, "personnel_type"));
            a.put(active ? o.put("active", p.optInt("active")) : o);
        }
        return a;
    }

    static JSONArray languages(Store st) {
        JSONArray a = new JSONArray();
        for (JSONObject l : st.languages.values()) a.put(out(l));
        return a;
    }

    static JSONObject register(Store st, Map<String, String> form) throws JSONException {
        String action = f(form, "action");
        if (action.equals("get-states")) {
            JSONArray a = new JSONArray();
            for (JSONObject s : st.states.values()) {
                a.put(new JSONObject().put("state_id", s(s, "state_id")).put("state_code", s(s, "state_code")).put("name_of_state", s(s, "name_of_state")));
            }
            return ok().put("states", a);
        } else if (action.equals("get-programs")) {
            JSONArray a = new JSONArray();
            for (JSONObject p : st.programs.values()) {
                if (p.optInt("is_active") == 1 && inCsv(s(p, "state_ids"), f(form, "s"))) {
                    a.put(new JSONObject().put("program_id", s(p, "program_id")).put("program_name", s(p, "program_name"))
                            .put("supporting_classes", s(p, "supporting_classes")).put("test_parameters", s(p, "test_parameters"))
                            .put("form_type", p.optInt("form_type")));
                }
            }
            return ok().put("programs", a);
        } else if (action.equals("get-personnel-types")) {
            return ok().put("personnel_types", personnel(st, false));
        } else if (action.equals("check-user")) {
            return st.userByMobile(f(form, "mobile")) != null ? new JSONObject().put("status", "account-exists") : ok();
        } else if (action.equals("register")) {
            String mobile = f(form, "mobile");
            if (!mobile.matches("\\d{10}") || f(form, "password").isEmpty() || f(form, "firstName").isEmpty()) {
                return fail("Mobile number, password and name are required.");
            }
            if (st.userByMobile(mobile) != null) return fail("An account with this mobile number already exists.");
            if (!st.states.containsKey(f(form, "state"))) return fail("Unknown state.");
            List<String> programs = new ArrayList<>();
            for (JSONObject p : st.programs.values()) {
                if (p.optInt("is_active") == 1 && inCsv(s(p, "state_ids"), f(form, "state")) && inCsv(f(form, "programs"), s(p, "program_id"))) programs.add(s(p, "program_id"));
            }
            String id = st.newId();
            JSONObject u = new JSONObject().put("user_id", id).put("first_name", f(form, "firstName"))
                    .put("last_name", f(form, "lastName")).put("date_of_birth", f(form, "dob")).put("gender", f(form, "gender"))
                    .put("personnel", f(form, "personnel")).put("mobile", mobile).put("password", form.get("password"))
                    .put("last_login", String.valueOf(System.currentTimeMillis())).put("join_date", Store.now("yyyy-MM-dd"))
                    .put("geo_location", "").put("preferred_language_id", "1").put("state_id", f(form, "state"))
                    .put("programs", String.join(",", programs));
            st.touch(u);
            st.users.put(id, u);
            return ok().put("join_date", s(u, "join_date")).put("programs", st.programsOf(u))
                    .put("personnel_types", personnel(st, false)).put("languages", languages(st)).put("user", id);
        }
        return fail("Unknown action.");
    }

    /** 2.0 list-all (filter, allot) and the autocomplete actions of api/school/list-all. */
    static JSONObject schoolList(Store st, Map<String, String> form) throws JSONException {
        String action = f(form, "action");
        String q = f(form, "q").toLowerCase();
        if (action.equals("get-districts")) {
            JSONObject p = st.programs.get(f(form, "p"));
            JSONArray a = new JSONArray();
            for (JSONObject d : st.districts.values()) {
                if ((p == null || inCsv(s(p, "state_ids"), s(d, "state_id"))) && s(d, "district_name").toLowerCase().contains(q) && a.length() < 10) {
                    a.put(new JSONObject().put("district_id", s(d, "district_id")).put("district_name", s(d, "district_name")).put("state_id", s(d, "state_id")));
                }
            }
            return new JSONObject().put("districts", a);
        } else if (action.equals("get-blocks")) {
            JSONArray a = new JSONArray();
            for (JSONObject b : st.blocks.values()) {
                if ((f(form, "d").isEmpty() || s(b, "district_id").equals(f(form, "d"))) && s(b, "block_name").toLowerCase().contains(q) && a.length() < 10) {
                    a.put(new JSONObject().put("block_id", s(b, "block_id")).put("block_name", s(b, "block_name")).put("district_id", s(b, "district_id")));
                }
            }
            return new JSONObject().put("blocks", a);
        } else if (action.equals("get-clusters")) {
            JSONArray a = new JSONArray();
            for (JSONObject c : st.clusters.values()) {
                if ((f(form, "b").isEmpty() || s(c, "block_id").equals(f(form, "b"))) && s(c, "cluster_name").toLowerCase().contains(q) && a.length() < 10) {
                    a.put(new JSONObject().put("cluster_id", s(c, "cluster_id")).put("cluster_name", s(c, "cluster_name")).put("block_id", s(c, "block_id")));
                }
            }
            return new JSONObject().put("clusters", a);
        } else if (action.equals("filter")) {
            return filter(st, form);
        } else if (action.equals("allot")) {
            return allot(st, form);
        }
        return fail("Unknown action.");
    }

    static JSONObject filter(Store st, Map<String, String> form) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject sp : st.schoolPrograms.values()) {
            JSONObject sc = st.schools.get(s(sp, "school_id"));
            if ((f(form, "p").isEmpty() || f(form, "p").equals(s(sp, "program_id")))
                    && (f(form, "d").isEmpty() || f(form, "d").equals(s(sc, "district_id")))
                    && (f(form, "b").isEmpty() || f(form, "b").equals(s(sc, "block_id")))
                    && (f(form, "c").isEmpty() || f(form, "c").equals(s(sc, "cluster_id")))) {
                found.add(sp);
            }
        }
        int page = f(form, "z").matches("\\d+") ? Math.max(1, Integer.parseInt(f(form, "z"))) : 1;
        int from = (page - 1) * 20, to = Math.min(found.size(), from + 20);
        if (from >= found.size()) return fail("No results matching given parameters.");
        JSONArray a = new JSONArray();
        for (JSONObject sp : found.subList(from, to)) {
            JSONObject sc = st.schools.get(s(sp, "school_id"));
            JSONObject o = new JSONObject().put("school_program_id", s(sp, "school_program_id"))
                    .put("school_id", s(sp, "school_id")).put("program_id", s(sp, "program_id"));
            JSONObject d = st.detail(s(sp, "school_program_id"), null);
            if (d != null) o.put("school_detail_id", s(d, "school_detail_id"));
            o.put("school_name", s(sc, "school_name")).put("dise_code", s(sc, "dise_code")).put("school_type", s(sc, "school_type"))
                    .put("state_id", s(sc, "state_id")).put("district_id", s(sc, "district_id")).put("block_id", s(sc, "block_id"))
                    .put("cluster_id", s(sc, "cluster_id")).put("cluster_name", st.name(st.clusters, s(sc, "cluster_id"), "cluster_name"))
                    .put("village_id", s(sc, "village_id")).put("village_name", st.name(st.villages, s(sc, "village_id"), "village_name"));
            a.put(o);
        }
        return ok().put("schools", a).put("last_page", to >= found.size() ? "true" : "false");
    }

    /** Links the schools to the user; a school without details gets them with the user as owner. */
    static JSONObject allot(Store st, Map<String, String> form) throws JSONException {
        String user = f(form, "user");
        if (!st.users.containsKey(user)) return fail("Unknown user.");
        JSONArray info = new JSONArray();
        JSONArray tests = new JSONArray();
        for (String spid : f(form, "school_program_id").split(",")) {
            spid = spid.trim();
            if (spid.isEmpty()) continue;
            if (!st.schoolPrograms.containsKey(spid)) {
                info.put(fail("Unknown school.").put("school_program_id", spid));
                continue;
            }
            JSONObject d = st.detail(spid, user);
            JSONObject us = st.holding(user, spid, true);
            us.put("active", 1);
            st.touch(us);
            JSONObject o = ok().put("school_program_id", spid).put("school_detail_id", s(d, "school_detail_id"))
                    .put("owner_id", s(d, "owner_id"));
            for (String k : new String[]{"hm_name", "hm_contact", "crcc_name", "crcc_contact", "total_teachers_trained"}) o.put(k, s(d, k));
            o.put("active", 1).put("geo_location", d.getJSONObject("geo_location")).put("class_enrollments", d.getJSONObject("class_enrollments"));
            info.put(o);
            for (JSONObject t : st.tests.values()) {
                if (s(t, "school_program_id").equals(spid) && t.optInt("active") == 1) tests.put(st.testJson(t, true));
            }
        }
        return ok().put("school_info", info).put("tests", tests);
    }

    static JSONObject userInfo(Store st, Map<String, String> form) throws JSONException {
        JSONObject u = st.users.get(f(form, "u"));
        if (u == null) return fail("Unknown user.");
        return ok().put("info", new JSONObject().put("first_name", s(u, "first_name")).put("last_name", s(u, "last_name")).put("mobile", s(u, "mobile")));
    }

    static JSONObject forgotPassword(Store st, Map<String, String> form) throws JSONException {
        JSONObject u = st.userByMobile(f(form, "mobile"));
        if (u == null) return fail("This mobile number is not registered.");
        st.passwordResets.add(new JSONObject().put("user_id", s(u, "user_id")).put("mobile", s(u, "mobile")).put("created", Store.now("yyyy-MM-dd HH:mm:ss")));
        return ok().put("message", "Password sent to your registered mobile number.");
    }

    static JSONObject logTrack(Store st, Map<String, String> form) throws JSONException {
        if (!st.users.containsKey(f(form, "user_id"))) return fail("Unknown user.");
        if (f(form, "query").isEmpty()) return fail("Please enter your query.");
        st.queries.add(new JSONObject().put("user_id", f(form, "user_id")).put("query", f(form, "query")).put("created", Store.now("yyyy-MM-dd HH:mm:ss")));
        return ok().put("message", "Your query has been sent.");
    }

    static JSONObject ownership(Store st, String action, Map<String, String> form) throws JSONException {
        String user = f(form, "user"), spid = f(form, "school_program_id");
        if (!st.users.containsKey(user) || !st.schoolPrograms.containsKey(spid)) return fail("Unknown user or school.");
        JSONObject d = st.detail(spid, null);
        String owner = d == null ? "" : s(d, "owner_id");
        JSONObject pending = null;
        for (JSONObject r : st.ownershipRequests) {
            if (s(r, "school_program_id").equals(spid) && s(r, "requester_id").equals(user) && s(r, "status").equals("pending")) pending = r;
        }
        if (action.equals("check")) {
            JSONObject o = st.users.get(owner);
            return ok().put("owner_id", owner).put("owner_name", o == null ? "" : (s(o, "first_name") + " " + s(o, "last_name")).trim())
                    .put("owner_mobile", s(o, "mobile")).put("is_owner", owner.equals(user) ? "1" : "0").put("pending", pending != null ? "1" : "0");
        } else if (action.equals("request")) {
            if (owner.equals(user)) return fail("You are already the owner of this school.");
            if (pending != null) return fail("A transfer request for this school is already pending.");
            st.ownershipRequests.add(new JSONObject().put("school_program_id", spid).put("requester_id", user)
                    .put("status", "pending").put("created", Store.now("yyyy-MM-dd HH:mm:ss")));
            return ok().put("message", "Your request has been sent to the owner.");
        }
        d = st.detail(spid, user);
        d.put("owner_id", user);
        st.touch(d);
        for (JSONObject r : st.ownershipRequests) if (s(r, "school_program_id").equals(spid)) r.put("status", "done");
        JSONObject us = st.holding(user, spid, true);
        if (us.optInt("active") != 1) {
            us.put("active", 1);
            st.touch(us);
        }
        return ok().put("owner_id", user);
    }
}
