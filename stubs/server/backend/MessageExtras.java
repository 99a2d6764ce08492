/*
 * Stand-in for what the older message screens ask of the JH contact service; not the real one.
 * UserMessageBP: the message service stand-in hands each SendMessages it accepts here, which keeps each message per
 * recipient. A message with a Timing and TimingCode waits instead, one per code ("<sms id>:<user id>") and
 * recipient, until its time comes; SendTiming sends it now, UpdateTiming gives it a new time, DeleteTiming drops it,
 * each answering "true" only for a waiting message of the caller.
 * UserInputStateBP.UpdateInputState keeps a user's typing state towards another number and tells that number's user
 * through the message center: "1004:<phone>" typing, "1005:<phone>" stopped.
 * State is in memory.
 */
package backend;

import static backend.UserCentre.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageExtras {

    private static final Map<BackEnd, MessageExtras> EXTRAS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)");
    private static final String[] STATES = { "Open", "Enter", "Leave", "Close" };

    /** A message as delivered (or waiting): who sent it to which number, what, and when it goes. */
    public record Sent(String fromUserId, String to, String content, int messageType, long time) {
    }

    private final BackEnd backEnd;
    private final List<Sent> sent = new ArrayList<>();
    private final Map<String, Sent> timed = new LinkedHashMap<>(); // by timing code
    private final Map<String, String> inputStates = new HashMap<>(); // "from>to" -> state

    MessageExtras(BackEnd backEnd) {
        this.backEnd = backEnd;
        backEnd.register("UserMessageBP/SendTiming", this::sendTiming);
        backEnd.register("UserMessageBP/UpdateTiming", this::updateTiming);
        backEnd.register("UserMessageBP/DeleteTiming", this::deleteTiming);
        backEnd.register("UserInputStateBP/UpdateInputState", this::updateInputState);
        EXTRAS.put(backEnd, this);
    }

    /** The message extras of a back end. */
    public static MessageExtras of(BackEnd backEnd) {
        return EXTRAS.get(backEnd);
    }

    // ---------- for tests ----------

    /** The messages delivered so far, timed ones whose time has come included. */
    public synchronized List<Sent> sent() {
        long now = System.currentTimeMillis();
        for (Iterator<Sent> it = timed.values().iterator(); it.hasNext();) {
            Sent message = it.next();
            if (message.time() <= now) {
                sent.add(message);
                it.remove();
            }
        }
        return new ArrayList<>(sent);
    }

    /** The messages with this content delivered so far. */
    public synchronized List<Sent> sent(String content) {
        List<Sent> found = new ArrayList<>();
        for (Sent message : sent()) {
            if (message.content().equals(content)) {
                found.add(message);
            }
        }
        return found;
    }

    /** The code of the timed message with this content that waits, or null. */
    public synchronized String timedCode(String content) {
        for (String code : timedCodes()) {
            if (timed.get(code).content().equals(content)) {
                return code;
            }
        }
        return null;
    }

    /** The timed message waiting under a code, or null. */
    public synchronized Sent timed(String code) {
        sent();
        return timed.get(code);
    }

    /** The codes of the timed messages waiting. */
    public synchronized List<String> timedCodes() {
        sent();
        return new ArrayList<>(timed.keySet());
    }

    /** The last typing state (Open, Enter, Leave, Close) a number sent towards another, or null. */
    public synchronized String inputState(String fromPhone, String toPhone) {
        return inputStates.get(fromPhone + ">" + toPhone);
    }

    // ---------- endpoints ----------

    // MessageInfoDTOSerializer {UserId, Ms: [MessageInfoDTO {Content, ContentType, MessageType, Timing, TimingCode,
    // ToUsers, ...}]} -> "100", or "101" when it carries nothing to send
    synchronized String sendMessages(BackEnd.Request request) {
        JsonObject body = request.json();
        String userId = string(body, "UserId");
        JsonElement ms = body.get("Ms");
        if (userId.isEmpty() || ms == null || !ms.isJsonArray() || ms.getAsJsonArray().isEmpty()) {
            return "101";
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : ms.getAsJsonArray()) {
            JsonObject message = element.getAsJsonObject();
            List<String> to = strings(message.get("ToUsers"));
            List<String> codes = strings(message.get("TimingCode"));
            String content = string(message, "Content");
            if (to.isEmpty() || content.isEmpty()) {
                return "101";
            }
            int type = message.has("MessageType") ? message.get("MessageType").getAsInt() : 0;
            long timing = date(string(message, "Timing"), now);
            for (int i = 0; i < to.size(); i++) {
                Sent one = new Sent(userId, to.get(i), content, type, codes.isEmpty() ? now : timing);
                if (i < codes.size() && timing > now) {
                    timed.put(codes.get(i), one);
                } else {
                    sent.add(one);
                }
            }
        }
        return "100";
    }

    // TimingMsgDeleteDTORequest {Code, T, UserId} -> "true" when the caller's message waited and is sent now
    private synchronized String sendTiming(BackEnd.Request request) {
        Sent message = waiting(request.json());
        if (message == null) {
            return "false";
        }
        timed.remove(string(request.json(), "Code"));
        sent.add(new Sent(message.fromUserId(), message.to(), message.content(), message.messageType(),
                System.currentTimeMillis()));
        return "true";
    }

    // TimingMsgUpdateDTORequest {Code, T, UserId, Time} -> "true" when the caller's message waited and got the time
    private synchronized String updateTiming(BackEnd.Request request) {
        JsonObject dto = request.json();
        Sent message = waiting(dto);
        long time = date(string(dto, "Time"), -1);
        if (message == null || time <= System.currentTimeMillis()) {
            return "false";
        }
        timed.put(string(dto, "Code"), new Sent(message.fromUserId(), message.to(), message.content(),
                message.messageType(), time));
        return "true";
    }

    // TimingMsgDeleteDTORequest {Code, T, UserId} -> "true" when the caller's message waited and is dropped
    private synchronized String deleteTiming(BackEnd.Request request) {
        if (waiting(request.json()) == null) {
            return "false";
        }
        timed.remove(string(request.json(), "Code"));
        return "true";
    }

    // InputStatueRequest {FromPhone, ToPhone, State: 0 Open, 1 Enter, 2 Leave, 3 Close} -> "100"
    private synchronized String updateInputState(BackEnd.Request request) {
        JsonObject dto = request.json();
        String from = string(dto, "FromPhone");
        String to = string(dto, "ToPhone");
        int state = dto.has("State") ? dto.get("State").getAsInt() : -1;
        if (from.isEmpty() || to.isEmpty() || state < 0 || state >= STATES.length) {
            return "101";
        }
        inputStates.put(from + ">" + to, STATES[state]);
        String toUser = backEnd.userCentre().userIdOf(to);
        if (toUser != null && state > 0) {
            backEnd.messageCenter().push(toUser, "freesms", "BUSI_MSG", (state == 1 ? "1004:" : "1005:") + from);
        }
        return "100";
    }

    // ---------- helpers ----------

    /** The waiting timed message a request's Code names, if it is the requesting user's; else null. */
    private Sent waiting(JsonObject dto) {
        sent();
        Sent message = timed.get(string(dto, "Code"));
        return message != null && message.fromUserId().equals(string(dto, "UserId")) ? message : null;
    }

    /** Milliseconds of a WCF date "/Date(ms+0800)/", or otherwise. */
    private static long date(String wcf, long otherwise) {
        Matcher matcher = WCF_DATE.matcher(wcf);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : otherwise;
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                list.add(element.getAsString());
            }
        }
        return list;
    }
}
