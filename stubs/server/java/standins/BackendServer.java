/*
 * Stand-in for the app's backend API (the server that server.SQLServer and unnamed.SupportTicketService talk to, and
 * where WebViewActivityW4 posts W-4 forms; a server that can't be had). A small HTTP server on 127.0.0.1 (free port) that keeps its data in memory, loaded from
 * the seed file standins/backend-seed.json: caregivers with patients, plans of care and visits (days relative to the
 * day it starts), survey questions and messages. Every call is a POST of JSON to <address><path>, as SQLServer's top
 * comment lists them: it hands out tokens and refuses calls without one, looks caregivers up by code, sends their
 * personal fields AES/CBC-encrypted as hex (16-byte IV + cipher text, the app's key), records clock-ins/outs, survey
 * answers, schedule changes, InstaFund requests, app events, demographics, support tickets and W-4 forms, and answers from
 * what it holds. Tests read what it recorded through recorded(path) and visit(id).
 */
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    public static final String SEED = "/standins/backend-seed.json";

    private static final DateTimeFormatter FC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00");
    private static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> CAREGIVER_SECRETS = new HashSet<>(Arrays.asList(
            "dob", "firstname", "lastname", "email", "mobilephone", "phone", "address", "lat", "lon", "instacard"));
    private static final Set<String> PATIENT_SECRETS = new HashSet<>(Arrays.asList(
            "dob", "firstname", "lastname", "email", "mobilephone", "phone", "address", "lat", "lon", "lris"));
    private static final List<String> NO_TOKEN = Arrays.asList("getToken", "appEvent", "supportTicket", "w4submit");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key;
    private final HttpServer http;
    private final String url;
    private final JsonObject config;
    private final List<JsonObject> caregivers = new ArrayList<>();
    private final List<JsonObject> patients = new ArrayList<>();
    private final Map<Long, JsonObject> visits = new LinkedHashMap<>();
    private final JsonObject surveys;
    private final List<JsonObject> messages = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, List<JsonObject>> recorded = new HashMap<>();
    private long nextVisitId = 100000;

    /** Loads the seed (visit days counted from today) and starts listening on a free port of 127.0.0.1. */
    public BackendServer(byte[] key) throws IOException {
        this.key = key.clone();
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        config = seed.getAsJsonObject("config");
        surveys = seed.getAsJsonObject("surveys");
        LocalDate today = LocalDate.now();
        for (JsonElement c : seed.getAsJsonArray("caregivers")) {
            JsonObject cg = c.getAsJsonObject();
            caregivers.add(cg);
            for (JsonElement p : (JsonArray) cg.remove("patients")) {
                JsonObject patient = p.getAsJsonObject();
                patient.addProperty("caregiverid", cg.get("caregiverid").getAsLong());
                patients.add(patient);
                for (JsonElement v : (JsonArray) patient.remove("visits")) {
                    JsonObject visit = v.getAsJsonObject();
                    LocalDate day = today.plusDays(visit.remove("day").getAsInt());
                    String start = LocalDateTime.of(day, LocalTime.parse(visit.remove("start").getAsString())).format(FC_TIME);
                    String end = LocalDateTime.of(day, LocalTime.parse(visit.remove("end").getAsString())).format(FC_TIME);
                    visit.addProperty("patientid", patient.get("patientid").getAsLong());
                    visit.addProperty("caregiverid", cg.get("caregiverid").getAsLong());
                    visit.addProperty("visitdate", day.toString());
                    visit.addProperty("scheduledstarttime", start);
                    visit.addProperty("scheduledendtime", end);
                    JsonElement worked = visit.remove("worked");
                    if (worked != null && worked.getAsBoolean()) {
                        visit.addProperty("visitstarttime", start);
                        visit.addProperty("visitendtime", end);
                        visit.addProperty("clockedin", 1);
                        visit.addProperty("confirmationintype", "Punch");
                        visit.addProperty("confirmationouttype", "Punch");
                        visit.addProperty("gpsaccuracy_in", "InRange");
                        visit.addProperty("gpsaccuracy_out", "InRange");
                        visit.addProperty("paid", 0);
                    }
                    visits.put(visit.get("visitid").getAsLong(), visit);
                }
            }
        }
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            JsonObject message = m.getAsJsonObject();
            message.addProperty("MessageLoadDate",
                    LocalDateTime.now().minusDays(message.remove("daysAgo").getAsLong()).format(APP_TIME));
            messages.add(message);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base address the app is pointed at ("http://127.0.0.1:<port>/"). */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Replaces one setting of the config answer (e.g. another stand-in's address, a minimum app version). */
    public synchronized void putConfig(String name, Object value) {
        config.add(name, gson.toJsonTree(value));
    }

    /** The request bodies received on a path, oldest first. */
    public synchronized List<JsonObject> recorded(String path) {
        return new ArrayList<>(recorded.getOrDefault(path, new ArrayList<>()));
    }

    /** A visit as the server holds it now (FC field names), or null. */
    public synchronized JsonObject visit(long id) {
        JsonObject visit = visits.get(id);
        return visit == null ? null : visit.deepCopy();
    }

    /** Replaces one field of a caregiver as the caregiver info sends it (e.g. officeid). */
    public synchronized void putCaregiver(long caregiverId, String name, Object value) {
        caregiverById(new JsonPrimitive(caregiverId)).add(name, gson.toJsonTree(value));
    }

    /** Replaces one field of a patient as the caregiver info sends it (e.g. rpmshowbinah). */
    public synchronized void putPatient(long patientId, String name, Object value) {
        patient(Long.toString(patientId)).add(name, gson.toJsonTree(value));
    }

    /** Adds a visit to a patient's schedule as a schedule change creating it does; returns its id. */
    public synchronized long addVisit(long patientId, LocalDateTime start, LocalDateTime end) {
        JsonObject visit = visits.values().stream().filter(v -> v.get("patientid").getAsLong() == patientId)
                .findFirst().orElseThrow(() -> new Refusal(404, "Patient " + patientId + " has no visits"));
        JsonObject body = new JsonObject();
        body.addProperty("ChangeType", "Create");
        body.addProperty("PatientID", patientId);
        body.add("ContractID", visit.get("contractid"));
        body.add("ServiceCode", visit.get("servicecodeid"));
        body.addProperty("NewScheduledInDate", start.format(APP_TIME));
        body.addProperty("NewScheduledOutDate", end.format(APP_TIME));
        return scheduleChange(body).getAsJsonObject("responseData").getAsJsonObject("mfresponse").get("visitid").getAsLong();
    }

    /** Records a clock-in of a visit as the app posts one (a visit already clocked in when the app logs in). */
    public synchronized void clockIn(long visitId, LocalDateTime at) {
        JsonObject body = new JsonObject();
        body.addProperty("VisitID", visitId);
        body.add("CaregiverID", visits.get(visitId).get("caregiverid"));
        body.addProperty("VisitDate", at.format(APP_TIME));
        body.addProperty("ConfirmationType", "Punch");
        body.addProperty("GPSAccuracy", "InRange");
        clock(body, true);
    }

    /** The first caregiver of the seed: the one that can log in and has patients. */
    public synchronized JsonObject firstCaregiver() {
        return caregivers.get(0).deepCopy();
    }

    /** Replaces one field of the first caregiver (e.g. a face-check setting, "CheckandBlockOnFailure"). */
    public synchronized void putCaregiver(String name, Object value) {
        caregivers.get(0).add(name, gson.toJsonTree(value));
    }

    /** Replaces one field of a visit as the server holds it (e.g. paid: funded elsewhere). */
    public synchronized void putVisit(long id, String name, Object value) {
        visits.get(id).add(name, gson.toJsonTree(value));
    }

    /** Moves a visit's schedule, as the office would. */
    public synchronized void scheduleVisit(long id, LocalDateTime start, LocalDateTime end) {
        JsonObject visit = visits.get(id);
        visit.addProperty("visitdate", start.toLocalDate().toString());
        visit.addProperty("scheduledstarttime", start.format(FC_TIME));
        visit.addProperty("scheduledendtime", end.format(FC_TIME));
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status;
        String answer;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                recorded.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
                if (!NO_TOKEN.contains(path) && !tokens.contains(text(body, "MobileAppToken"))) {
                    throw new Refusal(401, "Invalid or missing token");
                }
                answer = gson.toJson(answer(path, body));
            }
            status = 200;
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = gson.toJson(failure(Integer.toString(status), refusal.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            answer = gson.toJson(failure("400", "Bad request: " + e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private JsonElement answer(String path, JsonObject body) {
        switch (path) {
            case "getToken": {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                JsonObject answer = new JsonObject();
                answer.addProperty("MobileAppToken", token);
                return answer;
            }
            case "getConfig":
                return JsonParser.parseString(gson.toJson(config).replace("{self}", url));
            case "caregiverInfo":
                return caregiverInfo(body);
            case "azDutyCodes": {
                JsonArray poc = new JsonArray();
                for (JsonElement dc : patient(text(body, "patientid")).getAsJsonArray("poc")) {
                    if (dc.getAsJsonObject().get("servicecode").getAsString().equals(text(body, "servicecode"))) {
                        poc.add(dc);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("poc", poc);
                return success(data);
            }
            case "clockIn":
            case "clockOut":
                return clock(body, path.equals("clockIn"));
            case "surveyAnswer": {
                JsonObject data = new JsonObject();
                data.addProperty("postsurveyanswer", "Saved answer to question " + text(body, "QuestionId"));
                return success(data);
            }
            case "surveyQuestion":
                return surveyQuestion(body);
            case "resetSurvey": {
                List<JsonObject> answers = recorded.getOrDefault("surveyAnswer", new ArrayList<>());
                answers.removeIf(a -> text(body, "CaregiverId").equals(text(a, "CaregiverId")));
                return success(new JsonObject());
            }
            case "showRPM": {
                JsonObject data = new JsonObject();
                JsonElement flag = patient(text(body, "PatientId")).get("rpmshowbinah");
                data.addProperty("rpmshowbinah", flag == null ? 0 : flag.getAsInt());
                return success(data);
            }
            case "instaFund":
                return instaFund(body);
            case "scheduleChange":
                return scheduleChange(body);
            case "appEvent":
                return success(new JsonObject());
            case "messages": {
                JsonArray list = new JsonArray();
                for (JsonObject m : messages) {
                    if (text(m, "CaregiverId").equals(text(body, "CaregiverId"))) {
                        list.add(m);
                    }
                }
                return list;
            }
            case "messageRead":
                for (JsonObject m : messages) {
                    if (text(m, "MessageId").equals(text(body, "MessageId"))) {
                        m.addProperty("MessageRead", 1);
                        return success(new JsonObject());
                    }
                }
                throw new Refusal(404, "Message not found");
            case "cgDemographics":
                return demographics(body);
            case "supportTicket": {
                if (caregiverByCode(text(body, "caregiverCode")) == null) {
                    throw new Refusal(404, "Caregiver code not found");
                }
                if (text(body, "department").isEmpty() || text(body, "reason").isEmpty()) {
                    throw new Refusal(400, "Department and reason are required");
                }
                JsonObject data = new JsonObject();
                data.addProperty("ticketId", recorded.get(path).size());
                return success(data);
            }
            case "w4submit": {
                JsonObject cg = caregiverByCode(text(body, "cgcode"));
                if (cg == null || !text(cg, "sfid").equals(text(body, "sfid"))) {
                    throw new Refusal(404, "Caregiver not found");
                }
                JsonObject data = new JsonObject();
                data.addProperty("formId", recorded.get(path).size());
                return success(data);
            }
            default:
                throw new Refusal(404, "Unknown path " + path);
        }
    }

    // ---- answers

    private JsonObject caregiverInfo(JsonObject body) {
        JsonObject cg = caregiverByCode(text(body, "CaregiverCode"));
        if (cg == null) {
            throw new Refusal(404, "Caregiver code not found");
        }
        JsonObject info = encrypted(cg, CAREGIVER_SECRETS);
        JsonArray list = new JsonArray();
        for (JsonObject patient : patients) {
            if (patient.get("caregiverid").equals(cg.get("caregiverid"))) {
                JsonObject p = encrypted(patient, PATIENT_SECRETS);
                JsonArray patientVisits = new JsonArray();
                for (JsonObject visit : visits.values()) {
                    if (visit.get("patientid").equals(patient.get("patientid"))) {
                        patientVisits.add(visit.deepCopy());
                    }
                }
                p.add("visits", patientVisits);
                list.add(p);
            }
        }
        info.add("patients", list);
        int unread = 0;
        for (JsonObject m : messages) {
            if (m.get("CaregiverId").equals(cg.get("caregiverid")) && m.get("MessageRead").getAsInt() == 0) {
                unread++;
            }
        }
        info.addProperty("newmsgcount", unread);
        addWallet(info, cg);
        JsonObject data = new JsonObject();
        data.add("cginfo", JsonParser.parseString(gson.toJson(info).replace("{self}", url)));
        return success(data);
    }

    private JsonObject clock(JsonObject body, boolean in) {
        JsonObject visit = visits.get(Long.parseLong(text(body, "VisitID")));
        if (visit == null || !text(visit, "caregiverid").equals(text(body, "CaregiverID"))) {
            return failure("404", "Visit " + text(body, "VisitID") + " not found for this caregiver");
        }
        if (!in && text(visit, "visitstarttime").isEmpty() && text(body, "ConfirmationType").equals("Punch")) {
            return failure("409", "Visit " + text(body, "VisitID") + " was not clocked in");
        }
        String side = in ? "in" : "out";
        String time = LocalDateTime.parse(text(body, "VisitDate"), APP_TIME).format(FC_TIME);
        visit.addProperty(in ? "visitstarttime" : "visitendtime", time);
        visit.add("confirmation" + side + "type", body.get("ConfirmationType"));
        visit.add("gpsaccuracy_" + side, body.get("GPSAccuracy"));
        if (!text(body, "GPSDistanceInFeet").isEmpty()) {
            visit.addProperty("gpsdistanceinfeet_clock" + side, (int) Double.parseDouble(text(body, "GPSDistanceInFeet")));
        }
        if (in) {
            visit.addProperty("clockedin", 1);
        } else {
            visit.addProperty("dutiesperformed", "[" + text(body, "DutyCodes").replace(';', ',') + "]");
            visit.addProperty("paid", 0);
        }
        JsonObject data = new JsonObject();
        addWallet(data, caregiverById(visit.get("caregiverid")));
        return success(data);
    }

    private JsonObject surveyQuestion(JsonObject body) {
        JsonArray questions = surveys.getAsJsonArray(text(body, "DisplayOnEvent"));
        if (questions == null) {
            return failure("404", "No survey for event " + text(body, "DisplayOnEvent"));
        }
        String id = text(body, "QuestionId");
        int count = 0;
        JsonObject found = null;
        for (JsonElement q : questions) {
            JsonObject question = q.getAsJsonObject();
            boolean end = text(question, "endofsurvey").equals("1");
            count += end ? 0 : 1;
            if (found == null && (id.equals("0") ? !end : text(question, "thisquestionid").equals(id))) {
                found = question.deepCopy();
            }
        }
        if (found == null) {
            return failure("404", "Question " + id + " not found");
        }
        for (String field : new String[]{"displaynotification", "nextquestionid", "answertype", "minscalevalue", "maxscalevalue"}) {
            if (!found.has(field)) {
                found.addProperty(field, 0);
            }
        }
        if (!found.has("endofsurvey")) {
            found.addProperty("endofsurvey", "0");
        }
        found.addProperty("numberOfQuestions", count);
        JsonArray list = new JsonArray();
        list.add(found);
        JsonObject data = new JsonObject();
        data.add("getsurveyquestion", list);
        return success(data);
    }

    /** Funds the worked, unpaid visits of the list ("12,15"); the others get a result code saying why not. */
    private JsonObject instaFund(JsonObject body) {
        JsonArray results = new JsonArray();
        JsonObject owner = null;
        for (String id : text(body, "visits").replace(" ", "").split(",")) {
            JsonObject visit = id.isEmpty() ? null : visits.get(Long.parseLong(id));
            JsonObject result = new JsonObject();
            result.addProperty("visitid", id.isEmpty() ? 0 : Long.parseLong(id));
            if (visit == null || text(visit, "visitendtime").isEmpty()) {
                result.addProperty("resultcode", "102");
                result.addProperty("result", "Declined");
                result.addProperty("resultdescription", "Visit " + id + " is not eligible for InstaPay");
            } else if (visit.get("paid").getAsInt() == 1) {
                result.addProperty("resultcode", "101");
                result.addProperty("result", "Declined");
                result.addProperty("resultdescription", "Visit " + id + " was already funded");
            } else {
                visit.addProperty("paid", 1);
                visit.addProperty("datetimepaid", LocalDateTime.now().format(APP_TIME));
                result.addProperty("resultcode", "999");
                result.addProperty("result", "Funded");
                result.addProperty("resultdescription", "Funded");
            }
            if (visit != null && owner == null) {
                owner = caregiverById(visit.get("caregiverid"));
            }
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("instaresult", results);
        if (owner != null) {
            addWallet(data, owner);
        }
        return success(data);
    }

    private JsonObject scheduleChange(JsonObject body) {
        String type = text(body, "ChangeType");
        JsonObject mf = new JsonObject();
        JsonObject visit = type.equals("Create") ? null : visits.get(Long.parseLong(text(body, "VisitID")));
        if (!type.equals("Create") && visit == null) {
            mf.addProperty("httpcode", 404);
            mf.addProperty("httptext", "Visit " + text(body, "VisitID") + " not found");
        } else if (visit != null && !text(visit, "visitstarttime").isEmpty()) {
            mf.addProperty("httpcode", 409);
            mf.addProperty("httptext", "A visit that was clocked in can't be changed");
        } else if (type.equals("Delete")) {
            visits.remove(visit.get("visitid").getAsLong());
            mf.addProperty("httpcode", 204);
            mf.add("visitid", visit.get("visitid"));
        } else {
            if (visit == null) {
                JsonObject patient = patient(text(body, "PatientID"));
                visit = new JsonObject();
                visit.addProperty("visitid", nextVisitId++);
                visit.add("patientid", patient.get("patientid"));
                visit.add("caregiverid", patient.get("caregiverid"));
                visit.addProperty("payrateid", 1);
                visit.addProperty("contractid", Long.parseLong(text(body, "ContractID")));
                visit.addProperty("servicecodeid", Long.parseLong(text(body, "ServiceCode")));
                visits.put(visit.get("visitid").getAsLong(), visit);
            }
            LocalDateTime start = LocalDateTime.parse(text(body, "NewScheduledInDate"), APP_TIME);
            LocalDateTime end = LocalDateTime.parse(text(body, "NewScheduledOutDate"), APP_TIME);
            if (!end.isAfter(start)) {
                mf.addProperty("httpcode", 400);
                mf.addProperty("httptext", "The visit must end after it starts");
            } else {
                visit.addProperty("visitdate", start.toLocalDate().toString());
                visit.addProperty("scheduledstarttime", start.format(FC_TIME));
                visit.addProperty("scheduledendtime", end.format(FC_TIME));
                mf.addProperty("httpcode", 200);
                mf.add("visitid", visit.get("visitid"));
            }
        }
        mf.addProperty("httptext", mf.has("httptext") ? mf.get("httptext").getAsString() : type + " done");
        JsonObject data = new JsonObject();
        data.add("mfresponse", mf);
        return success(data);
    }

    private JsonObject demographics(JsonObject body) {
        JsonObject cg = caregiverByCode(text(body, "cgcode"));
        if (cg == null) {
            throw new Refusal(404, "Caregiver code not found");
        }
        for (String field : new String[]{"email", "phone", "mobilephone"}) {
            if (!text(body, field).isEmpty()) {
                cg.addProperty(field, text(body, field));
            }
        }
        if (!text(body, "street").isEmpty()) {
            cg.addProperty("address", text(body, "street") + ", " + text(body, "city") + ", "
                    + text(body, "state") + " " + text(body, "zip"));
        }
        JsonObject codes = new JsonObject();
        codes.addProperty("sf_responsecode", 200);
        codes.addProperty("medflyt_responsecode", 204);
        codes.addProperty("app_responsecode", 200);
        codes.addProperty("email_responsecode", 201);
        JsonObject answer = new JsonObject();
        answer.add("responseData", codes);
        return answer;
    }

    /** The caregiver's worked visits with their InstaPay amounts and status (200 eligible, 999 funded), and the totals of the unpaid ones. */
    private void addWallet(JsonObject target, JsonObject cg) {
        double rate = cg.has("rateperhour") ? cg.get("rateperhour").getAsDouble() : 0;
        double withhold = cg.has("instawithholding") ? Double.parseDouble(text(cg, "instawithholding")) : 0;
        JsonArray wallet = new JsonArray();
        int open = 0;
        double total = 0;
        for (JsonObject visit : visits.values()) {
            if (!visit.get("caregiverid").equals(cg.get("caregiverid")) || text(visit, "visitendtime").isEmpty()) {
                continue;
            }
            LocalDateTime start = LocalDateTime.parse(text(visit, "visitstarttime"), FC_TIME);
            Duration worked = Duration.between(start, LocalDateTime.parse(text(visit, "visitendtime"), FC_TIME));
            double workPay = Math.round(worked.toMinutes() / 60.0 * rate * 100) / 100.0;
            double instaPay = Math.round(workPay * (1 - withhold) * 100) / 100.0;
            JsonObject item = new JsonObject();
            for (String field : new String[]{"visitid", "patientid", "caregiverid", "visitdate", "scheduledstarttime",
                    "scheduledendtime", "visitstarttime", "visitendtime", "paid", "datetimepaid"}) {
                if (visit.has(field)) {
                    item.add(field, visit.get(field));
                }
            }
            item.addProperty("workpay", workPay);
            item.addProperty("instapay", instaPay);
            item.addProperty("visitwithholdingpercentage", withhold);
            item.addProperty("visitrateusdperhour", rate);
            item.addProperty("workedhhmm", String.format(Locale.US, "%02d:%02d", worked.toHours(), worked.toMinutesPart()));
            boolean paid = visit.get("paid").getAsInt() == 1;
            item.addProperty("resultcode", paid ? "999" : "200");
            item.addProperty("result", paid ? "Funded" : "Eligible");
            item.addProperty("resultdescription", paid ? "Funded " + text(visit, "datetimepaid") : "Eligible for InstaPay");
            wallet.add(item);
            if (visit.get("paid").getAsInt() == 0) {
                open++;
                total += instaPay;
            }
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("totalvisits", wallet.size());
        totals.addProperty("totalinstavisits", open);
        totals.addProperty("totalinstapay", String.format(Locale.US, "%.2f", total));
        target.add("caregiverwallet", wallet);
        target.add("caregiverwallettotal", totals);
    }

    // ---- helpers

    private JsonObject success(JsonObject responseData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("postSuccess", true);
        answer.addProperty("responseCode", "200");
        answer.addProperty("apiServer", url);
        answer.add("responseData", responseData);
        return answer;
    }

    private static JsonObject failure(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorDescription", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.addProperty("postSuccess", false);
        answer.addProperty("responseCode", code);
        answer.add("errorData", errors);
        return answer;
    }

    /** A field as text ("" when absent or null). */
    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return (value == null || value.isJsonNull()) ? "" : value.getAsString();
    }

    private JsonObject caregiverByCode(String code) {
        for (JsonObject cg : caregivers) {
            if (text(cg, "caregivercode").equals(code)) {
                return cg;
            }
        }
        return null;
    }

    private JsonObject caregiverById(JsonElement id) {
        for (JsonObject cg : caregivers) {
            if (cg.get("caregiverid").equals(id)) {
                return cg;
            }
        }
        throw new Refusal(404, "Caregiver " + id + " not found");
    }

    private JsonObject patient(String id) {
        for (JsonObject patient : patients) {
            if (text(patient, "patientid").equals(id)) {
                return patient;
            }
        }
        throw new Refusal(404, "Patient " + id + " not found");
    }

    /** A copy with the named fields encrypted the way utils.CryptoUtils decrypts them. */
    private JsonObject encrypted(JsonObject source, Set<String> secrets) {
        JsonObject copy = source.deepCopy();
        for (String field : secrets) {
            if (copy.has(field)) {
                copy.add(field, new JsonPrimitive(encrypt(text(copy, field))));
            }
        }
        return copy;
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte[] part : new byte[][]{iv, sealed}) {
                for (byte b : part) {
                    hex.append(String.format("%02x", b));
                }
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
    }
}
