/*
 * Stand-in for the JH contact services (Jinher.AMP.Contact: ContactDataManageBP, ContactQueryBP, InvitationRecordManageBP,
 * InvitationRewardNumQueryBP, LocalRecordBP, UserInfoManageBP, UserInfoQueryBP, UserRelationshipManageBP, LoginRegisterSV,
 * OffLineSV); not the real ones. All in memory, from what the clients sent: a user's phone number is its account name in
 * the user centre; a user is registered with the contact service from its first LoginRegisterSV and online until its
 * OffLineSV; each user's uploaded contact numbers, last location, invitations and member card are kept.
 */
package backend;

import static backend.MessageExtras.strings;
import static backend.UserCentre.reply;
import static backend.UserCentre.string;
import static backend.UserCentre.unwrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ContactCentre {

    private static final Map<BackEnd, ContactCentre> CENTRES = Collections.synchronizedMap(new WeakHashMap<>());
    /** How far "near" reaches, in metres. */
    private static final double NEAR = 10000;

    private final UserCentre users;
    private final Map<String, Long> registered = new HashMap<>(); // user id -> first LoginRegisterSV
    private final Set<String> online = new HashSet<>();
    private final Map<String, Set<String>> contacts = new HashMap<>(); // user id -> uploaded numbers
    private final Map<String, double[]> locations = new HashMap<>(); // user id -> {latitude, longitude}
    private final Map<String, List<String>> invitations = new HashMap<>(); // user id -> numbers invited
    private final Map<String, JsonObject> cards = new HashMap<>(); // user id -> UserInfomation

    ContactCentre(BackEnd backEnd) {
        users = backEnd.userCentre();
        backEnd.register("LoginRegisterSV/Do", this::loginRegister);
        backEnd.register("OffLineSV/Do", this::offLine);
        backEnd.register("ContactDataManageBP/UpdateContactPhones", this::updateContactPhones);
        backEnd.register("UserRelationshipManageBP/DeletePhone", this::deletePhone);
        backEnd.register("ContactQueryBP/GetLatestInformation", this::latestInformation);
        backEnd.register("LocalRecordBP/Do", this::recordLocation);
        backEnd.register("ContactQueryBP/GetNearFriendPage", this::nearFriends);
        backEnd.register("InvitationRecordManageBP/AddRecord", this::addInvitation);
        backEnd.register("InvitationRewardNumQueryBP/Do", this::invitationCount);
        backEnd.register("UserInfoQueryBP/Do", this::loadCard);
        backEnd.register("UserInfoManageBP/Save", this::saveCard);
        CENTRES.put(backEnd, this);
    }

    /** The contact centre of a back end. */
    public static ContactCentre of(BackEnd backEnd) {
        return CENTRES.get(backEnd);
    }

    // ---------- for tests ----------

    /** Whether the user is signed in to the contact service. */
    public synchronized boolean isOnline(String userId) {
        return online.contains(userId);
    }

    /** The contact numbers the user's client uploaded. */
    public synchronized Set<String> contactsOf(String userId) {
        return new HashSet<>(contacts.getOrDefault(userId, Collections.emptySet()));
    }

    /** The numbers the user invited. */
    public synchronized List<String> invitedBy(String userId) {
        return new ArrayList<>(invitations.getOrDefault(userId, Collections.emptyList()));
    }

    /** The user's last recorded location {latitude, longitude}, or null. */
    public synchronized double[] locationOf(String userId) {
        return locations.get(userId);
    }

    // ---------- endpoints ----------

    // ContactRecoverDTO {UserId}: the user's client signs in to the contact service
    private synchronized String loginRegister(BackEnd.Request request) {
        String userId = userId(request, request.json());
        if (userId == null) {
            return reply(false, "用户为空");
        }
        registered.putIfAbsent(userId, System.currentTimeMillis());
        online.add(userId);
        return reply(true, "登录成功");
    }

    // ContactRecoverDTO {UserId}: the user's client signs out
    private synchronized String offLine(BackEnd.Request request) {
        String userId = userId(request, request.json());
        if (userId == null) {
            return reply(false, "用户为空");
        }
        online.remove(userId);
        return reply(true, "已下线");
    }

    // {"m":{UserId, AddList, DeleteList, DeviceNumber}} -> [{Key: number, Value: online}] for the added numbers of
    // registered users
    private synchronized String updateContactPhones(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "m");
        String userId = userId(request, dto);
        JsonArray reply = new JsonArray();
        if (userId == null) {
            return reply.toString();
        }
        Set<String> numbers = contacts.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        numbers.removeAll(strings(dto.get("DeleteList")));
        for (String number : strings(dto.get("AddList"))) {
            numbers.add(number);
            String owner = registeredUser(number);
            if (owner != null) {
                JsonObject pair = new JsonObject();
                pair.addProperty("Key", number);
                pair.addProperty("Value", online.contains(owner));
                reply.add(pair);
            }
        }
        return reply.toString();
    }

    // DeletePhoneDTO {UserId, PhoneNum}
    private synchronized String deletePhone(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = userId(request, dto);
        if (userId == null) {
            return reply(false, "用户为空");
        }
        contacts.getOrDefault(userId, new HashSet<>()).removeAll(strings(dto.get("PhoneNum")));
        return reply(true, "删除成功");
    }

    // GetLatestInformationDTO {UserId, LastTime} -> {OnlineIUContacts, AddIUContancts, ServerTime}: of the user's
    // contact numbers, those whose users are online, and those registered since LastTime
    private synchronized String latestInformation(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = userId(request, dto);
        long lastTime = wcfTime(string(dto, "LastTime"));
        JsonArray onlineNumbers = new JsonArray();
        JsonArray added = new JsonArray();
        for (String number : contacts.getOrDefault(userId, Collections.emptySet())) {
            String owner = registeredUser(number);
            if (owner == null) {
                continue;
            }
            if (online.contains(owner)) {
                onlineNumbers.add(number);
            }
            if (registered.get(owner) >= lastTime) {
                added.add(number);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("OnlineIUContacts", onlineNumbers);
        reply.add("AddIUContancts", added);
        reply.addProperty("ServerTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
        return BackEnd.GSON.toJson(reply);
    }

    // UserLocationInfo {Userid, Longitude, Latitude}
    private synchronized String recordLocation(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = string(dto, "Userid");
        if (userId.isEmpty()) {
            userId = request.userId();
        }
        try {
            locations.put(userId, new double[] { Double.parseDouble(string(dto, "Latitude")),
                    Double.parseDouble(string(dto, "Longitude")) });
        } catch (RuntimeException e) {
            return reply(false, "位置格式错误");
        }
        return reply(true, "记录成功");
    }

    // GetFriendLocalInfoDTO {UserId, Latitude, Longitude, PageSize, PageNo} -> {TotalNum, InfoList: [{PhoneNum,
    // AreaName (direction), Distance}]}: the user's contacts who are registered and were last near the place, nearest
    // first, one page
    private synchronized String nearFriends(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = userId(request, dto);
        double latitude = dto.get("Latitude").getAsDouble();
        double longitude = dto.get("Longitude").getAsDouble();
        List<Object[]> near = new ArrayList<>(); // {number, metres, direction}
        for (String number : contacts.getOrDefault(userId, Collections.emptySet())) {
            String owner = registeredUser(number);
            double[] at = owner == null ? null : locations.get(owner);
            if (at == null || owner.equals(userId)) {
                continue;
            }
            double metres = distance(latitude, longitude, at[0], at[1]);
            if (metres <= NEAR) {
                near.add(new Object[] { number, metres, direction(latitude, longitude, at[0], at[1]) });
            }
        }
        near.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        int size = Math.max(1, dto.get("PageSize").getAsInt());
        int from = Math.max(0, dto.get("PageNo").getAsInt() - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(near.size(), from + size); i++) {
            JsonObject info = new JsonObject();
            info.addProperty("PhoneNum", (String) near.get(i)[0]);
            info.addProperty("AreaName", (String) near.get(i)[2]);
            info.addProperty("Distance", String.valueOf(near.get(i)[1])); // metres
            page.add(info);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("TotalNum", near.size());
        reply.add("InfoList", page);
        return BackEnd.GSON.toJson(reply);
    }

    // InvitationRecordDTO {UserId, To}
    private synchronized String addInvitation(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = userId(request, dto);
        List<String> to = strings(dto.get("To"));
        if (userId == null || to.isEmpty()) {
            return reply(false, "没有邀请");
        }
        invitations.computeIfAbsent(userId, k -> new ArrayList<>()).addAll(to);
        return reply(true, "记录成功");
    }

    // ContactRecoverDTO {UserId} -> how many of the numbers the user invited have registered
    private synchronized String invitationCount(BackEnd.Request request) {
        String userId = userId(request, request.json());
        Set<String> joined = new HashSet<>();
        for (String number : invitations.getOrDefault(userId, Collections.emptyList())) {
            if (registeredUser(number) != null) {
                joined.add(number);
            }
        }
        return String.valueOf(joined.size());
    }

    // UserInfoDTO {UserId} -> UserInfomation: the card last saved, else an empty one of the user
    private synchronized String loadCard(BackEnd.Request request) {
        String userId = userId(request, request.json());
        if (userId == null) {
            return "{}";
        }
        JsonObject card = cards.get(userId);
        if (card == null) {
            card = new JsonObject();
            card.addProperty("Id", userId);
            card.add("Fields", new JsonArray());
        }
        return BackEnd.GSON.toJson(card);
    }

    // UserInfomationDTO {dic: UserInfomation}
    private synchronized String saveCard(BackEnd.Request request) {
        JsonObject card = unwrap(request.json(), "dic");
        String userId = request.userId();
        if (userId == null) {
            userId = string(card, "Id");
        }
        if (userId.isEmpty()) {
            return reply(false, "用户为空");
        }
        card.addProperty("Id", userId);
        cards.put(userId, card.deepCopy());
        return reply(true, "保存成功");
    }

    // ---------- helpers ----------

    /** The registered user whose account is this number (with or without +86), or null. */
    private String registeredUser(String number) {
        String owner = users.userIdOf(number.replaceFirst("^(\\+86|0086)", ""));
        return owner != null && registered.containsKey(owner) ? owner : null;
    }

    private static String userId(BackEnd.Request request, JsonObject dto) {
        String userId = string(dto, "UserId");
        if (userId.isEmpty()) {
            userId = request.userId();
        }
        return userId == null || userId.isEmpty() ? null : userId;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Which way the friend is, in eight directions. */
    private static String direction(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == lat2 && lng1 == lng2) {
            return "附近";
        }
        double degrees = Math.toDegrees(Math.atan2((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1));
        String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
        return names[(int) Math.round((degrees + 360) % 360 / 45) % 8];
    }

    private static long wcfTime(String wcf) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/Date\\((-?\\d+).*").matcher(wcf);
        return m.matches() ? Long.parseLong(m.group(1)) : 0;
    }
}
