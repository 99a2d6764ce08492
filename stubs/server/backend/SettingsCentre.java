/*
 * Stand-in for the JH contact service's endpoints behind the settings screens; not the real ones: the contact backup
 * (ContactDataBakManageBP: Bak, Recover), the gold config (GoldQueryBP.GetConfig, with the balance AppCentre keeps:
 * unpaid, 0, unless a test sets it) and the QR card (UserInfoManageBP.CreateQRCode: a QR code of the user's account,
 * drawn with zxing and stored on the FileServer through its UploadFile, as the real service stores its files).
 * Backups are kept in memory, the last one per user.
 */
package backend;

import static backend.UserCentre.reply;
import static backend.UserCentre.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class SettingsCentre {

    /** What a user last backed up: the file's GetFile URL and how many contacts it holds. */
    public record Backup(String url, String contactNum) {
    }

    // the rewards the gold config announces, and how many gold one message costs
    static final int DOWNLOAD_APP_REWARD = 5;
    static final int FEEDBACK_REWARD = 10;
    static final int INVITATION_REWARD = 20;
    static final int GOLD_TO_SM = 1;

    private static final Map<BackEnd, SettingsCentre> CENTRES = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<String, Backup> backups = new HashMap<>(); // by user id
    private final BackEnd backEnd;

    SettingsCentre(BackEnd backEnd) {
        this.backEnd = backEnd;
        backEnd.register("ContactDataBakManageBP/Bak", this::backup);
        backEnd.register("ContactDataBakManageBP/Recover", this::recover);
        backEnd.register("GoldQueryBP/GetConfig", this::goldConfig);
        backEnd.register("UserInfoManageBP/CreateQRCode", this::createQRCode);
        CENTRES.put(backEnd, this);
    }

    /** The settings centre of a back end. */
    public static SettingsCentre of(BackEnd backEnd) {
        return CENTRES.get(backEnd);
    }

    /** The last backup of a user, or null. */
    public synchronized Backup backupOf(String userId) {
        return backups.get(userId);
    }

    // ContactDataDTOSend {cd: {UserId, Data (the file's URL), DeviceNumber, ContactNum}} -> ReturnInfo
    private synchronized String backup(BackEnd.Request request) {
        JsonElement cd = request.json().get("cd");
        JsonObject dto = cd != null && cd.isJsonObject() ? cd.getAsJsonObject() : new JsonObject();
        String userId = string(dto, "UserId");
        String url = string(dto, "Data");
        if (userId.isEmpty() || url.isEmpty()) {
            return reply(false, "备份数据不完整");
        }
        backups.put(userId, new Backup(url, string(dto, "ContactNum")));
        return reply(true, "备份成功");
    }

    // ContactRecoverDTO {UserId} -> RecoverContactDTO {ContactDataUrl, ContactNum}; no URL and "0" when none
    private synchronized String recover(BackEnd.Request request) {
        Backup backup = backups.get(string(request.json(), "UserId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("ContactDataUrl", backup == null ? null : backup.url());
        reply.addProperty("ContactNum", backup == null ? "0" : backup.contactNum());
        return BackEnd.GSON.toJson(reply);
    }

    // {"userId"} -> {DownloadAppReward, FeedbackReward, GoldBalance, GoldToSM, InvitationReward}
    private String goldConfig(BackEnd.Request request) {
        String userId = string(request.json(), "userId");
        if (backEnd.userCentre().accountOf(userId) == null) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("DownloadAppReward", DOWNLOAD_APP_REWARD);
        reply.addProperty("FeedbackReward", FEEDBACK_REWARD);
        reply.addProperty("GoldBalance", AppCentre.of(backEnd).balanceOf(userId));
        reply.addProperty("GoldToSM", GOLD_TO_SM);
        reply.addProperty("InvitationReward", INVITATION_REWARD);
        return BackEnd.GSON.toJson(reply);
    }

    // {"userId"} -> UserQRCodeDTO {Name, LoginName, IcoUrl, QRCodeUrl (a file server path), AddressList}; the code
    // holds the account as a contact card (MECARD)
    private String createQRCode(BackEnd.Request request) throws Exception {
        String userId = string(request.json(), "userId");
        String account = backEnd.userCentre().accountOf(userId);
        if (account == null) {
            return null;
        }
        BitMatrix matrix = new QRCodeWriter().encode("MECARD:N:" + account + ";TEL:" + account + ";;",
                BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject reply = new JsonObject();
        reply.addProperty("Name", account);
        reply.addProperty("LoginName", account);
        reply.addProperty("IcoUrl", "");
        reply.addProperty("QRCodeUrl", upload(userId + ".png", png.toByteArray()));
        reply.add("AddressList", new JsonArray());
        return BackEnd.GSON.toJson(reply);
    }

    /** Stores a file on the FileServer in one piece; returns its name there. */
    private String upload(String name, byte[] data) throws Exception {
        JsonObject file = new JsonObject();
        file.addProperty("StartPosition", 0);
        file.addProperty("FileSize", data.length);
        file.addProperty("IsClient", false);
        file.addProperty("FileDataFromPhone", Base64.getEncoder().encodeToString(data));
        file.addProperty("UploadFileName", name);
        JsonObject body = new JsonObject();
        body.add("FileDTO", file);
        URL url = new URL("http://127.0.0.1:" + backEnd.httpPort() + "/FileSV.svc/UploadFile");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(BackEnd.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return BackEnd.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), String.class);
        }
    }
}
