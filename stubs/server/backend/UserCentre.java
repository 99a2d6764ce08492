/*
 * Stand-in for the JH user centre (UserSV: sign-in and account), the app licence check (AppManagerSV), the user-to-app
 * binding (UserAppBP) and the behaviour centre (BehaviourManagerSV); not the real ones.
 * Accounts, sessions, auth codes, bindings and behaviour records are kept in memory. There is no SMS: the auth code
 * for a new phone number is only kept, and tests read it with authCode().
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class UserCentre {

    private static class Account {
        final String userId = UUID.randomUUID().toString();
        String name;
        String password;
    }

    private record AuthCode(String userId, String code) {
    }

    private final Map<String, Account> accounts = new HashMap<>(); // by account name
    private final Map<String, String> sessions = new HashMap<>(); // session id -> user id
    private final Map<String, AuthCode> authCodes = new HashMap<>(); // by new account name
    private final Map<String, Set<String>> bindings = new HashMap<>(); // user id -> app ids
    private final Map<String, List<JsonElement>> records = new HashMap<>(); // by method
    private final Random random = new Random();
    private int licenceChecks;

    UserCentre(BackEnd backEnd) {
        backEnd.register("UserSV/Login", this::login);
        backEnd.register("UserSV/AnonymousRegister", this::anonymousRegister);
        backEnd.register("UserSV/ChangePwd", this::changePwd);
        backEnd.register("UserSV/Logoff", this::logoff);
        backEnd.register("UserSV/ChangeAccountGenAuthCode", this::genAuthCode);
        backEnd.register("UserSV/ChangeUserAccount", this::changeUserAccount);
        backEnd.register("AppManagerSV/IsAppPackageValidate", this::isAppPackageValidate);
        backEnd.register("UserAppBP/UserBindApp", this::userBindApp);
        backEnd.register("BehaviourManagerSV/RecordUserLogin", this::record);
        backEnd.register("BehaviourManagerSV/RecordUserLocation", this::record);
        backEnd.register("BehaviourManagerSV/RecordUserBehaviour", this::record);
    }

    // ---------- for tests ----------

    /** Creates an account; returns its user id. */
    public synchronized String addAccount(String account, String password) {
        if (accounts.containsKey(account)) {
            throw new IllegalStateException("account exists: " + account);
        }
        return create(account, password).userId;
    }

    /** The user id of an account name, or null. */
    public synchronized String userIdOf(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.userId;
    }

    /** The account name of a user, or null. */
    public synchronized String accountOf(String userId) {
        Account a = byUserId(userId);
        return a == null ? null : a.name;
    }

    /** The auth code last generated for a new account name (the SMS the user would get), or null. */
    public synchronized String authCode(String newAccount) {
        AuthCode code = authCodes.get(newAccount);
        return code == null ? null : code.code();
    }

    /** Whether the user has a session that was not logged off. */
    public synchronized boolean isSignedIn(String userId) {
        return sessions.containsValue(userId);
    }

    public synchronized Set<String> boundApps(String userId) {
        return new HashSet<>(bindings.getOrDefault(userId, new HashSet<>()));
    }

    /** How many behaviour records a Record* method received, e.g. records("RecordUserLogin"). */
    public synchronized int records(String method) {
        List<JsonElement> list = records.get(method);
        return list == null ? 0 : list.size();
    }

    /** How many licence checks were asked (and refused). */
    public synchronized int licenceChecks() {
        return licenceChecks;
    }

    // ---------- endpoints ----------

    // LoginDTO {UserName, Password} -> ContextDTO.ReturnInfo
    private synchronized String login(BackEnd.Request request) {
        JsonObject dto = request.json();
        Account account = accounts.get(string(dto, "UserName"));
        if (account == null || !account.password.equals(string(dto, "Password"))) {
            return reply(false, "用户名或密码错误");
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, account.userId);
        JsonObject context = new JsonObject();
        context.addProperty("UserId", account.userId);
        context.addProperty("UserName", account.name);
        context.addProperty("SessionId", sessionId);
        JsonObject reply = result(true, "登录成功");
        reply.add("ContextDTO", context);
        return BackEnd.GSON.toJson(reply);
    }

    // {"anonymousUserDTO":{Account, Password}} -> AnonymousReturnInfo {IsSuccess, Message, StatusCode, UserId}
    private synchronized String anonymousRegister(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "anonymousUserDTO");
        String name = string(dto, "Account");
        String password = string(dto, "Password");
        JsonObject reply;
        if (name.isEmpty() || password.isEmpty()) {
            reply = result(false, "账号或密码不能为空");
            reply.addProperty("StatusCode", "1");
        } else if (accounts.containsKey(name)) {
            reply = result(false, "账号已存在");
            reply.addProperty("StatusCode", "2");
        } else {
            reply = result(true, "注册成功");
            reply.addProperty("StatusCode", "0");
            reply.addProperty("UserId", create(name, password).userId);
        }
        return BackEnd.GSON.toJson(reply);
    }

    // ModifyPassword {Account, UserId, NewPwd, OldPwd} -> ReturnInfo
    private synchronized String changePwd(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "modifyPassword");
        Account account = caller(request, string(dto, "UserId"), string(dto, "Account"));
        if (account == null) {
            return reply(false, "用户不存在");
        }
        if (!account.password.equals(string(dto, "OldPwd"))) {
            return reply(false, "原密码错误");
        }
        String newPwd = string(dto, "NewPwd");
        if (newPwd.isEmpty()) {
            return reply(false, "新密码不能为空");
        }
        account.password = newPwd;
        return reply(true, "密码修改成功");
    }

    // LoginDTO {UserName} with the session header -> LogOutInfo; ends the caller's session
    private synchronized String logoff(BackEnd.Request request) {
        JsonObject context = BackEnd.contextOf(request.header("ApplicationContext"));
        Account account = caller(request, null, string(request.json(), "UserName"));
        if (account == null) {
            return reply(false, "用户不存在");
        }
        JsonElement sessionId = context == null ? null : context.get("SessionId");
        if (sessionId != null && !sessionId.isJsonNull()) {
            sessions.remove(sessionId.getAsString());
        } else {
            sessions.values().removeIf(account.userId::equals);
        }
        return reply(true, "注销成功");
    }

    // {"changeAccountDTO":{UserID, OldAccount, NewAccount}} -> ReturnInfo; keeps the code for the new account
    private synchronized String genAuthCode(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "changeAccountDTO");
        Account account = caller(request, string(dto, "UserID"), string(dto, "OldAccount"));
        String newAccount = string(dto, "NewAccount");
        if (account == null) {
            return reply(false, "用户不存在");
        }
        if (newAccount.isEmpty()) {
            return reply(false, "请输入新号码");
        }
        Account owner = accounts.get(newAccount);
        if (owner != null && owner != account) {
            return reply(false, "该号码已被注册");
        }
        // a code not yet used stays valid, so asking again sends the same one
        AuthCode code = authCodes.get(newAccount);
        if (code == null || !code.userId().equals(account.userId)) {
            code = new AuthCode(account.userId, String.format("%06d", random.nextInt(1000000)));
            authCodes.put(newAccount, code);
        }
        return reply(true, "验证码已发送");
    }

    // {"changeAccountDTO":{UserID, OldAccount, NewAccount, AuthCode}} -> ReturnInfo; renames the account
    private synchronized String changeUserAccount(BackEnd.Request request) {
        JsonObject dto = unwrap(request.json(), "changeAccountDTO");
        Account account = caller(request, string(dto, "UserID"), string(dto, "OldAccount"));
        String newAccount = string(dto, "NewAccount");
        if (account == null) {
            return reply(false, "用户不存在");
        }
        AuthCode code = authCodes.get(newAccount);
        if (code == null || !code.userId().equals(account.userId) || !code.code().equals(string(dto, "AuthCode"))) {
            return reply(false, "验证码错误");
        }
        Account owner = accounts.get(newAccount);
        if (owner != null && owner != account) {
            return reply(false, "该号码已被注册");
        }
        authCodes.remove(newAccount);
        accounts.remove(account.name);
        account.name = newAccount;
        accounts.put(newAccount, account);
        return reply(true, "修改成功");
    }

    // CheckAppLegitimateDTO {AppPackageId, AccessToken, RefreshToken, ClientFinger} -> CheckAppResultDTO:
    // the licence server of this stand-in refuses every package
    private synchronized String isAppPackageValidate(BackEnd.Request request) {
        JsonObject dto = request.json();
        licenceChecks++;
        JsonObject reply = new JsonObject();
        reply.add("AccessToken", dto.get("AccessToken"));
        reply.addProperty("IsExpire", false);
        reply.addProperty("IsValid", false);
        reply.add("RefreshToken", dto.get("RefreshToken"));
        return BackEnd.GSON.toJson(reply);
    }

    // BindAppDTO {AppId, UserId} -> ReturnInfo
    private synchronized String userBindApp(BackEnd.Request request) {
        JsonObject dto = request.json();
        String userId = string(dto, "UserId");
        if (userId.isEmpty() && request.userId() != null) {
            userId = request.userId();
        }
        String appId = string(dto, "AppId");
        if (userId.isEmpty() || appId.isEmpty()) {
            return reply(false, "用户或应用为空");
        }
        bindings.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(appId);
        return reply(true, "绑定成功");
    }

    // {"BehaviourSessions"|"BehaviourLoations"|"BehaviourOperates": Base64 of gzip of a JSON list holder} -> ReturnInfo
    private synchronized String record(BackEnd.Request request) {
        String method = request.key().substring(request.key().indexOf('/') + 1);
        List<JsonElement> received = new ArrayList<>();
        for (Map.Entry<String, JsonElement> member : request.json().entrySet()) {
            JsonElement value = member.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                JsonElement decoded = decode(value.getAsString());
                if (decoded == null) {
                    return reply(false, "数据格式错误");
                }
                addRecords(decoded, received);
            }
        }
        if (received.isEmpty()) {
            return reply(false, "没有数据");
        }
        records.computeIfAbsent(method, k -> new ArrayList<>()).addAll(received);
        return reply(true, "记录成功");
    }

    // ---------- helpers ----------

    private Account create(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        accounts.put(name, account);
        return account;
    }

    private Account byUserId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** The account a request is about: by the user id given, else the session's user, else the account name. */
    private Account caller(BackEnd.Request request, String userId, String name) {
        Account account = userId == null || userId.isEmpty() ? null : byUserId(userId);
        if (account == null && request.userId() != null) {
            account = byUserId(request.userId());
        }
        if (account == null && name != null) {
            account = accounts.get(name);
        }
        return account;
    }

    /** The records in a decoded upload: the elements of its lists. */
    private static void addRecords(JsonElement decoded, List<JsonElement> into) {
        if (decoded.isJsonArray()) {
            decoded.getAsJsonArray().forEach(into::add);
        } else if (decoded.isJsonObject()) {
            boolean lists = false;
            for (Map.Entry<String, JsonElement> member : decoded.getAsJsonObject().entrySet()) {
                if (member.getValue().isJsonArray()) {
                    member.getValue().getAsJsonArray().forEach(into::add);
                    lists = true;
                }
            }
            if (!lists) {
                into.add(decoded);
            }
        }
    }

    /** Base64 of (possibly gzipped) JSON; null if it is not. */
    private static JsonElement decode(String text) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                    bytes = in.readAllBytes();
                }
            }
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The object named name inside body (a wrapped DTO), else body itself. */
    static JsonObject unwrap(JsonObject body, String name) {
        JsonElement inner = body.get(name);
        return inner != null && inner.isJsonObject() ? inner.getAsJsonObject() : body;
    }

    static String string(JsonObject dto, String name) {
        JsonElement value = dto.get(name);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static JsonObject result(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", success);
        reply.addProperty("Message", message);
        return reply;
    }

    static String reply(boolean success, String message) {
        return BackEnd.GSON.toJson(result(success, message));
    }
}
