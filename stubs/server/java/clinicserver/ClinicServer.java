/*
 * Stand-in for the clinic's REST server and the clinic registry, for tests and local runs; not the real server.
 *
 * Written from the app's calls (webservice/REST, param/Config and the screens that use them). The data comes from
 * clinic-data.json (system property clinic.data, else stubs/server/clinic-data.json); its dates are offsets from the
 * day the server starts. Everything the app posts (appointments, dictations, report states) is kept in memory only.
 */
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicServer {

    static final String API = "/radiologie/api";
    // Path and query of Config.SERVEUR_CSYS_CORE
    static final String REGISTRY_PATH = "/dmi-core/DossierSoinWSService";
    static final String REGISTRY_QUERY = "?wsdl";

    // Report states in Etat.getListEtats order
    static final List<String> ETATS = Arrays.asList("enAttente", "enSalle", "nonEcrit", "dictee", "ecrit", "valide", "livre");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final long SLOT = 15 * 60 * 1000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final LocalDate today = LocalDate.now();

    private final JsonObject clinique;
    private final List<JsonObject> users;
    private final List<JsonObject> centres;
    private final List<JsonObject> salles;
    private final List<JsonObject> medecins;
    private final List<JsonObject> societes;
    private final List<JsonObject> examens;
    private final List<JsonObject> examIrms;
    private final List<JsonObject> examExplorations;
    private final List<JsonObject> comptesRendus;
    private final List<JsonObject> historique;
    private final List<JsonObject> rdvRows = new ArrayList<>();
    private final Map<String, String> documents = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> audios = new HashMap<>();
    private int nextNumRdv = 1;

    private ClinicServer(int port, JsonObject data) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        clinique = data.getAsJsonObject("clinique");
        clinique.addProperty("urlCli", url());
        users = list(data, "users");
        centres = list(data, "centres");
        salles = list(data, "salles");
        medecins = list(data, "medecins");
        societes = list(data, "societes");
        examens = list(data, "examens");
        examIrms = list(data, "examIrms");
        examExplorations = list(data, "examExplorations");
        comptesRendus = list(data, "comptesRendus");
        historique = list(data, "historique");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("documents").entrySet()) {
            documents.put(e.getKey(), e.getValue().getAsString());
        }

        // Reports: dates from the offsets, names from the codes
        for (JsonObject cr : comptesRendus) {
            long when = at(cr, "_time");
            cr.addProperty("date", when);
            cr.addProperty("heure", when);
            if (cr.has("_arrive")) cr.addProperty("arriveCentre", at(cr, "_arrive"));
            if (cr.has("_entree")) cr.addProperty("entreeSalle", at(cr, "_entree"));
            if (cr.has("_born")) {
                LocalDate born = LocalDate.parse(str(cr, "_born"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                cr.addProperty("datNai", born.atStartOfDay(ZONE).toInstant().toEpochMilli());
            }
            cr.addProperty("centre", str(find(centres, "codeCentre", str(cr, "_codeCentre")), "designCentre"));
            cr.addProperty("salle", str(find(salles, "codeSalle", str(cr, "_codeSalle")), "designation"));
            cr.addProperty("medPres", str(find(medecins, "codMed", str(cr, "_cdeMedPres")), "nomMed"));
            if (cr.has("_audio") && cr.get("_audio").getAsBoolean()) {
                audios.put(audioKey(str(pk(cr), "codeExam"), str(pk(cr), "codeExamen")), silentWav());
            }
        }
        for (JsonObject h : historique) {
            h.addProperty("dateOpe", at(h, "_time"));
        }

        // Appointments: one row per exam
        for (JsonObject rdv : list(data, "rendezVous")) {
            LocalDate day = today.plusDays(rdv.get("_day").getAsInt());
            long dateRDV = day.atStartOfDay(ZONE).toInstant().toEpochMilli();
            long heureRDV = day.atTime(LocalTime.parse(str(rdv, "_time"))).atZone(ZONE).toInstant().toEpochMilli();
            List<JsonObject> exams = new ArrayList<>();
            for (JsonElement code : rdv.getAsJsonArray("_exams")) {
                exams.add(findExam(code.getAsString()));
            }
            addRdv(str(rdv, "numRdv"), dateRDV, heureRDV, str(rdv, "codeCentre"), str(rdv, "codeSalle"),
                    str(rdv, "nomCli"), str(rdv, "prenom"), str(rdv, "_codeMed"), str(rdv, "_codeMedPres"), exams);
            nextNumRdv = Math.max(nextNumRdv, Integer.parseInt(str(rdv, "numRdv")) + 1);
        }

        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 picks a free port) with a fresh copy of the data. */
    public static ClinicServer start(int port) throws IOException {
        String file = System.getProperty("clinic.data", "stubs/server/clinic-data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        ClinicServer s = new ClinicServer(port, data);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String registryUrl() {
        return url() + REGISTRY_PATH + REGISTRY_QUERY;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ClinicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serveur clinique : " + s.url());
        System.out.println("Annuaire des cliniques : " + s.registryUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals(REGISTRY_PATH)) {
                registry(ex, method);
                return;
            }
            if (!path.startsWith(API + "/")) {
                status(ex, 404);
                return;
            }
            String route = path.substring(API.length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (route.equals("/accesscontrols/findByUserNameAndPassWord")) {
                    login(ex, q);
                } else if (!tokens.containsKey(header(ex, "x-auth-token"))) {
                    status(ex, 401);
                } else {
                    route(ex, method, route, q);
                }
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            send(ex, 400, "text/plain; charset=utf-8", "Paramètre invalide : " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String route, Map<String, String> q) throws IOException {
        if (method.equals("POST")) {
            if (route.equals("/vrdvands")) {
                postRdv(ex);
            } else if (route.equals("/uploadAudio")) {
                uploadAudio(ex);
            } else {
                status(ex, 404);
            }
            return;
        }
        if (!method.equals("GET")) {
            status(ex, 404);
            return;
        }
        if (route.startsWith("/html/")) {
            String html = documents.get(route.substring("/html/".length()));
            if (html == null) status(ex, 404);
            else send(ex, 200, "text/html; charset=utf-8", html);
            return;
        }
        switch (route) {
            case "/accesscontrols/getDate":
                send(ex, 200, "text/plain; charset=utf-8", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
                break;
            case "/centres":
                json(ex, 200, centres("radio"));
                break;
            case "/centres/getAllCentresRDV":
                json(ex, 200, centres("rdv"));
                break;
            case "/centreexploration":
                json(ex, 200, centres("exploration"));
                break;
            case "/centreblocs":
                json(ex, 200, centres("bloc"));
                break;
            case "/salles/findSalleByCodeCentre":
                json(ex, 200, filter(salles, "codeCentre", q.get("codeCentre")));
                break;
            case "/medecins/filterByActifAndCodSpe":
            case "/medecins/filterByActifAndCodSpeIn":
                json(ex, 200, filter(medecins, "_role", "radio"));
                break;
            case "/medecins":
                json(ex, 200, filter(medecins, "_role", "pres"));
                break;
            case "/societes":
                json(ex, 200, filter(societes, null, null));
                break;
            case "/examrads/filterByNature":
                json(ex, 200, filter(examens, "nature", q.get("nature")));
                break;
            case "/examirms":
                json(ex, 200, filter(examIrms, null, null));
                break;
            case "/examexplorations":
                json(ex, 200, filter(examExplorations, null, null));
                break;
            case "/listcompterenduands/filterByDateAndCentreAndSalleAndEtat":
            case "/listcompterenduands/filterByDateAndCentreAndSalleAndEtatAndCodeMedPres":
                json(ex, 200, reports("radio", q));
                break;
            case "/listcompterenduexploands/filterCrExploByDateAndCentreAndSalleAndEtatAndCodeMedPres":
                json(ex, 200, reports("exploration", q));
                break;
            case "/listcompterendublocands/filterCrBlocByDateAndCentreAndSalleAndEtatAndCodeMedPres":
                json(ex, 200, reports("bloc", q));
                break;
            case "/historiquepatients/findHistoriquePatient":
                json(ex, 200, history(q.get("numDoss"), q.get("desmem")));
                break;
            case "/findAudioByNumDemandeAndCodeExam": {
                byte[] audio = audios.get(audioKey(q.get("numDemande"), q.get("codeExam")));
                if (audio == null) status(ex, 404);
                else send(ex, 200, "audio/wav", audio);
                break;
            }
            case "/listrdvands/filterByDateAndCentreAndSalle":
            case "/listrdvands/findByDateBetweenAndCodeCentreAndCodeSalleAndCodeMedAndMedPres":
                json(ex, 200, appointments(q));
                break;
            case "/vrdvands/verifDispoMedecinRadio":
                json(ex, 200, freeRadiologists(q));
                break;
            default:
                status(ex, 404);
        }
    }

    // ---------------------------------------------------------------- answers

    /** The registry: a SOAP getCliniqueByCode call. */
    private void registry(HttpExchange ex, String method) throws IOException {
        if (!method.equals("POST")) {
            status(ex, 405);
            return;
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?codCli>\\s*([^<]*?)\\s*</(?:[\\w-]+:)?codCli>").matcher(body);
        String code = m.find() ? m.group(1) : "";
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.clinique/\"><soap:Body>";
        String tail = "</soap:Body></soap:Envelope>";
        if (!code.isEmpty() && code.equalsIgnoreCase(str(clinique, "codCli"))) {
            StringBuilder sb = new StringBuilder(head).append("<ws:getCliniqueByCodeResponse><return>");
            for (String f : new String[]{"idCli", "nomCli", "codCli", "isActive", "urlCli", "urlLocalCli"}) {
                sb.append('<').append(f).append('>').append(xml(str(clinique, f))).append("</").append(f).append('>');
            }
            sb.append("</return></ws:getCliniqueByCodeResponse>").append(tail);
            send(ex, 200, "text/xml; charset=utf-8", sb.toString());
        } else {
            send(ex, 500, "text/xml; charset=utf-8", head + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Clinique introuvable : "
                    + xml(code) + "</faultstring></soap:Fault>" + tail);
        }
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        for (JsonObject u : users) {
            if (str(u, "userName").equals(q.get("userName")) && str(u, "passWord").equals(q.get("passWord"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, str(u, "userName"));
                JsonObject out = pub(u);
                out.addProperty("codeCli", str(clinique, "codCli"));
                out.addProperty("token", token);
                json(ex, 200, out);
                return;
            }
        }
        status(ex, 404);
    }

    private JsonArray centres(String list) {
        JsonArray out = new JsonArray();
        for (JsonObject c : centres) {
            if (c.getAsJsonArray("_lists").contains(new JsonPrimitive(list))) out.add(pub(c));
        }
        return out;
    }

    /** Reports of one mode between dateDebut and dateFin, narrowed by the other filters given. */
    private JsonArray reports(String mode, Map<String, String> q) {
        Long from = lng(q.get("dateDebut"));
        Long to = lng(q.get("dateFin"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject cr : comptesRendus) {
            long date = cr.get("date").getAsLong();
            if (!mode.equals(str(cr, "_mode"))
                    || (from != null && date < from) || (to != null && date > to)
                    || !matches(q.get("codeCentre"), str(cr, "_codeCentre"))
                    || !matches(q.get("codeSalle"), str(cr, "_codeSalle"))
                    || !matches(q.get("etat"), str(cr, "etat"))
                    || !matches(q.get("cdeMedPres"), str(cr, "_cdeMedPres"))) {
                continue;
            }
            found.add(cr);
        }
        found.sort(Comparator.comparingLong(o -> o.get("date").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject cr : found) {
            JsonObject o = pub(cr);
            o.addProperty("hasHist", history(str(cr, "ndossier"), str(cr, "observ")).size() > 0);
            out.add(o);
        }
        return out;
    }

    /** The patient's exams other than the one whose document is desmem, oldest first. */
    private JsonArray history(String numDoss, String desmem) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : historique) {
            if (str(h, "_numDoss").equalsIgnoreCase(String.valueOf(numDoss))
                    && !(str(h, "desmem").length() > 0 && str(h, "desmem").equals(desmem))) {
                found.add(h);
            }
        }
        found.sort(Comparator.comparingLong(o -> o.get("dateOpe").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject h : found) out.add(pub(h));
        return out;
    }

    /** Multipart upload of a dictation named "codeExam-codeExamen-...". */
    private void uploadAudio(HttpExchange ex) throws IOException {
        String type = String.valueOf(header(ex, "Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        byte[] body = readAll(ex.getRequestBody());
        if (!type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            send(ex, 400, "text/plain; charset=utf-8", "multipart/form-data attendu");
            return;
        }
        for (Part part : parts(body, m.group(1))) {
            if (!"file".equals(part.name) || part.fileName == null) continue;
            String name = part.fileName.substring(Math.max(part.fileName.lastIndexOf('/'), part.fileName.lastIndexOf('\\')) + 1);
            String[] codes = name.split("-");
            if (codes.length < 2) break;
            JsonObject cr = findReport(codes[0], codes[1]);
            if (cr == null) break;
            audios.put(audioKey(codes[0], codes[1]), part.data);
            if (ETATS.indexOf(str(cr, "etat")) < ETATS.indexOf("ecrit")) {
                cr.addProperty("etat", "dictee");
            }
            cr.addProperty("dicte", true);
            send(ex, 200, "text/plain; charset=utf-8", "true");
            return;
        }
        send(ex, 200, "text/plain; charset=utf-8", "false");
    }

    /** Appointment rows (one per exam) between dateDebut and dateFin, narrowed by the other filters given. */
    private JsonArray appointments(Map<String, String> q) {
        Long from = lng(q.get("dateDebut"));
        Long to = lng(q.get("dateFin"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : rdvRows) {
            long start = r.get("_start").getAsLong();
            if ((from != null && start < from) || (to != null && start > to)
                    || !matches(q.get("codeCentre"), str(r, "codeCentre"))
                    || !matches(q.get("codeSalle"), str(r, "codeSalle"))
                    || !matches(q.get("codeMed"), str(r, "_codeMed"))
                    || !matches(q.get("codeMedPres"), str(r, "_codeMedPres"))) {
                continue;
            }
            found.add(r);
        }
        found.sort(Comparator.comparingLong(o -> o.get("_start").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject r : found) out.add(pub(r));
        return out;
    }

    /** Radiologists with no appointment in the 15 minutes slot of date (dd/MM/yyyy) and heure1 (or heure). */
    private JsonArray freeRadiologists(Map<String, String> q) {
        LocalDateTime slot;
        try {
            slot = LocalDateTime.parse(q.get("heure1"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            LocalDate day = LocalDate.parse(q.get("date"), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            String heure = String.valueOf(q.get("heure")).trim();
            slot = day.atTime(LocalTime.parse(heure.substring(heure.lastIndexOf(' ') + 1)));
        }
        long t = slot.atZone(ZONE).toInstant().toEpochMilli();
        JsonArray out = new JsonArray();
        for (JsonObject med : medecins) {
            if (!"radio".equals(str(med, "_role"))) continue;
            boolean busy = false;
            for (JsonObject r : rdvRows) {
                if (str(r, "_codeMed").equalsIgnoreCase(str(med, "codMed")) && Math.abs(r.get("_start").getAsLong() - t) < SLOT) {
                    busy = true;
                }
            }
            if (!busy) out.add(pub(med));
        }
        return out;
    }

    /** Stores a posted VRdvAnd under a new number, one row per exam of examList. */
    private void postRdv(HttpExchange ex) throws IOException {
        JsonObject v = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray examList = v.has("examList") && v.get("examList").isJsonArray() ? v.getAsJsonArray("examList") : new JsonArray();
        if (examList.size() == 0) {
            send(ex, 400, "text/plain; charset=utf-8", "Aucun examen");
            return;
        }
        String numRdv = String.valueOf(nextNumRdv++);
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement e : examList) exams.add(e.getAsJsonObject());
        addRdv(numRdv, v.get("dateRDV").getAsLong(), v.get("heureRDV").getAsLong(), str(v, "codeCentre"), str(v, "codeSalle"),
                str(v, "nom"), str(v, "prenom"), str(v, "codeMed"), str(v, "codMedPres"), exams);
        v.addProperty("numRDV", numRdv);
        json(ex, 201, v);
    }

    private void addRdv(String numRdv, long dateRDV, long heureRDV, String codeCentre, String codeSalle, String nom,
                        String prenom, String codeMed, String codeMedPres, List<JsonObject> exams) {
        // The day comes from dateRDV, the hour from heureRDV, as the appointment screen lays them out
        LocalDate day = Instant.ofEpochMilli(dateRDV).atZone(ZONE).toLocalDate();
        LocalTime time = Instant.ofEpochMilli(heureRDV).atZone(ZONE).toLocalTime().withSecond(0).withNano(0);
        long start = day.atTime(time).atZone(ZONE).toInstant().toEpochMilli();
        for (JsonObject exam : exams) {
            JsonObject pk = new JsonObject();
            pk.addProperty("codexam", str(exam, "codexam"));
            pk.addProperty("dateRDV", dateRDV);
            pk.addProperty("heureRDV", start);
            pk.addProperty("numdemande", "");
            pk.addProperty("numRdv", numRdv);
            JsonObject row = new JsonObject();
            row.addProperty("centre", str(find(centres, "codeCentre", codeCentre), "designCentre"));
            row.addProperty("codeCentre", codeCentre);
            row.addProperty("codeSalle", codeSalle);
            row.addProperty("designation", str(find(salles, "codeSalle", codeSalle), "designation"));
            row.addProperty("designationExam", str(exam, "desexam"));
            row.addProperty("id", numRdv + "-" + str(exam, "codexam"));
            row.addProperty("nomCli", nom);
            row.addProperty("prenom", prenom);
            row.add("listRdvAndPK", pk);
            row.addProperty("_codeMed", codeMed);
            row.addProperty("_codeMedPres", codeMedPres);
            row.addProperty("_start", start);
            rdvRows.add(row);
        }
    }

    // ---------------------------------------------------------------- multipart

    private static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            part.name = name.find() ? name.group(1) : null;
            part.fileName = file.find() ? file.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private long at(JsonObject o, String timeKey) {
        return today.plusDays(o.get("_day").getAsInt()).atTime(LocalTime.parse(str(o, timeKey))).atZone(ZONE).toInstant().toEpochMilli();
    }

    private JsonObject findReport(String codeExam, String codeExamen) {
        for (JsonObject cr : comptesRendus) {
            if (str(pk(cr), "codeExam").equals(codeExam) && str(pk(cr), "codeExamen").equals(codeExamen)) return cr;
        }
        return null;
    }

    private JsonObject findExam(String codexam) {
        for (List<JsonObject> l : Arrays.asList(examens, examIrms, examExplorations)) {
            JsonObject e = find(l, "codexam", codexam);
            if (e != null) return e;
        }
        throw new IllegalArgumentException("Examen inconnu : " + codexam);
    }

    private static JsonObject pk(JsonObject cr) {
        return cr.getAsJsonObject("listCompteRenduAndPK");
    }

    private static String audioKey(String codeExam, String codeExamen) {
        return codeExam + "|" + codeExamen;
    }

    /** Copy without the server's own keys (those starting with "_"). */
    private static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    /** All rows, or those whose key equals value (ignoring case) when a value is given. */
    private static JsonArray filter(List<JsonObject> rows, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            if (key == null || matches(value, str(o, key))) out.add(pub(o));
        }
        return out;
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(actual);
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject o : rows) {
            if (str(o, key).equalsIgnoreCase(String.valueOf(value))) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static Long lng(String s) {
        return s == null || s.isEmpty() ? null : Long.parseLong(s.trim());
    }

    private static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Query pairs; empty pairs (as in "?&dateDebut=...") are skipped. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Half a second of silence, 8 kHz mono 16 bits, for the dictations the data says exist. */
    private static byte[] silentWav() {
        int dataLen = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }

    /** An answer with an empty body (chunked, so that HTTP clients still hand the status on). */
    private static void status(HttpExchange ex, int status) throws IOException {
        ex.sendResponseHeaders(status, 0);
        ex.getResponseBody().close();
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || body.length == 0) {
            status(ex, status);
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
