/*
 * Stand-in for the JH message service (UserMessageBP: SendMessages, GetMessages) and the template store
 * (JokeTypeQueryBP, JokQueryBP); not the real ones. Messages are kept in memory.
 * SendMessages {UserId, Ms:[MessageInfoDTO]}: each receiver's [chengwei]/[shuming] are filled from PlaceholderList;
 * a receiver with an account (its name is the phone number) gets a free message: stored for it and "1001" pushed
 * to its client through the message center. A number with no account gets a platform SMS, one gold each from the
 * sender's balance (the app centre's, 0 unless a test sets it); short of gold nothing is sent and the reply is
 * "102". Otherwise "100"; an unknown sender "101". GetMessages {loginName} hands out the user's stored messages once.
 */
package backend;

import static backend.UserCentre.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MessageCentre {

    private static final Map<BackEnd, MessageCentre> CENTRES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String APP_ID = "freesms";
    private static final String[][] TEMPLATES = {
            { "1", "节日祝福", "新年快乐，万事如意！", "中秋月圆，阖家团圆。", "[chengwei]，端午安康！[shuming]" },
            { "2", "幽默笑话", "今天的我比昨天更懒了一点。", "减肥第一天：先吃饱再说。" } };

    private final BackEnd backEnd;
    private final Map<String, List<JsonObject>> inboxes = new HashMap<>(); // user id -> messages not fetched
    private final List<String> smsSent = new ArrayList<>(); // "number:text"
    private boolean down;

    MessageCentre(BackEnd backEnd) {
        this.backEnd = backEnd;
        backEnd.register("UserMessageBP/SendMessages", this::sendMessages);
        backEnd.register("ContactService/SendMessages", this::sendMessages);
        backEnd.register("UserMessageBP/GetMessages", this::getMessages);
        backEnd.register("JokeTypeQueryBP/Do", this::jokeTypes);
        backEnd.register("JokQueryBP/Do", this::jokes);
        CENTRES.put(backEnd, this);
    }

    /** The message service of a back end. */
    public static MessageCentre of(BackEnd backEnd) {
        return CENTRES.get(backEnd);
    }

    // ---------- for tests ----------

    /** A text the user of fromAccount sends to toAccount, as its client would. */
    public synchronized void send(String fromAccount, String toAccount, String text) {
        deliver(fromAccount, toAccount, text, 4);
    }

    /** The contents waiting for an account, not yet fetched by its client. */
    public synchronized List<String> inbox(String account) {
        List<String> contents = new ArrayList<>();
        for (JsonObject dto : inboxes.getOrDefault(backEnd.userCentre().userIdOf(account), new ArrayList<>())) {
            contents.add(dto.get("Content").getAsString());
        }
        return contents;
    }

    /** The platform SMS sent so far, "number:text". */
    public synchronized List<String> smsSent() {
        return new ArrayList<>(smsSent);
    }

    /** While down, SendMessages answers 503 (the service is out). */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    // ---------- endpoints ----------

    private synchronized String sendMessages(BackEnd.Request request) {
        if (down) {
            return null;
        }
        JsonObject body = request.json();
        String from = backEnd.userCentre().accountOf(string(body, "UserId"));
        if (from == null) {
            return "101";
        }
        List<String[]> sends = new ArrayList<>(); // receiver, text, content type
        int sms = 0;
        for (JsonElement m : array(body, "Ms")) {
            JsonObject message = m.getAsJsonObject();
            for (JsonElement to : array(message, "ToUsers")) {
                String number = to.getAsString();
                String text = fill(string(message, "Content"), number, array(message, "PlaceholderList"));
                sends.add(new String[] { number, text, string(message, "ContentType") });
                if (backEnd.userCentre().userIdOf(number) == null) {
                    sms++;
                }
            }
        }
        AppCentre billing = AppCentre.of(backEnd);
        if (sms > 0 && !billing.spend(body.get("UserId").getAsString(), sms)) {
            return "102";
        }
        // MessageExtras keeps what is sent, and holds timed messages until their time
        String kept = MessageExtras.of(backEnd).sendMessages(request);
        if (!kept.equals("100") || request.body().contains("\"TimingCode\":[\"")) {
            return kept;
        }
        for (String[] send : sends) {
            if (!deliver(from, send[0], send[1], Integer.parseInt(send[2]))) {
                smsSent.add(send[0] + ":" + send[1]);
            }
        }
        return "100";
    }

    // {"loginName"} -> [ReturnMessageDTO], each handed out once
    private synchronized String getMessages(BackEnd.Request request) {
        String userId = backEnd.userCentre().userIdOf(string(request.json(), "loginName"));
        List<JsonObject> inbox = userId == null ? null : inboxes.remove(userId);
        JsonArray reply = new JsonArray();
        if (inbox != null) {
            inbox.forEach(reply::add);
        }
        return BackEnd.GSON.toJson(reply);
    }

    // no body -> [ReturnJokeTypeDTO]
    private String jokeTypes(BackEnd.Request request) {
        JsonArray reply = new JsonArray();
        for (String[] type : TEMPLATES) {
            JsonObject dto = new JsonObject();
            dto.addProperty("Name", type[1]);
            dto.addProperty("TypeId", type[0]);
            dto.addProperty("LastJokeTime", wcfDate(1370044800000L));
            reply.add(dto);
        }
        return BackEnd.GSON.toJson(reply);
    }

    // ReturnJokeDTORequest {PageNo (from 1), PageSize, TypeId} -> [ReturnJokeDTO]
    private String jokes(BackEnd.Request request) {
        JsonObject body = request.json();
        int page = Integer.parseInt(string(body, "PageNo"));
        int size = Integer.parseInt(string(body, "PageSize"));
        JsonArray reply = new JsonArray();
        for (String[] type : TEMPLATES) {
            if (!type[0].equals(string(body, "TypeId"))) {
                continue;
            }
            for (int i = 2 + (page - 1) * size; i >= 2 && i < type.length && reply.size() < size; i++) {
                JsonObject dto = new JsonObject();
                dto.addProperty("Content", type[i]);
                dto.addProperty("SubTime", wcfDate(1370044800000L + i));
                dto.addProperty("TypeId", type[0]);
                reply.add(dto);
            }
        }
        return BackEnd.GSON.toJson(reply);
    }

    // ---------- helpers ----------

    /** Stores the message for the account of number and pushes "1001" to it; false when number has no account. */
    private boolean deliver(String from, String number, String text, int contentType) {
        String userId = backEnd.userCentre().userIdOf(number);
        if (userId == null) {
            return false;
        }
        JsonObject dto = new JsonObject();
        dto.addProperty("Content", text);
        dto.addProperty("ContentType", contentType);
        dto.addProperty("MessageType", 0);
        dto.addProperty("FromPhone", from);
        dto.addProperty("SubTime", wcfDate(System.currentTimeMillis()));
        inboxes.computeIfAbsent(userId, k -> new ArrayList<>()).add(dto);
        backEnd.messageCenter().push(userId, APP_ID, "BUSI_MSG", "1001");
        return true;
    }

    /** The text with the receiver's placeholders filled from [{Key: number, Value: [{Key, Value}]}]. */
    private static String fill(String text, String number, JsonArray placeholders) {
        for (JsonElement entry : placeholders) {
            JsonObject map = entry.getAsJsonObject();
            if (number.endsWith(string(map, "Key"))) {
                for (JsonElement pair : array(map, "Value")) {
                    text = text.replace(string(pair.getAsJsonObject(), "Key"), string(pair.getAsJsonObject(), "Value"));
                }
            }
        }
        return text.replace("[chengwei]", "").replace("[shuming]", "");
    }

    private static JsonArray array(JsonObject dto, String name) {
        JsonElement value = dto.get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String wcfDate(long ms) {
        return "/Date(" + ms + "+0800)/";
    }
}
