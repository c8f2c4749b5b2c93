/*
 * Stands for the app's API server's calls (StubServer does the transport): each call of APIFunction works on the
 * seed's data (keys, addWorkerRoles, projects, users, companies with groups, workers, versions), kept in memory.
 * Bodies carry the model classes' fields; errorCode 0 is success, anything else comes with an errorMessage.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {

    /** Request codes (REQUEST_URL); each response code is the request code + 100000. */
    static final Map<String, Integer> CODES = new HashMap<>();

    static {
        String[] t = ("loginAppReq 101101 sendPhoneMsgReq 101102 getAddWorkerConfigReq 101103 saveWorkerInfoReq 101105 "
                + "getPersonalInfoReq 101106 modifyWorkerInfoReq 101107 getProjectInfoReq 101108 getCompanyInfoListReq 101109 "
                + "getWorkerInfoListReq 101110 getWorkerDetailInfoReq 101111 getSearchResultListReq 101112 "
                + "getGroupInfoListReq 101113 getWorkerInfoListByGroupReq 101114 getVersionInfoReq 101115 logoutAppReq 101116 "
                + "modifyFaceInfoReq 101117 modifyPasswordReq 101118 addPersonnelPermissionsReq 101119").split(" ");
        for (int i = 0; i < t.length; i += 2) CODES.put(t[i], Integer.valueOf(t[i + 1]));
    }

    private static final List<String> DETAIL_TEXTS = Arrays.asList("userName", "workerName", "phoneNumber", "nation", "birth",
            "idcard", "cardAddress", "issueUnit", "frontFaceImgLinkAddress", "backFaceImgLinkAddress", "avatarUrl", "address",
            "workerType", "openBank", "account", "arrivalDate", "relativeName", "emergencyNumber", "photoUrl", "cardno", "userType");

    final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private String lastUser;

    Api(JSONObject data) {
        this.data = data;
        // Seed workers take workerDefaults' values for the fields they leave out; their account is their phone.
        JSONObject defaults = data.containsKey("workerDefaults") ? data.getJSONObject("workerDefaults") : new JSONObject();
        for (JSONObject w : all("workers")) {
            defaults.forEach(w::putIfAbsent);
            w.putIfAbsent("userName", w.getString("phoneNumber"));
        }
    }

    JSONObject keys() {
        return data.getJSONObject("keys");
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: body is the request's body JSON, base the server's address as the caller sees it. */
    synchronized JSONObject call(String name, int mcd, JSONObject b, String base) {
        JSONObject r = new JSONObject(true);
        r.put("errorCode", 0);
        r.put("errorMessage", "");
        try {
            if (mcd != CODES.get(name)) throw new Fail(1009, "请求码与接口不符");
            // Every caller names its user, except the worker save, the address change and the logout.
            JSONObject u = b.containsKey("userName") || !name.matches("saveWorkerInfoReq|modifyWorkerInfoReq|logoutAppReq")
                    ? user(b.getString("userName")) : null;
            switch (name) {
                case "loginAppReq":
                    if (!u.getString("password").equals(b.getString("password"))) throw new Fail(1002, "密码错误");
                    r.put("projectName", project(u).getString("projectName"));
                    r.put("username", u.getString("userName"));
                    r.put("projectId", u.getIntValue("projectId"));
                    r.put("workerName", u.getString("name"));
                    break;
                case "logoutAppReq":
                    break;
                case "getPersonalInfoReq":
                    copy(u, r, "name", "phoneNumber", "headIconLinkAddress", "roleName");
                    break;
                case "getProjectInfoReq":
                    copy(project(u), r, "generalMng", "subMng");
                    copy(u, r, "groupName", "workerType", "typeOfWork");
                    break;
                case "getCompanyInfoListReq": {
                    JSONArray list = new JSONArray();
                    for (JSONObject c : all("companies")) {
                        if (c.getIntValue("projectId") != b.getIntValue("projectId")) continue;
                        JSONObject o = copy(c, new JSONObject(true), "companyId", "companyName", "companyType", "leaderName");
                        List<JSONObject> ws = workers(w -> w.getString("companyId").equals(c.getString("companyId")));
                        o.put("totalNumber", ws.size());
                        o.put("onJobNumber", ws.stream().filter(w -> w.getIntValue("workerStatus") == 0).count());
                        o.put("offJobNumber", ws.stream().filter(w -> w.getIntValue("workerStatus") == 1).count());
                        o.put("effectiveAgreementNumber", ws.stream().filter(w -> w.getIntValue("workerStatus") == 0
                                && w.getIntValue("greementStatus") == 1).count());
                        list.add(o);
                    }
                    r.put("companyInfoList", list);
                    break;
                }
                case "getGroupInfoListReq":
                    r.put("groupInfoList", company(b.getString("companyId")).getJSONArray("groups"));
                    break;
                case "getWorkerInfoListReq":
                case "getWorkerInfoListByGroupReq": {
                    company(b.getString("companyId"));
                    String groups = "," + b.getString("groupId") + ",";
                    page(r, b, 20, workers(w -> w.getString("companyId").equals(b.getString("companyId"))
                            && w.getIntValue("workerStatus") == b.getIntValue("dataState")
                            && (!name.endsWith("ByGroupReq") || ",,".equals(groups) || groups.contains("," + w.getString("groupId") + ","))));
                    break;
                }
                case "getSearchResultListReq": {
                    String key = b.getString("searchKey");
                    if (key == null || key.trim().isEmpty()) throw new Fail(1008, "请输入搜索内容");
                    String companyId = b.getString("companyId");
                    page(r, b, 10, workers(w -> w.getString("workerName").contains(key.trim())
                            && (companyId == null || companyId.isEmpty() || companyId.equals(w.getString("companyId")))
                            && (!b.containsKey("dataState") || w.getIntValue("workerStatus") == b.getIntValue("dataState"))));
                    // The search screen reads pageNo as the last page's number.
                    r.put("pageNo", r.get("totalPage"));
                    break;
                }
                case "getWorkerDetailInfoReq": {
                    JSONObject w = worker(b.getString("workerId"));
                    for (String f : DETAIL_TEXTS) r.put(f, w.getString(f) == null ? "" : w.getString(f));
                    copy(w, r, "sex", "workerStatus", "important");
                    r.put("age", age(w.getString("birth")));
                    JSONObject c = company(w.getString("companyId"));
                    r.put("companyName", c.getString("companyName"));
                    r.put("teamName", group(c, w.getString("groupId")).getString("groupName"));
                    break;
                }
                case "addPersonnelPermissionsReq":
                    mayAddWorkers(u, b);
                    break;
                case "getAddWorkerConfigReq": {
                    mayAddWorkers(u, b);
                    JSONArray units = new JSONArray(), allGroups = new JSONArray();
                    for (JSONObject c : all("companies")) {
                        if (c.getIntValue("projectId") != u.getIntValue("projectId")) continue;
                        JSONObject unit = new JSONObject(true);
                        unit.put("unitId", c.getString("companyId"));
                        unit.put("unitName", c.getString("companyName"));
                        unit.put("groupList", c.getJSONArray("groups"));
                        units.add(unit);
                        allGroups.addAll(c.getJSONArray("groups"));
                    }
                    r.put("unitInfoList", units);
                    r.put("groupList", allGroups);
                    break;
                }
                case "saveWorkerInfoReq": {
                    JSONObject c = company(b.getString("unitId"));
                    group(c, b.getString("groupId"));
                    String id = b.getString("id"), workerName = b.getString("name");
                    if (id == null || id.isEmpty() || workerName == null || workerName.isEmpty()) throw new Fail(1008, "姓名和身份证号不能为空");
                    if (!workers(w -> id.equals(w.getString("idcard"))).isEmpty()) throw new Fail(1010, "该身份证号已登记");
                    JSONObject w = new JSONObject(true);
                    w.put("workerId", "w" + UUID.randomUUID().toString().substring(0, 8));
                    w.put("companyId", c.getString("companyId"));
                    w.put("groupId", b.getString("groupId"));
                    w.put("workerStatus", 0);
                    w.put("greementStatus", 0);
                    w.put("workerName", workerName);
                    w.put("idcard", id);
                    copy(b, w, "sex", "nation", "birth", "address", "frontFaceImgLinkAddress", "backFaceImgLinkAddress", "validityPeriod");
                    w.put("cardAddress", b.getString("address"));
                    w.put("issueUnit", b.getString("issuingOrg"));
                    w.put("avatarUrl", b.getString("headIconLinkAddress"));
                    w.put("photoUrl", b.getString("headIconLinkAddress"));
                    w.put("important", 0);
                    w.put("arrivalDate", LocalDate.now().toString());
                    data.getJSONArray("workers").add(w);
                    break;
                }
                case "modifyFaceInfoReq":
                    worker(b.getString("workerId")).put("photoUrl", b.getString("headIconLinkOnMachineAddress"));
                    break;
                case "sendPhoneMsgReq": {
                    if (!u.getString("phoneNumber").equals(b.getString("phoneNumber"))) throw new Fail(1004, "手机号与账号不符");
                    String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                    codes.put(u.getString("userName") + "/" + b.getString("phoneNumber"), code);
                    lastCodes.put(b.getString("phoneNumber"), code);
                    System.out.println("[stub] text message to " + b.getString("phoneNumber") + " (" + u.getString("userName") + "): code " + code);
                    break;
                }
                case "modifyPasswordReq":
                    setPassword(u, b.getString("phoneNumber"), b.getString("code"), b.getString("password"));
                    break;
                case "modifyWorkerInfoReq":
                    if (b.containsKey("msgCode") || b.containsKey("newPwd")) {
                        setPassword(u, b.getString("phoneNumber"), b.getString("msgCode"), b.getString("newPwd"));
                        break;
                    }
                    // The address screen sends no user: the last one who logged in or named himself in a call is meant.
                    if (u == null) u = user(lastUser);
                    copy(b, u, "presentAddress", "headIconLinkAddress");
                    break;
                case "getVersionInfoReq": {
                    int client = b.getIntValue("clientType");
                    JSONObject newest = null;
                    boolean forced = false;
                    for (JSONObject v : all("versions")) {
                        if (newest == null || v.getIntValue("verNum") > newest.getIntValue("verNum")) newest = v;
                        forced |= v.getIntValue("verNum") > client && v.getIntValue("updateStrategy") == 1;
                    }
                    if (newest == null || newest.getIntValue("verNum") <= client) {
                        r.put("verNum", 0);
                        r.put("verDisplayName", "当前已是最新版本");
                        for (String f : new String[]{"verNumStr", "releaseDate", "updateContent", "downloadLink"}) r.put(f, "");
                        r.put("updateStrategy", 0);
                    } else {
                        copy(newest, r, "verNum", "verNumStr", "verDisplayName", "releaseDate", "updateContent");
                        r.put("updateStrategy", forced ? 1 : 0);
                        r.put("downloadLink", base + "app/" + newest.getString("file"));
                    }
                    break;
                }
                default:
                    throw new Fail(1009, "未知接口");
            }
            if (u != null) lastUser = "logoutAppReq".equals(name) ? null : u.getString("userName");
        } catch (Fail f) {
            r = new JSONObject(true);
            r.put("errorCode", f.code);
            r.put("errorMessage", f.getMessage());
        }
        return r;
    }

    private void setPassword(JSONObject u, String phone, String code, String password) {
        String key = u.getString("userName") + "/" + phone;
        if (code == null || !code.equals(codes.get(key))) throw new Fail(1003, "验证码错误");
        if (password == null || password.length() < 6) throw new Fail(1008, "密码至少6位");
        codes.remove(key);
        u.put("password", password);
    }

    private void mayAddWorkers(JSONObject u, JSONObject b) {
        if (u == null || u.getIntValue("projectId") != b.getIntValue("projectId")
                || !data.getJSONArray("addWorkerRoles").contains(u.getString("roleName"))) {
            throw new Fail(1005, "您没有添加人员的权限");
        }
    }

    private void page(JSONObject r, JSONObject b, int defaultSize, List<JSONObject> found) {
        int size = b.getIntValue("pageNum") > 0 ? b.getIntValue("pageNum") : defaultSize;
        int no = Math.max(1, b.getIntValue("pageNo"));
        JSONArray list = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(found.size(), no * size); i++) {
            JSONObject w = found.get(i), o = new JSONObject(true);
            o.put("workerId", w.getString("workerId"));
            o.put("name", w.getString("workerName"));
            o.put("greementStatus", w.getIntValue("greementStatus"));
            o.put("groupName", group(company(w.getString("companyId")), w.getString("groupId")).getString("groupName"));
            list.add(o);
        }
        r.put("totalPage", (found.size() + size - 1) / size);
        r.put("pageSize", size);
        r.put("pageNo", no);
        r.put("dataTotal", found.size());
        r.put("dataState", b.getIntValue("dataState"));
        r.put("agreementNumber", found.stream().filter(w -> w.getIntValue("greementStatus") == 1).count());
        r.put("workerInfoList", list);
    }

    private static int age(String birth) {
        String[] p = birth == null ? new String[0] : birth.split("\\D+");
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return java.time.Period.between(born, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... fields) {
        for (String f : fields) if (from.containsKey(f)) to.put(f, from.get(f));
        return to;
    }

    private List<JSONObject> all(String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray(key)) list.add((JSONObject) o);
        return list;
    }

    private List<JSONObject> workers(Predicate<JSONObject> which) {
        return all("workers").stream().filter(which).collect(Collectors.toList());
    }

    private JSONObject find(String key, String field, Object value, int code, String message) {
        for (JSONObject o : all(key)) if (String.valueOf(o.get(field)).equals(String.valueOf(value))) return o;
        throw new Fail(code, message);
    }

    private JSONObject user(String userName) {
        return find("users", "userName", userName, 1001, "账号不存在");
    }

    private JSONObject project(JSONObject user) {
        return find("projects", "projectId", user.get("projectId"), 1006, "项目不存在");
    }

    private JSONObject company(String companyId) {
        return find("companies", "companyId", companyId, 1006, "单位不存在");
    }

    private JSONObject worker(String workerId) {
        return find("workers", "workerId", workerId, 1006, "工人不存在");
    }

    private static JSONObject group(JSONObject company, String groupId) {
        for (Object g : company.getJSONArray("groups")) if (((JSONObject) g).getString("groupId").equals(groupId)) return (JSONObject) g;
        throw new Fail(1006, "班组不存在");
    }
}
